/*
 * Provides one process-wide JusHelper for tracking, push, purchase and online config, picked on
 * the first getInstance call. The holder's static block tries the Amazon subclass by class name
 * first. It tries the Cn subclass only when DeviceUtils.isChina() is true, and otherwise uses this
 * base class. The base class sends events and user ids to both AnalyticsTracker and
 * FirebaseAnalyticsTracker, starts and stops push through FcmPushManager, and leaves the lifecycle
 * and privacy hooks empty. getInstanceForName is the shared reflective loader that MapHelper and
 * ProHelper also call.
 */
package com.zenrimex.cyvabex.helpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.analytics.AnalyticsTracker;
import com.zenrimex.cyvabex.config.ConfigOnline;
import com.zenrimex.cyvabex.config.OnlineConfigImpl;
import com.zenrimex.cyvabex.firebase.analytics.FirebaseAnalyticsTracker;
import com.zenrimex.cyvabex.firebase.fcm.FcmPushManager;
import com.zenrimex.cyvabex.google.purchase.GooglePurchaseManager;
import com.zenrimex.cyvabex.purchase.PurchaseManager;
import com.zenrimex.cyvabex.utils.DeviceUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JusHelper {

    // Loads a flavor-specific subclass by reflection, falling back to the default implementation.
    private static class JusHelperHolder {
        /**
         * The JVM runs the static block below once, on the first call to getInstance, so creation
         * is lazy and class initialization covers concurrent first calls.
         */
        private static final JusHelper instance;

        static {
            JusHelper helper;
            // The Amazon class is tried on every device; a null result means it was absent or
            // could not be built, so the lookup falls through.
            helper = getInstanceForName("com.zenrimex.cyvabex.JusAmazonHelper");
            if (helper == null && DeviceUtils.isChina()) {
                helper = getInstanceForName("com.zenrimex.cyvabex.JusCnHelper");
            }
            instance = helper != null ? helper : new JusHelper();
        }
    }

    public static JusHelper getInstance() {
        return JusHelperHolder.instance;
    }

    public void trackInit(Context context) {

    }

    public void trackActivityResume(Context context) {

    }

    public void trackActivityPause(Context context) {

    }

    public void trackEvent(Context c, String event, Bundle data) {
        // Both trackers receive the same Bundle instance, AnalyticsTracker first.
        AnalyticsTracker.trackEvent(c, event, data);
        FirebaseAnalyticsTracker.trackEvent(c, event, data);
    }

    /**
     * The extra key and map are ignored here; only the event name and Bundle reach the trackers.
     */
    public void trackEvent(Context c, String event, Bundle data, String fakeDeviceValueKey, Map<String, Object> fakeDeviceValue) {
        trackEvent(c, event, data);
    }

    public void trackUserProperties(Bundle properties) {
        AnalyticsTracker.trackUserProperties(properties);
    }

    public void trackUserId(Context c, final String userId) {
        AnalyticsTracker.trackUserId(userId);
        FirebaseAnalyticsTracker.trackUserId(c, userId);
    }

    public boolean startPush(Context c) {
        return FcmPushManager.start(c);
    }

    /**
     * The Context is unused because FcmPushManager.stop takes no arguments.
     */
    public boolean stopPush(Context c) {
        return FcmPushManager.stop();
    }

    public boolean handleNotificationPushIntentIfNeed(Context c, Intent intent) {
        return false;
    }

    public void cancelNotCyvaBexNotifications(Context c) {

    }

    /**
     * Each call builds a new array holding one new GooglePurchaseManager.
     */
    public PurchaseManager[] getPurchaseManager() {
        return new PurchaseManager[] {
                new GooglePurchaseManager()
        };
    }

    public void trackOnPrivacyPolicyAgreed(Context context) {

    }

    public ConfigOnline getConfigOnline() {
        return new OnlineConfigImpl();
    }


    /**
     * A null bundle gives "{}". Each entry is copied with put, so {a=1, b="x"} becomes
     * {"a":1,"b":"x"}. A JSONException, such as one for a NaN double, ends the loop but keeps the
     * keys already copied.
     */
    protected static String bundleToJsonString(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null && bundle.keySet() != null) {
            try {
                for (String key : bundle.keySet()) {
                    jsonObject.put(key, bundle.get(key));
                }
            } catch (JSONException e) {
                // do nothing
            }
        }
        return jsonObject.toString();
    }

    /**
     * Needs an accessible no-argument constructor. Any Throwable, including a missing class or a
     * constructor that throws, yields null. The cast is unchecked, so a wrong type fails at the
     * caller's assignment instead.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getInstanceForName(String className) {
        try {
            Class<?> cls = Class.forName(className);
            return (T) cls.newInstance();
        } catch (Throwable e) {
            return null;
        }
    }
}
