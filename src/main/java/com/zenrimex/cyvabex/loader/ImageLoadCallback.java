package com.zenrimex.cyvabex.loader;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

/**
 * Told how a picture load of ImageLoader2.loadPreview ended: where the picture came from, or why
 * it failed.
 */
public interface ImageLoadCallback {
    void onResourceReady(DataSource from);

    void onLoadFailed(GlideException e);
}
