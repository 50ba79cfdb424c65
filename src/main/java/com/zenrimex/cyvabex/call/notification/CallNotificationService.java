/*
 * Static start and stop helpers drive a notification service for a call, and the subclass supplies
 * only the notification id and log tag to its base class. start forwards to stop when the item is
 * null or its call state is not active. Both helpers record on the item whether the notification
 * is showing.
 */
package com.zenrimex.cyvabex.call.notification;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.base.BaseNotificationService;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.cyvabex.ui.UiUtils;

public class CallNotificationService extends BaseNotificationService {

    private static final int NOTIFICATION_ID = 190729;

    public static void start(Context context, CallItem item) {
        if (item == null || !CallItem.isActive(item.getCallState())) {
            stop(context, item);
            return;
        }
        Intent startIntent = new Intent();
        startIntent.setClass(context, CallNotificationService.class);
        startIntent.putExtra("extra_info", item);
        UiUtils.startService(context, startIntent, "CallNotificationService");
        item.setShowingNotification(true);
    }

    public static void stop(Context context, CallItem item) {
        // A null item is ignored here, so start with a null item stops nothing.
        if (item == null) {
            return;
        }
        Intent stopIntent = new Intent(context, CallNotificationService.class);
        UiUtils.stopService(context, stopIntent);
        item.setShowingNotification(false);
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected String getLogTag() {
        return "CallNotificationService";
    }
}
