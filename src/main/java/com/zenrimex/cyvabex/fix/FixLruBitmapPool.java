/*
 * Glide LRU bitmap pool of the given maximum size. Its put logs and drops any Exception from the
 * base put, and stays synchronized so puts on one pool run one at a time.
 */
package com.zenrimex.cyvabex.fix;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.zenrimex.cyvabex.utils.Logger;

public class FixLruBitmapPool extends LruBitmapPool {
    public FixLruBitmapPool(long maxSize) {
        super(maxSize);
    }

    @Override
    public synchronized void put(Bitmap bitmap) {
        try {
            super.put(bitmap);
        } catch (Exception e) {
            Logger.errorWithException("FixLruBitmapPool", "put bitmap fail", e);
        }
    }
}
