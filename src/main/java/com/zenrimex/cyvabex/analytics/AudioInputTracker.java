package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;

public class AudioInputTracker {

    /**
     * Event: {audioInputStart}
     */
    public static void reportInputStart() {
        // Uses the application instance, so callers need no Context.
        EventTracker.trackEventPairs(App.getInstance(), "audioInputStart");
    }

    /**
     * Event: {audioInputDidStart}
     */
    public static void reportInputStarted(String appState) {
        // appState is sent under "type".
        EventTracker.trackEventPairs(App.getInstance(), "audioInputDidStart", "type", appState);
    }

    /**
     * Event: {audioInputStartResult}
     * @param usedTime rounded up to a multiple of 50
     */
    public static void reportInputStartOk(int sampling, long usedTime) {
        // Float division, then rounding up to a multiple of 50: 120 gives 150, 100 stays 100, 0
        // gives 0.
        EventTracker.trackEventPairs(App.getInstance(), "audioInputStartResult",
                "result", "ok",
                "sampling", String.valueOf(sampling),
                "duration", String.valueOf((int) Math.ceil(usedTime / 50F) * 50));
    }

    /**
     * Event: {audioInputStartResult}
     */
    public static void reportInputStartFail() {
        // Has the same event name as the ok and cancel results; only ok carries sampling and
        // duration.
        EventTracker.trackEventPairs(App.getInstance(), "audioInputStartResult",
                "result", "fail");
    }

    /**
     * Event: {audioInputError}
     */
    public static void reportInputError(String type) {
        EventTracker.trackEventPairs(App.getInstance(), "audioInputError", "reason", type);
    }

    /**
     * Event: {audioInputNoData}, duration is capped at 5
     */
    public static void reportInputNoData(int sampling, long durationInputStart) {
        // Duration is in seconds and capped at 5, e.g. 8 gives 5. Building the event calls
        // getAudioType() on the audio manager and sends its return value as "type".
        EventTracker.trackEventPairs(App.getInstance(), "audioInputNoData",
                "duration", String.valueOf(Math.min(5, TimeUtils.toSeconds(durationInputStart))),
                "sampling", String.valueOf(sampling),
                "type", String.valueOf(AndroidAudioManager.getInstance(App.getInstance()).getAudioType()),
                "sdk", String.valueOf(AndroidVersion.getSdkVersion()));
    }

    /**
     * Event: {audioInputStartResult}
     */
    public static void reportInputStartCancel() {
        EventTracker.trackEventPairs(App.getInstance(), "audioInputStartResult",
                "result", "cancel");
    }
}
