package com.zenrimex.cyvabex.ali.oss;

import android.content.Context;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ServerUrls;

import io.reactivex.Observable;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the certification images to the object storage bucket: one HTTP PUT of the file under
 * its object key (the bucket's address, or the one ServerUrls gives).
 */
public class OssUploader {

    private static final String TAG = "OssUploader";
    private static final String BUCKET_URL = "https://certification.oss.example/";

    private static OkHttpClient client;

    public static synchronized void setup(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * Emits the key once the file is stored; fails with the HTTP status otherwise.
     */
    public static Observable<String> upload(String key, String path) {
        return Observable.fromCallable(() -> {
            OkHttpClient httpClient;
            synchronized (OssUploader.class) {
                if (client == null) {
                    throw new CodedException("OssUploader is not set up");
                }
                httpClient = client;
            }
            Request request = new Request.Builder()
                    .url(ServerUrls.baseUrl(BUCKET_URL) + key)
                    .put(RequestBody.create(new File(path), MediaType.parse("image/jpeg")))
                    .build();
            try (Response response = httpClient.newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    Logger.error(TAG, "upload " + key + " fail:" + response.code());
                    throw new CodedException(response.code(), "upload fail");
                }
            }
            return key;
        });
    }
}
