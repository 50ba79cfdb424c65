/* Stand-in for the Tencent Bugly crash-report SDK. Nothing is sent anywhere: reports are written
   to the Android log, and no crash handler is installed. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private CrashReport() {
    }

    public static class CrashHandleCallback {
        public Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }

        public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {
            return null;
        }
    }

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public UserStrategy setAppVersion(String appVersion) {
            return this;
        }

        public UserStrategy setAppChannel(String appChannel) {
            return this;
        }

        /**
         * The callback is dropped, so onCrashHandleStart is never called, while Bugly calls it on
         * each crash to collect extra data.
         */
        public UserStrategy setCrashHandleCallback(CrashHandleCallback callback) {
            return this;
        }
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug, UserStrategy strategy) {
        Log.i(TAG, "initCrashReport " + appId);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void postCatchedException(Throwable thr) {
        Log.w(TAG, "postCatchedException", thr);
    }
}
