/*
 * Wraps the Umeng MobclickAgent behind a static switch that is decided once. initAnalytics reads
 * the UMENG_APPKEY manifest meta-data and turns the switch on only when that value is non-empty.
 * The resume, pause and event methods then return early while the switch is off, so calls made
 * before initAnalytics, or in builds without a key, send nothing.
 */
package com.zenrimex.cyvabex.model;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.UiUtils;

import java.util.HashMap;

public class AnalyticsHelper {

    /**
     * Makes initAnalytics run only once, so a second call keeps the first result; nothing in this
     * class ever resets it.
     */
    private static boolean initialized;
    private static boolean umengEnabled;

    public static void initAnalytics(Context context) {
        if (initialized) return;
        umengEnabled = !TextUtils.isEmpty(UiUtils.getMetaData(context, "UMENG_APPKEY"));
        if (umengEnabled) {
            com.umeng.analytics.MobclickAgent.setDebugMode(false);
            com.umeng.analytics.MobclickAgent.openActivityDurationTrack(false);
            logDebug("channel:" + UiUtils.getMetaData(context, "UMENG_CHANNEL"));
        }
        initialized = true;
    }

    public static void onResume(Context context) {
        if (!umengEnabled) return;
        com.umeng.analytics.MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        if (!umengEnabled) return;
        com.umeng.analytics.MobclickAgent.onPause(context);
    }

    public static void onPageStart(Object o) {
        com.umeng.analytics.MobclickAgent.onPageStart(o.getClass().getName());
    }

    public static void onPageEnd(Object o) {
        com.umeng.analytics.MobclickAgent.onPageEnd(o.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, String label) {
        if (!umengEnabled) return;
        // A null or empty label picks the two-argument overload, so no empty label is ever sent
        // with the event.
        if (!TextUtils.isEmpty(label)) {
            com.umeng.analytics.MobclickAgent.onEvent(context, eventId, label);
        } else {
            com.umeng.analytics.MobclickAgent.onEvent(context, eventId);
        }
    }

    public static void onEventMap(Context context, String eventId, HashMap<String, String> map) {
        if (!umengEnabled) return;
        com.umeng.analytics.MobclickAgent.onEvent(context, eventId, map);
    }

    private static void logDebug(String log) {
        Logger.info("UMMobclickAgent", log);
    }
}
