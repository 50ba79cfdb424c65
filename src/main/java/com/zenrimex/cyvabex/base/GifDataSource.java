package com.zenrimex.cyvabex.base;

import com.zenrimex.cyvabex.im.gif.GifData;

import io.a.l;

import java.util.List;

/**
 * Paged GIF source. Listing and search both take a page index.
 */
public abstract class GifDataSource {
    public abstract l<List<GifData>> loadGifs(int page);

    public abstract l<List<GifData>> searchGifs(String query, int page);
}
