package com.zenrimex.cyvabex.fix;

import android.graphics.Bitmap;

import com.bumptech.glide.load.b.a.f;
import com.zenrimex.cyvabex.utils.Logger;

public class FixBitmapPoolAdapter extends f {

    /**
     * Exceptions from the superclass call are logged and swallowed, so they never reach the
     * caller.
     */
    @Override
    public void a(Bitmap bitmap) {
        try {
            super.a(bitmap);
        } catch (Exception e) {
            Logger.errorWithException("FixBitmapPoolAdapter", "put bitmap fail", e);
        }
    }
}
