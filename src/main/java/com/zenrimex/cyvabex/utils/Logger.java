/*
 * Routes log lines through MtcUtil once MtcDelegate reports it is initialized, and through
 * android.util.Log before that. Exceptions are printed and their message is appended to the error
 * text. Non-fatal reports go to the crash-reporting library, and UI messages go to MtcDiagnostics
 * feedback.
 */
package com.zenrimex.cyvabex.utils;

import android.util.Log;

import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.tencent.bugly.crashreport.CrashReport;

public class Logger {

    public static void info(String tag, String message) {
        if (MtcDelegate.isInitialized()) {
            MtcUtil.Mtc_AnyLogInfoStr(tag, message);
        } else {
            Log.i(tag, message);
        }
    }

    public static void error(String tag, String message) {
        if (MtcDelegate.isInitialized()) {
            MtcUtil.Mtc_AnyLogErrStr(tag, message);
        } else {
            Log.e(tag, message);
        }
    }

    public static void errorWithException(String tag, String message, Throwable e) {
        if (e != null) {
            e.printStackTrace();
            error(tag, message + ": " + e.getMessage());
        } else {
            error(tag, message);
        }
    }

    /**
     * The message is wrapped in a RuntimeException with a fixed prefix so the crash reporter
     * records it as a caught exception.
     */
    public static void reportNonFatal(String message) {
        CrashReport.postCatchedException(new RuntimeException("【Code review】" + message));
    }

    public static void logVerbose(String tag, String message) {

    }

    /**
     * The first two arguments to sendFeedback are fixed at 0 and false.
     */
    public static void logUi(String tag, String message) {
        MtcDiagnostics.sendFeedback(0, false, tag, message);
    }
}
