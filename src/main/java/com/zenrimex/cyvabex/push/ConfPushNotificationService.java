/*
 * Conference variant of the push service; its name, used also as log tag, matches what
 * clearNotifications stops for conferences.
 */
package com.zenrimex.cyvabex.push;

public class ConfPushNotificationService extends BasePushNotificationService {

    @Override
    protected int getNotificationId() {
        return 190734;
    }

    @Override
    protected String getServiceName() {
        return "ConfPushNotificationService";
    }

    @Override
    protected String getLogTag() {
        return "ConfPushNotificationService";
    }
}
