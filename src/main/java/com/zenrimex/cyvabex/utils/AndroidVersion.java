/*
 * Answers questions about the Android API level of the running device, always by reading
 * Build.VERSION.SDK_INT; each named helper passes one Build.VERSION_CODES constant to either the
 * at-least or the exact comparison.
 */
package com.zenrimex.cyvabex.utils;

import android.os.Build;

public class AndroidVersion {

    /**
     * True when the device's API level is level or higher, e.g. a device on API 28 gives true for
     * 26 and false for 29.
     */
    public static boolean isSdkAtLeast(int level) {
        return Build.VERSION.SDK_INT >= level;
    }

    public static boolean isApi17OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1);
    }

    public static boolean isApi18OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR2);
    }

    public static boolean isApi19OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT);
    }

    public static boolean isApi20OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.KITKAT_WATCH);
    }

    public static boolean isApi21OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }

    public static boolean isApi23OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.M);
    }

    public static boolean isApi24OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.N);
    }

    public static boolean isApi25OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.N_MR1);
    }

    public static boolean isApi26OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.O);
    }

    public static boolean isApi28OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.P);
    }

    public static boolean isApi29OrLater() {
        return isSdkAtLeast(Build.VERSION_CODES.Q);
    }

    public static boolean isSdkEqualTo(int level) {
        return Build.VERSION.SDK_INT == level;
    }

    /**
     * Exact match only: true on API 21 but false on 22, unlike isApi21OrLater, which stays true on
     * every later level.
     */
    public static boolean isSdkLollipop() {
        return isSdkEqualTo(Build.VERSION_CODES.LOLLIPOP);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

}
