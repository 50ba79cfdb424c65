/*
 * Base listener whose three callbacks do nothing. Subclasses override the ones they need to
 * receive events dispatched from EventTracker and TrackDispatcher.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.Bundle;

/**
 * Component listening for {@link EventTracker} dispatched events
 */
public class TrackListener {

	public void onTrackEvent(Context context, String event) { }

	public void onTrackEventWithBundle(Context context, String event, Bundle values) { }

	public void onTrackEventWithValue(Context context, String event, String value) { }
}
