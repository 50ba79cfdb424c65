package com.zenrimex.cyvabex.fix;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.k;
import com.zenrimex.cyvabex.utils.Logger;

public class FixLruBitmapPool extends k {
    public FixLruBitmapPool(long maxSize) {
        super(maxSize);
    }

    /**
     * Synchronized on this pool. Any exception from the superclass call is logged and swallowed
     * instead of propagating.
     */
    @Override
    public synchronized void a(Bitmap bitmap) {
        try {
            super.a(bitmap);
        } catch (Exception e) {
            Logger.errorWithException("FixLruBitmapPool", "put bitmap fail", e);
        }
    }
}
