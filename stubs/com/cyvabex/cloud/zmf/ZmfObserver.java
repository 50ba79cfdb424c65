package com.cyvabex.cloud.zmf;

import org.json.JSONObject;

/**
 * Stand-in for the media-engine observer of the native SDK.
 */
public interface ZmfObserver {

    void handleNotification(int code, JSONObject notification);
}
