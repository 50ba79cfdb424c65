package com.cyvabex.cloud.lemon;

import android.util.Log;

/**
 * Stand-in for the log and last-error helpers of the native SDK.
 */
public class MtcUtil {

    public static String Mtc_GetLastError() {
        synchronized (MtcCloud.class) {
            return MtcCloud.lastError;
        }
    }

    public static void Mtc_AnyLogInfoStr(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void Mtc_AnyLogErrStr(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
