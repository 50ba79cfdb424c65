package com.welronia.yp.onepass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The result texts that the SDK hands to its callbacks: JSON with "status" and "msg".
 */
class ErrorCodes {

    static String ok() {
        return of(200, "success");
    }

    static String of(int status) {
        return of(status, messageOf(status));
    }

    static String of(int status, String message) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", status);
            result.put("msg", message);
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number
        }
        return result.toString();
    }

    /**
     * The one-pass app id in the answer to the app-info request, or "" when it has none.
     */
    static String appIdOf(JSONObject data) {
        return data == null ? "" : data.optString("app_id");
    }

    private static String messageOf(int status) {
        switch (status) {
            case -1:
                return "init error";
            case -2:
                return "not initialized, call init first";
            case -3:
                return "init failed";
            case -4:
                return "no SIM card on mobile data";
            default:
                return "error " + status;
        }
    }
}
