/*
 * Holds the analytics state for the whole process in static fields. init and onPrivacyPolicyAgreed
 * each set a flag, and the trackEvent overloads write the event, its payload and the current user
 * id to Logger only once both flags are set. trackUserId and trackUserProperties store values for
 * later events. The sign-up contacts methods at the end skip that check and pass their key-value
 * pairs straight to EventTracker.trackEventPairs.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrimex.cyvabex.utils.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * The product-analytics sink the track listeners forward to: it records events with the user
 * id and user properties set so far, once the user has agreed to the privacy policy. It also
 * reports the sign-up contacts pages' events.
 */
public class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";
    /**
     * Set by init. Together with agreed, it gates all three trackEvent overloads through
     * enabled().
     */
    private static boolean initialized;
    /**
     * Set by onPrivacyPolicyAgreed. No code here clears either flag, so once both are set, events
     * are logged for the rest of the process.
     */
    private static boolean agreed;
    /**
     * Null until trackUserId is called, so events logged before then read "user null".
     */
    private static String userId;
    /**
     * Grows across calls: putAll overwrites keys already present and keeps the others.
     */
    private static final Bundle userProperties = new Bundle();
    /**
     * Key is the user type, with null stored as "". Value is the page that getPreviousPage last
     * recorded for that type.
     */
    private static final Map<String, String> lastPages = new HashMap<>();

    public static void init(Context context) {
        initialized = true;
    }

    public static void onPrivacyPolicyAgreed(Context context) {
        agreed = true;
    }

    private static boolean enabled() {
        return initialized && agreed;
    }

    public static void trackEvent(Context context, String eventName) {
        if (enabled()) {
            Logger.info(TAG, "event " + eventName + ", user " + userId);
        }
    }

    public static void trackEvent(Context context, String eventName, Bundle data) {
        if (enabled()) {
            Logger.info(TAG, "event " + eventName + " " + data + ", user " + userId);
        }
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> superProperties) {
        if (enabled()) {
            Logger.info(TAG, "event " + eventName + " " + superProperties + ", user " + userId);
        }
    }

    public static void trackUserProperties(Bundle properties) {
        // A null bundle is ignored rather than clearing what was stored.
        if (properties != null) {
            userProperties.putAll(properties);
        }
    }

    public static void trackUserId(String id) {
        userId = id;
    }

    public static void onActivityResume(Context context) {
        // Goes through the gated overload, so nothing is logged before init and the privacy
        // agreement.
        trackEvent(context, "activityResume");
    }

    public static void onActivityPause(Context context) {
        trackEvent(context, "activityPause");
    }

    // ---- sign-up contacts pages ----

    /**
     * The page the user type last came from, remembered per user type; "" the first time.
     */
    public static String getPreviousPage(String page, String userType) {
        String key = userType == null ? "" : userType;
        String previous = lastPages.get(key);
        // Records the current page before returning, so each call both reads and replaces. For
        // example, ("list","buyer") then ("detail","buyer") returns "" and then "list".
        lastPages.put(key, page);
        // A stored null or "" both come back as "".
        return TextUtils.isEmpty(previous) ? "" : previous;
    }

    public static void trackContactsShow(Context context, String page, String userType) {
        // String.valueOf turns a null user type into "null", here and in the methods below.
        EventTracker.trackEventPairs(context, "contactsShow", "page", page, "userType", String.valueOf(userType));
    }

    public static void trackContactsClick(Context context, String page, String userType, String action) {
        EventTracker.trackEventPairs(context, "contactsClick", "page", page, "userType", String.valueOf(userType),
                "action", action);
    }

    public static void trackEmptyShow(Context context, String page, String userType) {
        EventTracker.trackEventPairs(context, "contactsEmptyShow", "page", page, "userType", String.valueOf(userType));
    }

    public static void trackEmptyActionClick(Context context, String page, String userType) {
        EventTracker.trackEventPairs(context, "contactsEmptyClick", "page", page, "userType", String.valueOf(userType));
    }

    public static void trackContinueShow(Context context) {
        EventTracker.trackEventPairs(context, "continueShow");
    }

    public static void trackContinueClick(Context context, String action) {
        EventTracker.trackEventPairs(context, "continueClick", "action", action);
    }
}
