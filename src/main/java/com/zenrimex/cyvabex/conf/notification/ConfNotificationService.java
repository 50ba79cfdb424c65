/*
 * Starts or stops the foreground service that shows an ongoing-conference notification, and
 * mirrors the result in the conference's showingNotification flag. Callers pair start and stop
 * around their visibility.
 */
package com.zenrimex.cyvabex.conf.notification;

import android.content.Context;
import android.content.Intent;

import com.zenrimex.cyvabex.base.BaseNotificationService;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.cyvabex.ui.UiUtils;

public class ConfNotificationService extends BaseNotificationService {

    public static void start(Context context, ConfInfo confInfo) {
        // An inactive conference never gets a notification: start falls back to stop, which also
        // clears the flag.
        if (!ConfInfo.isActiveState(confInfo.getInfoState())) {
            stop(context, confInfo);
        } else {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(context, ConfNotificationService.class);
            // The service gets the conference through the "extra_info" extra, so ConfInfo must fit
            // in an Intent.
            serviceIntent.putExtra("extra_info", confInfo);
            UiUtils.startService(context, serviceIntent, "ConfNotificationService");
            confInfo.setShowingNotification(true);
        }
    }

    public static void stop(Context context, ConfInfo confInfo) {
        Intent serviceIntent = new Intent(context, ConfNotificationService.class);
        UiUtils.stopService(context, serviceIntent);
        // The flag is cleared even when no service was running.
        confInfo.setShowingNotification(false);
    }

    @Override
    protected int getNotificationId() {
        // A fixed id, so each start replaces the same notification instead of adding another.
        return 190728;
    }

    @Override
    protected String getLogTag() {
        return "ConfNotificationService";
    }
}
