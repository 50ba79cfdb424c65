/*
 * Routes a call log to the missed-call, send-failure or message notification handler, and exposes
 * cancel methods that forward to those handlers.
 */
package com.zenrimex.cyvabex.notification;

import android.content.Context;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.push.PushNotificationManager;

public class NotificationDispatcher {

    /**
     * When push is supported, unmanaged notifications are cleared first. A Realm-managed log is
     * copied because Realm objects are tied to their thread and the handlers use the log on other
     * threads. A voice call takes precedence over a send failure, which takes precedence over the
     * message path.
     */
    private static void dispatch(CallLog callLog, boolean onlyAlertOnce) {
        if (PushHandler.isPushSupported()) {
            BaseNotificationHandler.cancelUnmanagedNotifications(App.getInstance());
        }
        if (callLog.isManaged()) {
            callLog = callLog.copy();
        }

        if (callLog.isVoiceCall()) {
            CallNotificationHandler.showMissedCall(callLog, onlyAlertOnce);
            PushNotificationManager.getInstance().clearCallNotification();
        } else if (callLog.isSendFailed()) {
            FailedNotificationHandler.showFailedNotification(callLog);
        } else {
            ImNotificationHandler.showNotification(callLog, onlyAlertOnce);
            if (callLog.isConfInvite()) {
                PushNotificationManager.getInstance().clearConfNotification();
            }
        }
    }

    public static void send(CallLog callLog) {
        dispatch(callLog, false);
    }

    /**
     * Passes true, which the message path hands to setOnlyAlertOnce.
     */
    public static void sendWithAlert(CallLog callLog) {
        dispatch(callLog, true);
    }

    public static void cancelAll(Context context) {
        BaseNotificationHandler.cancelAll(context);
    }

    public static void cancelCall(Context context, String uid) {
        CallNotificationHandler.cancelCallNotification(context, uid);
    }

    public static void cancelIm(Context context, String uid) {
        ImNotificationHandler.cancelNotification(context, uid);
    }
}
