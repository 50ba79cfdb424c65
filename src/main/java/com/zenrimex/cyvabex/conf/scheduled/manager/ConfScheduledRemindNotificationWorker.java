/*
 * A WorkManager worker that, at reminder time, rebuilds the log from its JSON input, sets the
 * stored state to 1 and posts a notification. The notification shows the meeting's title and time
 * range and opens the details screen. It proceeds only while a user is logged in whose uid matches
 * the uid stored at scheduling time. Otherwise it returns failure, which keeps the chained start
 * and stop workers from running.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledInfoActivity;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.realm.Realm;

public class ConfScheduledRemindNotificationWorker extends Worker {
    public ConfScheduledRemindNotificationWorker(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        String data = getInputData().getString("key_user_data");
        if (!TextUtils.isEmpty(AppPrefs.getLoginedUser(getApplicationContext())) && TextUtils.equals(getInputData().getString("key_owner_uid"), ProfileManager.getInstance(getApplicationContext()).getUid())) {
            // toConfScheduledLog recomputes the end time. This rebuilt object, not the Realm row,
            // goes into the intent, so the parceled state is 0.
            ConfScheduledLog scheduledInfo = ConfScheduledHelper.toConfScheduledLog(GsonUtils.fromJson(data, ImConfScheduleInfo.class));
            // A reminder that runs after the start has passed, for example because it was delayed,
            // succeeds without notifying, so the chain continues to the start worker.
            if (scheduledInfo.getStartTime() <= System.currentTimeMillis()) {
                return ListenableWorker.Result.success();
            } else {
                // The Realm instance is closed in finally even if updateState throws; a missing
                // row simply leaves the state untouched.
                Realm realm = RealmHelper.getRealm(getApplicationContext());
                try {
                    ConfScheduledManager.updateState(realm, scheduledInfo.getUuid(), 1);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
            }
            Intent intent = new Intent(getApplicationContext(), ConfScheduledInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_scheduled_info", scheduledInfo);
            NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // Returning success here still lets the start and stop workers run.
            if (notificationManager == null) {
                Logger.info("ConfScheduled", "Notification.doWork success notificationManager is null");
                return ListenableWorker.Result.success();
            }
            Notification notification = BaseNotificationHandler
                    .createBuilder(getApplicationContext(), 0, getApplicationContext().getString(R.string.conf_scheduled_notification_title), ConfScheduledHelper.buildTimeRangeText(getApplicationContext(), scheduledInfo), System.currentTimeMillis())
                    .setContentIntent(PendingIntent.getActivity(getApplicationContext(), BaseNotificationHandler.nextRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .setCategory("alarm")
                    .build();
            // The uuid tag together with the fixed id means a second reminder for the same meeting
            // replaces the first, while reminders for different meetings appear side by side.
            notificationManager.notify(scheduledInfo.getUuid(), 190740, notification);
            Logger.info("ConfScheduled", "Notification.doWork success:" + data);
            return ListenableWorker.Result.success();
        } else {
            Logger.error("ConfScheduled", "Notification.doWork failure:" + data);
            return ListenableWorker.Result.failure();
        }
    }
}
