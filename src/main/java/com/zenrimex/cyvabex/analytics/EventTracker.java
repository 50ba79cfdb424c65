/*
 * Turns event names and string key/value pairs into analytics reports. The pair-based methods send
 * to two sinks: TrackDispatcher, which passes a Bundle to the app's components, and
 * AnalyticsHelper, which takes a map or a single value. They read their input two entries at a
 * time and put each pair into both a HashMap and EventParams, so both sinks get the same data.
 * With no parameters, both sinks are called with null instead of an empty collection.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.model.AnalyticsHelper;

import java.util.HashMap;
import java.util.List;

public class EventTracker {

    /**
     * Reports an event whose parameters are given as a flat key/value list.
     */
    public static void trackEventList(Context context, String eventName, List<String> keyAndValues) {
        if (keyAndValues == null || keyAndValues.size() == 0) {
            TrackDispatcher.dispatchWithBundle(context, eventName, null);
            AnalyticsHelper.onEvent(context, eventName, null);
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        EventParams eventParams = new EventParams();
        // The list must hold an even number of entries. Unlike trackEventPairs there is no parity
        // check, so an odd size reaches get(i + 1) past the end and throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < keyAndValues.size(); i += 2) {
            String key = keyAndValues.get(i);
            String value = keyAndValues.get(i + 1);
            map.put(key, value);
            eventParams.put(key, value);
        }
        TrackDispatcher.dispatchWithBundle(context, eventName, eventParams.getBundle());
        AnalyticsHelper.onEventMap(context, eventName, map);
    }

    /**
     * Reports an event; keyAndValues must appear in pairs.
     */
    public static void trackEventPairs(Context context, String eventName, String... keyAndValues) {
        if (keyAndValues == null || keyAndValues.length == 0) {
            TrackDispatcher.dispatchWithBundle(context, eventName, null);
            AnalyticsHelper.onEvent(context, eventName, null);
            return;
        }

        // This check runs after the empty case, so zero arguments are allowed, but one, three and
        // so on throw before anything is sent.
        if (keyAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keyAndValues must appear in pairs");
        }
        HashMap<String, String> map = new HashMap<>();
        EventParams eventParams = new EventParams();
        // If a key repeats, the HashMap keeps its last value.
        for (int i = 0; i < keyAndValues.length; i += 2) {
            String key = keyAndValues[i];
            String value = keyAndValues[i + 1];
            map.put(key, value);
            eventParams.put(key, value);
        }
        TrackDispatcher.dispatchWithBundle(context, eventName, eventParams.getBundle());
        AnalyticsHelper.onEventMap(context, eventName, map);
    }

    /**
     * no parameters
     */
    public static void trackEvent(Context context, String eventName) {
        // Sends only through TrackDispatcher.dispatchEvent; AnalyticsHelper is not called.
        TrackDispatcher.dispatchEvent(context, eventName);
    }


    /**
     * Reports key/value pairs without an event name.
     */
    public static void trackBundle(Context context, String... keyAndValues) {
        if (keyAndValues == null || keyAndValues.length == 0) {
            return;
        }
        if (keyAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("keyAndValues must appear in pairs");
        }
        // Each pair is passed on its own to the default TrackListener, with the key in the event
        // position, and all pairs are collected into one Bundle that is dispatched at the end.
        // App.getInstanceFrom(context) must not return null here, unlike in TrackDispatcher, which
        // checks for it.
        App app = App.getInstanceFrom(context);
        TrackListener listener = app.getDefaultComponent();
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyAndValues.length; i += 2) {
            String key = keyAndValues[i];
            String value = keyAndValues[i + 1];
            bundle.putString(key, value);
            listener.onTrackEventWithValue(context, key, value);
        }
        TrackDispatcher.dispatchBundle(context, bundle);
    }

    /**
     * Event: {ImUseVoiceCal}
     */
    public static void reportVoiceCallUsed(Context context) {
        // Sends the fixed name ImUseVoiceCal with no parameters to both sinks, the same way
        // trackEventPairs does with no pairs.
        TrackDispatcher.dispatchWithBundle(context, "ImUseVoiceCal", null);
        AnalyticsHelper.onEvent(context, "ImUseVoiceCal", null);
    }

    /**
     * Event: {ImUseVideoCal}
     */
    public static void reportVideoCallUsed(Context context) {
        TrackDispatcher.dispatchWithBundle(context, "ImUseVideoCal", null);
        AnalyticsHelper.onEvent(context, "ImUseVideoCal", null);
    }

    /**
     * Event: {ImStartFromContact}
     */
    public static void reportContactStart(Context context, String source) {
        EventParams eventParams = new EventParams().put("ImContactSource", source);
        TrackDispatcher.dispatchWithBundle(context, "ImStartFromContact", eventParams.getBundle());
        // AnalyticsHelper gets the raw source string as its single value, while the dispatcher
        // gets it under ImContactSource.
        AnalyticsHelper.onEvent(context, "ImStartFromContact", source);
    }

    /**
     * Event: {bannerAlertCancel}
     */
    public static void reportBannerAlertCancel(Context context) {
        TrackDispatcher.dispatchWithBundle(context, "bannerAlertCancel", null);
        AnalyticsHelper.onEvent(context, "bannerAlertCancel", null);
    }

    /**
     * Event: {bannerCyvabexPlus}
     */
    public static void reportBannerCyvabexPlus(Context context) {
        TrackDispatcher.dispatchWithBundle(context, "bannerCyvabexPlus", null);
        AnalyticsHelper.onEvent(context, "bannerCyvabexPlus", null);
    }

    /**
     * Event: {PaymentCommonInvoke}
     */
    public static void reportPaymentInvoke(Context context, String info) {
        // The payment reports send info both as the info pair in the Bundle and as the single
        // AnalyticsHelper value.
        TrackDispatcher.dispatchWithBundle(context, "PaymentCommonInvoke", new EventParams().put("info", info).getBundle());
        AnalyticsHelper.onEvent(context, "PaymentCommonInvoke", info);
    }

    /**
     * Event: {PaymentCommonFailed}
     */
    public static void reportPaymentFailed(Context context, String info) {
        TrackDispatcher.dispatchWithBundle(context, "PaymentCommonFailed", new EventParams().put("info", info).getBundle());
        AnalyticsHelper.onEvent(context, "PaymentCommonFailed", info);
    }
}
