package com.cyvabex.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import androidx.appcompat.content.res.AppCompatResources;

public class BitmapUtils {

    /**
     * Decodes a bitmap resource; a vector or shape drawable is drawn into a bitmap instead.
     * Returns null when the resource can't be loaded.
     */
    public static Bitmap decodeResource(Context context, Resources resources, int resId) {
        Bitmap bitmap = BitmapFactory.decodeResource(resources, resId);
        if (bitmap != null) {
            return bitmap;
        }
        Drawable drawable = AppCompatResources.getDrawable(context, resId);
        return drawable == null ? null : BitmapUtil.drawableToBitmap(drawable);
    }
}
