/*
 * Reports the rating prompt being shown and the user's answer to it.
 */
package com.zenrimex.cyvabex.analytics;

import com.zenrimex.cyvabex.App;

/**
 * Related event: {firstRateShow}
 * Related event: {firstRateClick}
 * Related event: {firstRateOk}
 * Related event: {firstRateLater}
 * Related event: {firstRateNegative}
 */
public class FirstRateTracker {
    /**
     * Every report uses the application instance as the context and passes from through unchanged.
     */
    public static void reportRateShow(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "firstRateShow", "from", from);
    }

    /**
     * Each answer sends two events: its own event, and a shared firstRateClick whose type is
     * rateUs, later or rateNegative, so all answers can be counted under one name.
     */
    public static void reportRateOk(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "firstRateOk", "from", from);
        EventTracker.trackEventPairs(App.getInstance(), "firstRateClick", "from", from, "type", "rateUs");
    }

    public static void reportRateLater(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "firstRateLater", "from", from);
        EventTracker.trackEventPairs(App.getInstance(), "firstRateClick", "from", from, "type", "later");
    }

    public static void reportRateNegative(String from) {
        EventTracker.trackEventPairs(App.getInstance(), "firstRateNegative", "from", from);
        EventTracker.trackEventPairs(App.getInstance(), "firstRateClick", "from", from, "type", "rateNegative");
    }
}
