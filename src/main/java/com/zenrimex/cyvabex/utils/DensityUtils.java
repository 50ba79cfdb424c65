package com.zenrimex.cyvabex.utils;

import android.content.Context;

import com.zenrimex.cyvabex.App;

/**
 * Pixel density conversion utility.
 */
public class DensityUtils {

    /**
     * Convert density-independent pixels to physical pixels.
     *
     * @param context Application context
     * @param dpValue Density-independent pixel value
     * @return Physical pixel value
     */
    public static int dpToPx(Context context, float dpValue) {
        Context ctx = resolveContext(context);
        if (ctx == null) {
            return 0;
        }
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values half up: 10 dp at density 2.625 gives 26.25 + 0.5,
        // which becomes 26. Negative values truncate toward zero instead.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Convert physical pixels to density-independent pixels.
     *
     * @param context Application context
     * @param pxValue Physical pixel value
     * @return Density-independent pixel value
     */
    public static int pxToDp(Context context, float pxValue) {
        Context ctx = resolveContext(context);
        if (ctx == null) {
            return 0;
        }
        final float scale = ctx.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * A null context falls back to the app instance. The conversions return 0 only if that is null
     * as well.
     */
    private static Context resolveContext(Context context) {
        return context == null ? App.getInstance() : context;
    }
}
