/*
 * Builds one shared Retrofit implementation of GiphyApi on an OkHttp client with a disk cache,
 * 15-second timeouts and one interceptor. The interceptor appends the key and rating to each URL,
 * forces cache reads while offline and rewrites the response cache headers according to
 * connectivity. getInstance builds the client on first use, and getApi always returns that same
 * GiphyApi.
 */
package com.zenrimex.cyvabex.bean.giphy;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.ServerUrls;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class GiphyClient {

    private static final long TIMEOUT = TimeUnit.SECONDS.toMillis(15);
    /**
     * 28 days is 2,419,200 seconds; sent as max-stale on responses returned while offline.
     */
    private static final long CACHE_STALE_SECONDS = TimeUnit.DAYS.toSeconds(28);
    private static final Interceptor CACHE_INTERCEPTOR = chain -> rewriteResponse(chain);

    private GiphyApi api;

    // Adds the API key and rating to every request; serves from the cache while offline.
    private static Response rewriteResponse(Interceptor.Chain chain) throws IOException {
        Request originalRequest = chain.request();
        // Offline, FORCE_CACHE makes OkHttp answer from the cache alone, or give a 504 when
        // nothing is cached.
        if (!NetworkUtils.isNetworkConnected(App.getInstance())) {
            originalRequest = originalRequest.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        // These parameters are added before proceed, so they become part of the cached URL; rating
        // y in kids mode and g otherwise are cached separately.
        HttpUrl httpUrl = originalRequest.url().newBuilder()
                .addQueryParameter("api_key", "YOUR_GIPHY_API_KEY")
                .addQueryParameter("rating", App.isKidsMode() ? "y" : "g")
                .build();
        Response ac = chain.proceed(originalRequest.newBuilder().url(httpUrl).build());
        if (NetworkUtils.isNetworkConnected(App.getInstance())) {
            return ac.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, max-age=" + 0)
                    .build();
        } else {
            return ac.newBuilder()
                    .removeHeader("Pragma")
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + CACHE_STALE_SECONDS)
                    .build();
        }
    }

    private GiphyClient() {
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .serializeNulls()
                .create();
        api = new Retrofit.Builder()
                .client(buildHttpClient())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(ServerUrls.baseUrl("https://api.giphy.com/v1/gifs/"))
                .build()
                .create(GiphyApi.class);
    }

    private OkHttpClient buildHttpClient() {
        final File cache = new File(MediaUtils.getGifDir(App.getInstance()));
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        builder.readTimeout(TIMEOUT, TimeUnit.MILLISECONDS);
        // 10 * 1024 * 1024 = 10,485,760 bytes.
        builder.cache(new Cache(cache, 10 * 1024 * 1024));
        builder.addInterceptor(CACHE_INTERCEPTOR);
        builder.retryOnConnectionFailure(true);
        return builder.build();
    }

    public GiphyApi getApi() {
        return api;
    }

    public static GiphyClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initialises this holder, and so builds the client, exactly once, on the first
     * getInstance call, even with concurrent callers.
     */
    private static class SingletonHolder {
        private static final GiphyClient INSTANCE = new GiphyClient();
    }
}
