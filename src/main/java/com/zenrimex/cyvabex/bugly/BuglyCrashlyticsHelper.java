/*
 * Forwards logging, the user id, recorded errors and test crashes to BuglyBridge, and each
 * override does so only while isEnabled() is true. None of these overrides calls the base
 * implementation. The one exception is initialize, which always sets up the bridge before running
 * the base class.
 */
package com.zenrimex.cyvabex.bugly;

import android.content.Context;

import com.zenrimex.cyvabex.helpers.CrashlyticsHelper;

public class BuglyCrashlyticsHelper extends CrashlyticsHelper {

    @Override
    protected void initialize(Context context) {
        // The bridge is set up before super.initialize and before the d() call below, so the
        // start-up message goes to an initialized Bugly. If isEnabled() is still false at that
        // point, the message is dropped.
        BuglyBridge.init(context);
        super.initialize(context);
        d("CrashlyticsHelper", "Bugly initialized");
    }

    @Override
    public void setUserId(String userId) {
        // When disabled, the id is simply not passed on.
        if (isEnabled()) {
            BuglyBridge.setUserId(userId);
        }
    }

    @Override
    public void d(String tag, String msg) {
        if (isEnabled()) {
            BuglyBridge.debug(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg) {
        if (isEnabled()) {
            BuglyBridge.error(tag, msg);
        }
    }

    @Override
    public void e(String tag, String msg, Throwable throwable) {
        if (isEnabled()) {
            BuglyBridge.errorWithThrowable(tag, msg, throwable);
        }
    }

    @Override
    public void recordThrowable(String msg) {
        if (isEnabled()) {
            BuglyBridge.recordThrowable(msg);
        }
    }

    @Override
    public void recordThrowable(Throwable throwable) {
        if (isEnabled()) {
            BuglyBridge.recordThrowable(throwable);
        }
    }

    @Override
    public void testJavaCrash() {
        if (isEnabled()) {
            BuglyBridge.testJavaCrash();
        }
    }

    @Override
    public void testNativeCrash() {
        if (isEnabled()) {
            BuglyBridge.testNativeCrash();
        }
    }
}
