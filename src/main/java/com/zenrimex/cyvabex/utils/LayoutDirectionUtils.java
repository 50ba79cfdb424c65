package com.zenrimex.cyvabex.utils;

import android.os.Build;

import androidx.core.text.TextUtilsCompat;
import androidx.core.view.ViewCompat;

import java.util.Locale;

/**
 * The layout direction of the current locale and the system generations that change the
 * wording of the permission guides.
 */
public class LayoutDirectionUtils {

    /**
     * True when the current locale is written right to left.
     */
    public static boolean isRtl() {
        return TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Android 10 and later moved the background and lock-screen switches one level deeper, so
     * the guides show their extra steps.
     */
    public static boolean hasExtraSetup() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * Android 12 and later, where auto start needs no separate switch.
     */
    public static boolean isVariantA() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Android 11, whose settings pages use their own wording.
     */
    public static boolean isVariantB() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
    }
}
