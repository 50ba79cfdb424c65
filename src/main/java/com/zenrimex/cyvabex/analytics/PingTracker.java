/*
 * Reports ping probes: a start, a failure reason, or on success three delay and loss pairs. Before
 * sending, each value is rounded up to a bucket, delays to multiples of 25 and losses to multiples
 * of 5.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

/**
 * Ping tracking utility.
 */
public class PingTracker {

    public static void reportPingStart() {
        EventTracker.trackEventPairs(App.getInstance(), "pingStart", new String[0]);
    }

    public static void reportPingFail(String result) {
        EventTracker.trackEventPairs(App.getInstance(), "pingFail",
                new String[]{"reason", result});
    }

    public static void reportPingSuccess(float baiduDelaying, float baiduRate,
                                          float googleDelaying, float googleRate,
                                          float cyvabexDelaying, float cyvabexRate) {
        EventTracker.trackEventPairs(App.getInstance(), "pingSuccess",
                new String[]{
                        "baiduDelay", String.valueOf(roundDelay(baiduDelaying)),
                        "baiduLoss", String.valueOf(roundLoss(baiduRate)),
                        "googleDelay", String.valueOf(roundDelay(googleDelaying)),
                        "googleLoss", String.valueOf(roundLoss(googleRate)),
                        "cyvabexDelay", String.valueOf(roundDelay(cyvabexDelaying)),
                        "cyvabexLoss", String.valueOf(roundLoss(cyvabexRate))
                });
    }

    private static int roundDelay(float value) {
        return roundUp(value, 25);
    }

    private static int roundLoss(float value) {
        return roundUp(value, 5);
    }

    /**
     * Takes the ceiling, then raises it to the next multiple of interval: 37.2 with 25 gives 38,
     * remainder 13, so 50, while exactly 50 stays 50. Negative values get only the ceiling, so
     * -3.5 gives -3, and zero stays zero.
     */
    private static int roundUp(float value, int interval) {
        int result = (int) Math.ceil(value);
        if (result < 0) return result;

        int rem = result % interval;
        if (rem == 0) return result;

        return (result / interval + 1) * interval;
    }
}
