/*
 * Declares paged GIF loading and GIF search, which concrete sources supply as RxJava Observables
 * of lists.
 */
package com.zenrimex.cyvabex.base;

import com.zenrimex.cyvabex.im.gif.GifData;

import io.reactivex.Observable;

import java.util.List;

public abstract class GifDataSource {
    public abstract Observable<List<GifData>> loadGifs(int page);

    public abstract Observable<List<GifData>> searchGifs(String query, int page);
}
