package com.zenrimex.cyvabex.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import com.zenrimex.cyvabex.utils.Logger;

/**
 * Firebase Analytics events of the Google Play builds. The Firebase Analytics library is not part
 * of this build, so events and the user id go to the log only.
 */
public class FirebaseAnalyticsTracker {

    private static final String TAG = "FirebaseAnalytics";

    public static void trackEvent(Context context, String event, Bundle data) {
        Logger.info(TAG, "event:" + event + (data == null ? "" : ", " + data));
    }

    public static void trackUserId(Context context, String userId) {
        Logger.info(TAG, "userId:" + userId);
    }
}
