/*
 * Receives media device notifications: speaker changes, camera updates and JSON events.
 */
package com.zenrimex.cloud;

import org.json.JSONObject;

public interface JCMediaDeviceCallback {

    void onAudioOutputTypeChange(boolean isSpeakerOn);

    void onCameraUpdate();

    void onEventHandler(int type, JSONObject jsonObject);
}
