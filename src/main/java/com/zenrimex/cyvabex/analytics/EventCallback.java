package com.zenrimex.cyvabex.analytics;

import android.os.Bundle;

/**
 * Callback receiving an event name and its parameters
 */
public interface EventCallback {

	/**
	 * Called once per event, with parameters delivered as a Bundle rather than key/value strings.
	 */
	void onEvent(String eventName, Bundle eventParams);

}
