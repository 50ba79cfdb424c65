/*
 * Runs a foreground service whose ongoing notification mirrors MtcDelegate's connection state.
 * Each start command rebuilds the notification text from the current state and posts it again
 * through startForeground. START_STICKY asks the system to recreate the service after it is
 * killed. The static instance field refers to the live service from onCreate until onDestroy,
 * which lets other code reach updateNotification.
 */
package com.zenrimex.cyvabex;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.base.BaseService;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.settings.NotificationSettingsHelper;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;

public class MtcService extends BaseService {

    public static MtcService instance;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        // Removes the foreground notification before teardown; instance is cleared last.
        stopForeground(true);
        super.onDestroy();
        instance = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        updateNotification();
        return START_STICKY;
    }

    /**
     * True only when notifications are enabled overall and the "settings_resident_notification"
     * preference is set. That preference defaults to false.
     */
    public static boolean isResidentNotificationEnabled(Context context) {
        if (!NotificationSettingsHelper.isNotificationEnabled(context)) {
            return false;
        }
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("settings_resident_notification", false);
    }

    public void updateNotification() {
        int mtcState = MtcDelegate.getState();
        int strId;
        // State 14 shows connecting and 16 shows connected. States 15 and 18 show not connected,
        // or network unavailable when checkNet fails. Any other state shows the slogan.
        switch (mtcState) {
            case 14:
                strId = R.string.Connecting;
                break;
            case 15:
            case 18:
                if (!MtcDelegate.checkNet(this)) {
                    strId = R.string.Network_unavailable;
                } else {
                    strId = R.string.Not_connected;
                }
                break;
            case 16:
                strId = R.string.Connected;
                break;
            default:
                strId = R.string.slogan;
                break;
        }

        showForegroundNotification(getString(strId));
    }

    private void showForegroundNotification(String text) {
        Context context = getApplicationContext();
        Intent backIntent = new Intent(context, MainActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        backIntent.putExtra("from_tag", "MtcService");
        // Tapping the notification brings MainActivity forward with a from_tag extra. Android 12
        // and later require an explicit mutability flag on a PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(
                context,
                1009,
                backIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
        Notification notif = BaseNotificationHandler.createBuilder(
                context, 1, getString(R.string.app_name),
                text, System.currentTimeMillis())
                .setOngoing(true)
                .setAutoCancel(false)
                .setContentIntent(pi)
                .build();
        // The fixed id means each update replaces the same notification instead of adding another.
        startForeground(190727, notif);
    }
}
