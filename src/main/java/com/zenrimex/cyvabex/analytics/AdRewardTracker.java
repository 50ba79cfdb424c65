/*
 * Reports rewarded-ad display events through EventTracker, turning the caller's raw source string
 * into one of four fixed source names before sending. The start call sends adRewardsShow. The
 * success, failure and cancel calls all send adRewardsShowResult and differ only in the result
 * value; failure also adds a reason pair.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.plus.AdRewardUtils;

/**
 * Report event: {adRewardsShow}
 * Report event: {adRewardsShowResult}
 */
public class AdRewardTracker {

    public static void reportRewardsShow(Context context, String from) {
        EventTracker.trackEventPairs(context, "adRewardsShow",
                "from", toSourceName(from));
    }

    public static void reportRewardsShowSuccess(Context context, String from) {
        EventTracker.trackEventPairs(context, "adRewardsShowResult",
                "result", "ok",
                "from", toSourceName(from));
    }

    public static void reportRewardsShowFailure(Context context, String from, String error) {
        EventTracker.trackEventPairs(context, "adRewardsShowResult",
                "result", "fail",
                "from", toSourceName(from),
                "reason", error);
    }

    public static void reportRewardsShowCancel(Context context, String from) {
        EventTracker.trackEventPairs(context, "adRewardsShowResult",
                "result", "cancel",
                "from", toSourceName(from));
    }

    /**
     * The sticker test runs first, so a source that passes it wins even if it also starts with
     * theme# or ringtone#, and any other string gives unknown. Once the sticker test fails, from
     * must not be null, because startsWith is then called on it.
     */
    private static String toSourceName(String from) {
        if (AdRewardUtils.isAdRewardSticker(from)) {
            return "adRewardsImSticker";
        } else if (from.startsWith("theme#")) {
            return "adRewardsTheme";
        } else if (from.startsWith("ringtone#")) {
            return "adRewardsRingtone";
        } else {
            return "unknown";
        }
    }
}
