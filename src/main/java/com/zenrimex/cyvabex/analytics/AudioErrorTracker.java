/*
 * Forwards an audio failure as a single audioError event, carrying the caller's type, action and
 * error strings unchanged.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

public class AudioErrorTracker {

    /**
     * Event: {audioError}
     */
    public static void reportAudioError(Context context, String type, String action, String error) {
        EventTracker.trackEventPairs(context,
                "audioError",
                "type", type,
                "action", action,
                "error", error);
    }
}
