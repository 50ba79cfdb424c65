/*
 * Retrofit declarations of the Giphy search and trending GIF calls, each paged by limit and offset
 * and returned as an RxJava Observable.
 */
package com.zenrimex.cyvabex.bean.giphy;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GiphyApi {

    @GET("search")
    Observable<GiphyBean> getSearchGifObserver(@Query("q") String query, @Query("limit") int limit, @Query("offset") int offset);

    @GET("trending")
    Observable<GiphyBean> getTrendingGifObserver(@Query("limit") int limit, @Query("offset") int offset);

}
