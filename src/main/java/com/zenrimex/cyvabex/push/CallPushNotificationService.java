/*
 * Call variant of the push service; its name and tag match what
 * PushNotificationManager.clearNotifications stops for calls.
 */
package com.zenrimex.cyvabex.push;

public class CallPushNotificationService extends BasePushNotificationService {

    @Override
    protected int getNotificationId() {
        return 190733;
    }

    @Override
    protected String getServiceName() {
        return "CallPushNotificationService";
    }

    @Override
    protected String getLogTag() {
        return "callNotification";
    }
}
