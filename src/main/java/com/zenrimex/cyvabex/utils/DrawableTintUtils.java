package com.zenrimex.cyvabex.utils;

import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/** Utility methods for tinting Drawable instances. */
public class DrawableTintUtils {

    /**
     * 包装 Drawable 并设置指定的着色颜色。
     *
     * @param sourceDrawable 源 Drawable
     * @param tintColor 着色颜色
     * @return 着色后的 Drawable
     */
    public static Drawable tintDrawable(Drawable sourceDrawable, int tintColor) {
        // There is no mutate() here, so other drawables that share this one's state may pick up
        // the tint; tintDrawableCopy mutates first.
        Drawable wrappedDrawable = DrawableCompat.wrap(sourceDrawable);
        DrawableCompat.setTint(wrappedDrawable, tintColor);
        return wrappedDrawable;
    }
}
