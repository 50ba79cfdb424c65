package com.zenrimex.cyvabex.utils;

import android.app.Activity;
import android.content.res.TypedArray;

public class DisplayUtils {

    /**
     * Height of the activity's action bar from its theme, in pixels.
     */
    public static int getTitleHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        TypedArray array = activity.obtainStyledAttributes(new int[]{androidx.appcompat.R.attr.actionBarSize});
        try {
            return array.getDimensionPixelSize(0, 0);
        } finally {
            array.recycle();
        }
    }
}
