package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

/**
 * Utility methods for Drawable instances.
 */
public class DrawableUtils {

    /**
     * Wraps and mutates the drawable, then tints it with the specified color.
     *
     * @param sourceDrawable Source Drawable
     * @param tintColor      Tint color
     * @return Tinted Drawable, or null if the source is null
     */
    public static Drawable tintDrawableCopy(Drawable sourceDrawable, int tintColor) {
        if (sourceDrawable == null) {
            return null;
        }
        Drawable wrappedDrawable = DrawableCompat.wrap(sourceDrawable);
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        wrappedDrawable.mutate();
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        return wrappedDrawable;
    }

    /**
     * Loads a BitmapDrawable from a resource raw stream.
     *
     * @param context         Application context
     * @param drawableResId   Drawable resource ID
     * @return Loaded BitmapDrawable
     */
    public static Drawable loadBitmapDrawable(Context context, int drawableResId) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // RGB_565 uses 2 bytes per pixel and has no alpha, so transparent areas come out opaque. A
        // 1080×1920 image takes about 4.1 MB instead of 8.3 MB.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // These two flags are deprecated and ignored from API 21 on.
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // Decoding the raw resource stream skips the density scaling that a normal drawable lookup
        // would apply.
        Bitmap bitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(drawableResId), null, opts);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A spinning ring that cycles through colors, for a ProgressBar's indeterminate drawable.
     */
    public static Drawable createProgressDrawable(Context context, int[] colors) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStyle(CircularProgressDrawable.DEFAULT);
        drawable.setColorSchemeColors(colors);
        return drawable;
    }
}
