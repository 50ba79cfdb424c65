/*
 * Carries an integer event code and a JSON payload, which may be null, as a fixed pair;
 * reportError posts one on RxBus.
 */
package com.zenrimex.cyvabex.jtcamera;

import org.json.JSONObject;

public class CameraEvent {
    private final int code;
    private final JSONObject payload;

    public CameraEvent(int code, JSONObject payload) {
        this.code = code;
        this.payload = payload;
    }

    public int getCode() {
        return code;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
