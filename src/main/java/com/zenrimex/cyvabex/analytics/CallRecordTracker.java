/*
 * Reports call-recording starts and outcomes, each tagged with the recording type, using the
 * application instance as the context.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

public class CallRecordTracker {

    /**
     * Related event: {callRecordStart}
     * Related event: {callRecordResult}
     */

    public static void reportRecordStart(String type) {
        EventTracker.trackEventPairs(App.getInstance(), "callRecordStart", "type", type);
    }
    /**
     * ms is reported as whole minutes rounded up, and the reason argument is sent under the from
     * key.
     */
    public static void reportRecordOk(String type, long ms, String reason) {
        EventTracker.trackEventPairs(App.getInstance(), "callRecordResult",
                                "type", type,
                                "result", "ok",
                                "duration", toRoundedMinutes(ms),
                                "from", reason);
    }

    /**
     * Here the result argument goes under the reason key and the reason argument goes under the
     * from key.
     */
    public static void reportRecordFail(String type, String result, String reason) {
        EventTracker.trackEventPairs(App.getInstance(), "callRecordResult",
                "type", type,
                "result", "fail",
                "reason", result,
                "from", reason);
    }

    /**
     * Splits ms into full minutes and leftover milliseconds, and any leftover adds one minute:
     * 61000 gives 2, 60000 gives 1 and 0 gives 0.
     */
    private static String toRoundedMinutes(long ms) {
        long min = ms / 60 / 1000;
        int lastSec = (int) (ms % (60 * 1000));
        if (lastSec > 0) {// a partial minute counts as a whole one
            return String.valueOf(min + 1);
        } else {
            return String.valueOf(min);
        }
    }


}
