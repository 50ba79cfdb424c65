package com.zenrimex.cloud;

import android.util.Log;

import java.util.Locale;

/**
 * SDK log: formats with String.format and writes to the Android log.
 */
public class JCLog {

    public static void info(String tag, String format, Object... args) {
        Log.i(tag, format(format, args));
    }

    public static void error(String tag, String format, Object... args) {
        Log.e(tag, format(format, args));
    }

    /** No log collector is reachable from here, so nothing is uploaded. */
    public static boolean uploadLog(String info) {
        Log.i("JCLog", "uploadLog: " + info);
        return false;
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "";
        }
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
