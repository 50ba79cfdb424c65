/*
 * Thin wrappers over Android Log at info and error level; a null message is logged as the text
 * "null".
 */
package com.zenrimex.jcmanager.utils;

import android.util.Log;

/**
 * Log helper of the Flutter bridge.
 */
public class LogUtil {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
