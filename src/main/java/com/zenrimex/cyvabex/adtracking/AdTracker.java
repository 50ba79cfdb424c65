package com.zenrimex.cyvabex.adtracking;

import android.content.Context;

import com.zenrimex.cyvabex.utils.Logger;

import java.util.Map;

/**
 * Install and event attribution for the China builds' ad channels. No attribution service is
 * part of this build, so events are kept in the log once the user has agreed to the privacy
 * policy.
 */
public class AdTracker {

    private static final String TAG = "AdTracking";

    private static boolean initialized;
    private static boolean agreed;

    public static void init(Context context) {
        initialized = true;
    }

    public static void onPrivacyPolicyAgreed(Context context) {
        agreed = true;
    }

    public static void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, null, null);
    }

    public static void trackEvent(Context context, String eventName, String channel, Map<String, Object> superProperties) {
        if (!initialized || !agreed) {
            return;
        }
        Logger.info(TAG, eventName + (channel == null ? "" : ", channel:" + channel)
                + (superProperties == null ? "" : ", " + superProperties));
    }
}
