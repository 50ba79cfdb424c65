package com.geetest.onepassv2.util;

import android.util.Log;

/**
 * The one-pass log, under the tag "Geetest_OnePass".
 */
public class Logger {

    private static final String TAG = "Geetest_OnePass";

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
