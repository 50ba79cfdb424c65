/*
 * Reports hybrid web page loads: one h5Load event when a URL starts loading and one h5LoadResult
 * event when it ends, each using the caller's context.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * H5 hybrid loading tracking utility.
 */
public class H5Tracker {
    public static void reportH5Load(Context context, String url) {
        EventTracker.trackEventPairs(context, "h5Load",
                new String[]{"url", url});
    }

    /**
     * The duration arrives already formatted as a string and is sent unchanged; success and
     * failure share h5LoadResult and differ only in result and the error pair.
     */
    public static void reportH5LoadSuccess(Context context, String url, String duration) {
        EventTracker.trackEventPairs(context, "h5LoadResult",
                new String[]{"url", url,
                        "result", "ok",
                        "duration", duration});
    }

    public static void reportH5LoadFailure(Context context, String url, String reason, String duration) {
        EventTracker.trackEventPairs(context, "h5LoadResult",
                new String[]{"url", url,
                        "result", "fail",
                        "error", reason,
                        "duration", duration});
    }
}
