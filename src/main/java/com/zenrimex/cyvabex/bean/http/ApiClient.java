package com.zenrimex.cyvabex.bean.http;

import com.zenrimex.cyvabex.utils.ServerUrls;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Retrofit client of the Google Places web service; paths of GoogleLocationApi are relative to
 * its place API address (or the address ServerUrls gives).
 */
public class ApiClient {

    private static final String BASE_URL = "https://maps.googleapis.com/maps/api/place/";

    private final GoogleLocationApi service;

    private ApiClient() {
        service = new Retrofit.Builder()
                .baseUrl(ServerUrls.baseUrl(BASE_URL))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(GoogleLocationApi.class);
    }

    private static class SingletonHolder {
        private static final ApiClient INSTANCE = new ApiClient();
    }

    public static ApiClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public GoogleLocationApi getService() {
        return service;
    }
}
