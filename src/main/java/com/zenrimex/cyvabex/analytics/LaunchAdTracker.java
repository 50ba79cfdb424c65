/*
 * Reports launch-ad lifecycle events (a load request, its outcome and a dismissal), each tagged
 * with the caller's source.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Launch ad tracking utility.
 */
public class LaunchAdTracker {
    public static void reportLaunchAdLoad(Context context, String from) {
        EventTracker.trackEventPairs(context,
                "launchAdLoad",
                new String[]{"from", from});
    }

    /**
     * result is sent exactly as given, so callers set its values rather than a fixed ok or fail;
     * reportLaunchAdDismiss does the same.
     */
    public static void reportLaunchAdLoadResult(Context context, String result, String from) {
        EventTracker.trackEventPairs(context,
                "launchAdLoadResult",
                new String[]{
                        "result", result,
                        "from", from
                });
    }

    public static void reportLaunchAdDismiss(Context context, String result, String from) {
        EventTracker.trackEventPairs(context,
                "launchAdDismiss",
                new String[]{
                        "result", result,
                        "from", from
                });
    }
}
