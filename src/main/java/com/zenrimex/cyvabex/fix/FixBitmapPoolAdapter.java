/*
 * Glide bitmap pool adapter whose put catches and logs any Exception from the base put, so a
 * failed put never reaches the caller.
 */
package com.zenrimex.cyvabex.fix;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.zenrimex.cyvabex.utils.Logger;

public class FixBitmapPoolAdapter extends BitmapPoolAdapter {

    @Override
    public void put(Bitmap bitmap) {
        try {
            super.put(bitmap);
        } catch (Exception e) {
            Logger.errorWithException("FixBitmapPoolAdapter", "put bitmap fail", e);
        }
    }
}
