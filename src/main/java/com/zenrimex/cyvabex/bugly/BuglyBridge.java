package com.zenrimex.cyvabex.bugly;

import android.content.Context;
import android.util.Log;

import com.cyvabex.R;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * The calls BuglyCrashlyticsHelper makes into the Bugly SDK: logs go to the log, throwables are
 * posted as caught exceptions, and the test methods crash on purpose.
 */
class BuglyBridge {

    static void init(Context context) {
        Context appContext = context.getApplicationContext();
        CrashReport.initCrashReport(appContext, appContext.getString(R.string.bugly_ID), false,
                new CrashReport.UserStrategy(appContext));
    }

    static void setUserId(String userId) {
        CrashReport.setUserId(userId);
    }

    static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }

    static void recordThrowable(String msg) {
        CrashReport.postCatchedException(new RuntimeException(msg));
    }

    static void recordThrowable(Throwable throwable) {
        CrashReport.postCatchedException(throwable);
    }

    static void testJavaCrash() {
        throw new RuntimeException("Bugly test java crash");
    }

    /**
     * No native library is loaded here, so the native test crash is raised from Java as well.
     */
    static void testNativeCrash() {
        throw new RuntimeException("Bugly test native crash");
    }
}
