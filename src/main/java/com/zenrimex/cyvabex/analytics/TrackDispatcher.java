/*
 * Sends events out to the application's component from getJComponent() and to its default
 * TrackListener, and does nothing when the Context yields no App instance.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;
import android.os.Bundle;

import com.zenrimex.cyvabex.App;

/**
 * Dispatcher to all event trackers
 */
public class TrackDispatcher {

	/**
	 * values may be null, which EventTracker passes for events without parameters.
	 */
	public static void dispatchWithBundle(final Context context, final String event, final Bundle values) {
		if (App.getInstanceFrom(context) != null) {
			App.getInstanceFrom(context).getJComponent().logEventWithBundle(context, event, values);
			TrackListener defaultComponent = App.getInstanceFrom(context).getDefaultComponent();
			defaultComponent.onTrackEventWithBundle(context, event, values);
		}
	}

	public static void dispatchEvent(final Context context, final String event) {
		if (App.getInstanceFrom(context) != null) {
			App.getInstanceFrom(context).getJComponent().logEvent(context, event);
			TrackListener defaultComponent = App.getInstanceFrom(context).getDefaultComponent();
			defaultComponent.onTrackEvent(context, event);
		}
	}

	/**
	 * Bundles without an event name go only to the JComponent. The default listener gets those
	 * pairs one at a time from EventTracker.trackBundle instead.
	 */
	public static void dispatchBundle(final Context context, final Bundle values) {
		if (App.getInstanceFrom(context) != null) {
			App.getInstanceFrom(context).getJComponent().logBundle(context, values);
		}
	}

}
