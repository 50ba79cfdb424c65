/*
 * Retrofit declarations for Google Places web endpoints: nearby search, query autocomplete, find
 * place from text and place details. Each is relative to a base URL set wherever the interface is
 * built and returns an RxJava Observable parsed into an entity bean. Unlike GiphyClient, no
 * interceptor adds a key here, so every caller passes it per call.
 */
package com.zenrimex.cyvabex.bean.http;

import com.zenrimex.cyvabex.bean.GoogleNearbyEntity;
import com.zenrimex.cyvabex.bean.GoogleSearchDetailsEntity;
import com.zenrimex.cyvabex.bean.GoogleSearchEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GoogleLocationApi {
    /**
     * Location goes out as one latitude,longitude string; radius is in metres.
     */
    @GET("nearbysearch/json")
    Observable<GoogleNearbyEntity> getGoogleNearbyObservable(@Query("location") String location,
                                                    @Query("radius") int radius,
                                                    @Query("language") String language,
                                                    @Query("key") String key);


    @GET("queryautocomplete/json")
    Observable<GooglePlaceIdEntity> getGooglePaceIdObservable(@Query("input") String input,
                                                     @Query("key") String key);


    /**
     * Parameter order differs from the usual input-first order; callers must pass inputtype,
     * fields, language, key, input in this order.
     */
    @GET("findplacefromtext/json")
    Observable<GoogleSearchDetailsEntity> getLocationInfo(@Query("inputtype") String inputtype, @Query("fields") String fields, @Query("language") String language, @Query("key") String key, @Query("input") String input);

    @GET("details/json")
    Observable<GoogleSearchEntity> getLocationWithPlactIdObservable(@Query("placeid") String placeid, @Query("language") String language, @Query("key") String key);
}
