/*
 * Checks `ClickThrottle` against Robolectric's simulated elapsed clock. An action recorded under a
 * key still counts as within its interval four minutes later, no longer at five, and only for that
 * key.
 */
package com.zenrimex.cyvabex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClickThrottleTest {

    @Test
    public void actionIsThrottledForFiveMinutesOfElapsedTime() {
        assertFalse(ClickThrottle.isWithinInterval("rate"));
        ClickThrottle.recordAction("rate");
        ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
        assertTrue(ClickThrottle.isWithinInterval("rate"));
        assertFalse(ClickThrottle.isWithinInterval("other"));
        // Four plus one makes exactly five minutes, and the key already counts as outside its
        // interval at that point.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        assertFalse(ClickThrottle.isWithinInterval("rate"));
    }
}
