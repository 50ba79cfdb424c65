/*
 * Turns an integer availability status into a name, sends it as the value of a
 * googlePlayServiceStatus event, and writes the same text to the info log under the GCM tag.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

import com.zenrimex.cyvabex.utils.Logger;

/**
 * Google Play Service availability tracking.
 */
public class PlayServiceTracker {

    public static void reportPlayServiceStatus(Context context, int available) {
        String status;
        // Names come from the switch's own table, covering -1 through 20 except 12, which has no
        // case and falls to the default.
        switch (available) {
            case -1:
                status = "UNKNOWN";
                break;
            case 0:
                status = "SUCCESS";
                break;
            case 1:
                status = "SERVICE_MISSING";
                break;
            case 2:
                status = "SERVICE_VERSION_UPDATE_REQUIRED";
                break;
            case 3:
                status = "SERVICE_DISABLED";
                break;
            case 4:
                status = "SIGN_IN_REQUIRED";
                break;
            case 5:
                status = "INVALID_ACCOUNT";
                break;
            case 6:
                status = "RESOLUTION_REQUIRED";
                break;
            case 7:
                status = "NETWORK_ERROR";
                break;
            case 8:
                status = "INTERNAL_ERROR";
                break;
            case 9:
                status = "SERVICE_INVALID";
                break;
            case 10:
                status = "DEVELOPER_ERROR";
                break;
            case 11:
                status = "LICENSE_CHECK_FAILED";
                break;
            case 13:
                status = "CANCELED";
                break;
            case 14:
                status = "TIMEOUT";
                break;
            case 15:
                status = "INTERRUPTED";
                break;
            case 16:
                status = "API_UNAVAILABLE";
                break;
            case 17:
                status = "SIGN_IN_FAILED";
                break;
            case 18:
                status = "SERVICE_UPDATING";
                break;
            case 19:
                status = "SERVICE_MISSING_PERMISSION";
                break;
            case 20:
                status = "RESTRICTED_PROFILE";
                break;
            // Unmapped values keep their number, so 12 gives "UNKNOWN - 12" and 42 gives "UNKNOWN
            // - 42", whereas -1 gives plain UNKNOWN; the two unknown forms therefore differ in the
            // report.
            default:
                status = "UNKNOWN - " + available;
                break;
        }
        EventTracker.trackEventPairs(context,
                "googlePlayServiceStatus",
                new String[]{"value", status});
        // Logged after the event call, so the log line and the event carry the same status string.
        Logger.info("GCM", "Available status:" + status);
    }
}
