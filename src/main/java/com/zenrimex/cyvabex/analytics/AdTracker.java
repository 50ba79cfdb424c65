/*
 * Logs and reports the ad lifecycle: load, load result, impression, click and reward, for a given
 * ad type, source, unit and caller. Each method writes a log line and then sends events through
 * EventTracker with the same four identifying pairs, so reports about one ad can be joined on
 * them. Load outcomes are sent twice: once as the shared adLoadResult event with a result value,
 * and once as a separate adLoadOk or adLoadFail event.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.TimeUtils;

public class AdTracker {

    public static void reportAdLoad(Context context, String adType, String adSource, String adUnitId, String from) {
        Logger.info("AdTracker", "adLoad: type=" + adType + ", source=" + adSource + ", from=" + from);
        EventTracker.trackEventPairs(context, "adLoad",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from);
    }

    /**
     * loadTime is converted by TimeUtils.toSeconds before it is sent, while the log line keeps the
     * raw value passed in.
     */
    public static void reportAdLoadOk(Context context, String adType, String adSource, String adUnitId, String from, long loadTime) {
        Logger.info("AdTracker", "adLoadOk: type=" + adType + ", source=" + adSource + ", from=" + from + ", duration=" + loadTime);
        // The combined result event is sent first and the dedicated adLoadOk event second, and
        // both carry the same converted duration.
        EventTracker.trackEventPairs(context, "adLoadResult",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from,
                "result", "ok",
                "duration", String.valueOf(TimeUtils.toSeconds(loadTime)));
        EventTracker.trackEventPairs(context, "adLoadOk",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from,
                "duration", String.valueOf(TimeUtils.toSeconds(loadTime)));
    }

    /**
     * A failed load has no measured duration, so both events send the literal -1 in its place,
     * together with the error text.
     */
    public static void reportAdLoadFail(Context context, String adType, String adSource, String adUnitId, String from, String error) {
        Logger.error("AdTracker", "adLoadFail: type=" + adType + ", source=" + adSource + ", from=" + from + ", error=" + error);
        EventTracker.trackEventPairs(context, "adLoadResult",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from,
                "result", "fail",
                "duration", "-1",
                "error", error);
        EventTracker.trackEventPairs(context, "adLoadFail",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from,
                "duration", "-1",
                "error", error);
    }

    /**
     * Impression, click and reward reports have one shape: a log line and a single event carrying
     * the four identifying pairs.
     */
    public static void reportAdImpression(Context context, String adType, String adSource, String adUnitId, String from) {
        Logger.info("AdTracker", "adImpression: type=" + adType + ", source=" + adSource + ", from=" + from);
        EventTracker.trackEventPairs(context, "adImpression",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from);
    }

    public static void reportAdClicked(Context context, String adType, String adSource, String adUnitId, String from) {
        Logger.info("AdTracker", "adClicked: type=" + adType + ", source=" + adSource + ", from=" + from);
        EventTracker.trackEventPairs(context, "adClicked",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from);
    }

    public static void reportAdRewarded(Context context, String adType, String adSource, String adUnitId, String from) {
        Logger.info("AdTracker", "adRewarded: type=" + adType + ", source=" + adSource + ", from=" + from);
        EventTracker.trackEventPairs(context, "adRewarded",
                "adType", adType,
                "adSource", adSource,
                "adUnit", adUnitId,
                "from", from);
    }

}
