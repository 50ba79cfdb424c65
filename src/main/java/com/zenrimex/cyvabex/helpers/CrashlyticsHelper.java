/*
 * Base crash-reporting helper whose recording methods do nothing. getInstance returns a subclass
 * loaded by class name through JusHelper when that lookup is non-null, and this base class
 * otherwise. init only initializes after the privacy policy is agreed, while onPrivacyPolicyAgreed
 * initializes unconditionally. initialize marks the helper enabled and, outside test mode,
 * installs a global RxJava error handler that only logs the message.
 */
package com.zenrimex.cyvabex.helpers;

import com.zenrimex.cyvabex.utils.Logger;
import android.content.Context;

import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;

public class CrashlyticsHelper {

    protected static final String TAG = "CrashlyticsHelper";
    /**
     * Set by initialize and never cleared here; subclasses read it through isEnabled().
     */
    private boolean isEnabled;


    protected final boolean isEnabled() {
        return isEnabled;
    }

    public final void init(Context context) {
        if (!AccountSession.isPrivacyPolicyAgreed()) return;
        initialize(context);
    }

    public final void onPrivacyPolicyAgreed(Context context) {
        initialize(context);
    }

    protected void initialize(Context context) {
        isEnabled = true;

        if (!AdvancedSettingsActivity.isTestModeEnabled(context)) {
            // In test mode no handler is installed, so undeliverable Rx errors keep RxJava's
            // default handling.
            io.reactivex.plugins.RxJavaPlugins.setErrorHandler((throwable) ->
                    Logger.error("JusError", "RxJavaPlugins error handler:" + throwable.getMessage()));
        }
    }

    public void setUserId(String id) {
    }

    public void recordThrowable(String msg) {
    }

    public void recordThrowable(Throwable throwable) {
    }

    public void d(String tag, String info) {
    }

    public void e(String tag, String info, Throwable throwable) {
    }

    public void e(String tag, String info) {
    }

    public void testJavaCrash() {
    }

    public void testNativeCrash() {
    }

    private static class InstanceHolder {
        static final CrashlyticsHelper instance = createInstance();
    }

    public static CrashlyticsHelper getInstance() {
        return InstanceHolder.instance;
    }

    private static CrashlyticsHelper createInstance() {
        CrashlyticsHelper crashlyticsHelper = (CrashlyticsHelper) JusHelper.getInstanceForName("com.zenrimex.cyvabex.bugly.BuglyCrashlyticsHelper");
        return crashlyticsHelper != null ? crashlyticsHelper : new CrashlyticsHelper();
    }
}
