/*
 * Reports audio output start attempts and their outcome through EventTracker, using
 * App.getInstance() as the context in every method, so callers need no Context of their own. A
 * start sends audioOutputStart, and its outcome is one audioOutputStartResult with result ok, fail
 * or cancel. Only the ok report adds the sampling value.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

public class AudioOutputTracker {

    /**
     * Event: {audioOutputStart}
     */
    public static void reportOutputStart() {
        EventTracker.trackEventPairs(App.getInstance(), "audioOutputStart");
    }

    /**
     * Event: {audioOutputStartResult}
     */
    public static void reportOutputStartOk(int sampling) {
        EventTracker.trackEventPairs(App.getInstance(), "audioOutputStartResult",
                "result", "ok",
                "sampling", String.valueOf(sampling));
    }

    /**
     * Event: {audioOutputStartResult}
     */
    public static void reportOutputStartFail() {
        EventTracker.trackEventPairs(App.getInstance(), "audioOutputStartResult",
                "result", "fail");
    }

    public static void reportOutputStartCancel() {
        EventTracker.trackEventPairs(App.getInstance(), "audioOutputStartResult",
                "result", "cancel");
    }

    /**
     * Event: {audioOutputError}
     */
    public static void reportOutputError(String type) {
        EventTracker.trackEventPairs(App.getInstance(), "audioOutputError", "reason", type);
    }
}
