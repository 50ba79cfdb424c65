/*
 * Decides from the PlatformUtils device checks whether views should take focus and which layout
 * variant applies, and makes views focusable or focused only on those devices. On other devices
 * makeFocusable and requestFocusIfAllowed do nothing.
 */
package com.zenrimex.cyvabex.utils;

import android.content.Context;
import android.view.View;

public class FocusUtils {
    public static void makeFocusable(View v) {
        if (isFocusSupported(v.getContext())) {
            v.setFocusable(true);
            v.setFocusableInTouchMode(true);
        }
    }

    public static void requestFocusIfAllowed(View v) {
        if (isFocusSupported(v.getContext())) {
            v.requestFocus();
        }
    }

    /**
     * Also true on isS700, which the layout checks below do not include.
     */
    public static boolean isFocusSupported(Context context) {
        return PlatformUtils.isTvMode(context)
                || PlatformUtils.isS700()
                || PlatformUtils.isHiStb()
                || PlatformUtils.isS700Wsv();
    }

    public static boolean isCompactLayout(Context context) {
        return PlatformUtils.isTvMode(context)
                || PlatformUtils.isHiStb()
                || PlatformUtils.isS700Wsv();
    }

    /**
     * The exact negation of isWideLayout and isCompactLayout, which test the same three
     * conditions.
     */
    public static boolean isStandardLayout(Context context) {
        return !PlatformUtils.isTvMode(context)
                && !PlatformUtils.isHiStb()
                && !PlatformUtils.isS700Wsv();
    }

    public static boolean isWideLayout(Context context) {
        return PlatformUtils.isTvMode(context)
                || PlatformUtils.isHiStb()
                || PlatformUtils.isS700Wsv();
    }
}
