/*
 * Keeps an ongoing call notification in the foreground. Callers drive it through Intent extras
 * read in onStartCommand. startForeground builds the notification from title, contentText, ticker,
 * when, usesChronometer and contentIntent, and stopForeground removes it. onDestroy also removes
 * it before the base cleanup runs.
 */
package com.zenrimex.cyvabex;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zenrimex.cyvabex.base.BaseService;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;

/**
 * 后台通话服务
 */

public class CallService extends BaseService {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only through start commands.
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY, the system may restart a killed service with a null intent. Such a
        // restart changes nothing here.
        if (intent != null) {
            if (intent.getBooleanExtra("startForeground", false)) {
                startForegroundNotification(intent);
            } else if (intent.getBooleanExtra("stopForeground", false)) {
                stopForegroundNotification();
            }
        }
        return START_STICKY;
    }

    private void startForegroundNotification(Intent intent) {
        Context context = getApplicationContext();
        String title = intent.getStringExtra("title");
        String contentText = intent.getStringExtra("contentText");
        String ticker = intent.getStringExtra("ticker");

        long when = intent.getLongExtra("when", -1);
        // A missing or negative when falls back to the current time; for example, the default -1
        // becomes System.currentTimeMillis().
        if (when < 0) {
            when = System.currentTimeMillis();
        }
        boolean usesChronometer = intent.getBooleanExtra("usesChronometer", false);
        PendingIntent contentIntent = intent.getParcelableExtra("contentIntent");

        // notificationId defaults to -1 when absent. setOngoing(true) and setAutoCancel(false)
        // keep the notification in place until stopForeground removes it, and setGroup(null)
        // leaves it ungrouped.
        startForeground(intent.getIntExtra("notificationId", -1), BaseNotificationHandler.createBuilder(context, 1, title, contentText, when)
                .setTicker(ticker)
                .setAutoCancel(false)

                .setOngoing(true)
                .setUsesChronometer(usesChronometer)
                .setContentIntent(contentIntent)

                .setCategory("call")
                .setGroup(null)

                .build());
    }

    private void stopForegroundNotification() {
        // Passing true removes the notification as well as the foreground state.
        stopForeground(true);
    }
}
