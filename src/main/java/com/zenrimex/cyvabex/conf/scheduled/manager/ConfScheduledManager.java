/*
 * Stores scheduled-meeting logs in Realm and drives each log through its life with WorkManager.
 * saveAndSchedule inserts a new log whose end has not passed, gives it an initial state, and
 * chains up to three one-time workers tagged with its uuid. The reminder worker fires 15 minutes
 * before the start, the start worker sets state 2, and the stop worker removes the log at the end.
 * Those workers call updateState and deleteLog; deleteLog also cancels all work carrying the uuid
 * tag. Each write runs in its own transaction, which is cancelled on any throwable without
 * rethrowing.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import android.content.Context;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkContinuation;
import androidx.work.WorkManager;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.profile.ProfileManager;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;

public class ConfScheduledManager {

    public static void saveAndSchedule(Context context, Realm realm, ConfScheduledLog scheduledInfo) {
        // A uuid that is already stored returns here before any work is enqueued, so saving the
        // same meeting twice does not create a second worker chain.
        if (realm.where(ConfScheduledLog.class).equalTo("uuid", scheduledInfo.getUuid()).findFirst() != null) {
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // A meeting that has already ended is neither stored nor scheduled. For example, a start
        // of 10:00 with a 30-minute duration ends at 10:30, so a save at 10:31 does nothing.
        if (currentTimeMillis > scheduledInfo.getEndTime()) {
            return;
        }
        // Already started but not ended gives state 2. A start 15 minutes or less away, for
        // example in 10 minutes, gives state 1. Otherwise the state stays 0.
        if (currentTimeMillis > scheduledInfo.getStartTime()) {
            scheduledInfo.withState(2);
        } else if (scheduledInfo.getStartTime() - currentTimeMillis <= ConfScheduledHelper.REMIND_LEAD_MILLIS) {
            scheduledInfo.withState(1);
        }
        realm.beginTransaction();
        try {
            // The stored row is a copy; the scheduledInfo object passed in stays unmanaged.
            realm.copyToRealmOrUpdate(scheduledInfo);
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            // This runs in finally, so the workers are scheduled even when the write failed and
            // was cancelled.
            scheduleWorkers(context, scheduledInfo);
        }
    }

    public static void deleteLog(Context context, Realm realm, String uuid) {
        ConfScheduledLog scheduledInfo = realm.where(ConfScheduledLog.class).equalTo("uuid", uuid).findFirst();
        if (scheduledInfo == null) return;
        realm.beginTransaction();
        try {
            // The row is deleted first; only after that, in finally, is the meeting's pending work
            // cancelled. A missing row returns above, before either step.
            scheduledInfo.deleteFromRealm();
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        } finally {
            WorkManager.getInstance(context).cancelAllWorkByTag(uuid);
        }
    }

    // Only touches the log when its stored state differs from the new one.
    static void updateState(Realm realm, String uuid, int state) {
        // The notEqualTo filter turns a repeated call with the same state into a no-op, so no
        // transaction is opened.
        ConfScheduledLog scheduledInfo = realm.where(ConfScheduledLog.class).equalTo("uuid", uuid).notEqualTo("state", state).findFirst();
        if (scheduledInfo == null) return;
        realm.beginTransaction();
        try {
            scheduledInfo.setState(state);
            realm.commitTransaction();
        } catch (Throwable t) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
    }

    // Chains a reminder (when the start is far enough ahead), the start marker and the removal after the end.
    private static void scheduleWorkers(Context context, ConfScheduledLog scheduledInfo) {
        // delay is the number of milliseconds until the start, and it is negative once the start
        // has passed.
        long delay = scheduledInfo.getStartTime() - System.currentTimeMillis();
        OneTimeWorkRequest inBeforeStartWorker = null, inConfWorker, outConfWorker;
        long beforeStartWorkDelay = 0;

        // The bean is serialized once and shared by all three workers. The current uid is stored
        // with it so that each worker can check the signed-in user is still the owner.
        String userData = GsonUtils.toJson(ConfScheduledHelper.toScheduleInfo(scheduledInfo));
        // The reminder is planned only when the start is more than 15 minutes away. For example, a
        // start 60 minutes away gives a reminder delay of 45 minutes.
        if (delay > ConfScheduledHelper.REMIND_LEAD_MILLIS) {
            beforeStartWorkDelay = delay - ConfScheduledHelper.REMIND_LEAD_MILLIS;
            inBeforeStartWorker = new OneTimeWorkRequest.Builder(ConfScheduledRemindNotificationWorker.class)
                    .setInputData(new Data.Builder()
                                    .putString("key_user_data", userData)
                                    .putString("key_owner_uid", ProfileManager.getInstance(context).getUid())
                                    .build())
                    .addTag(scheduledInfo.getUuid())
                    .setInitialDelay(beforeStartWorkDelay, TimeUnit.MILLISECONDS)
                    .build();
        }

        if (delay > 0) {
            // Chained work starts only after its predecessor finishes, so this delay counts from
            // the reminder. In the example above it is 60 − 45 = 15 minutes; without a reminder it
            // is the full delay.
            long inConfWorkDelay = delay - beforeStartWorkDelay;
            inConfWorker = new OneTimeWorkRequest.Builder(ConfScheduledStartWorker.class)
                    .setInputData(new Data.Builder()
                            .putString("key_user_data", userData)
                            .putString("key_owner_uid", ProfileManager.getInstance(context).getUid())
                            .build())
                    .addTag(scheduledInfo.getUuid())
                    .setInitialDelay(inConfWorkDelay, TimeUnit.MILLISECONDS)
                    .build();
        } else {
            inConfWorker = null;
        }

        long outConfWorkDelay = TimeUnit.MINUTES.toMillis(scheduledInfo.getDuration());
        if (delay < 0) {
            // Once the meeting is underway, the stop delay shrinks to the time left. For example,
            // a 30-minute meeting that started 10 minutes ago gives 20 minutes.
            outConfWorkDelay += delay;
        }
        outConfWorker = new OneTimeWorkRequest.Builder(ConfScheduledStopWorker.class)
                .setInputData(new Data.Builder()
                        .putString("key_user_data", userData)
                        .putString("key_owner_uid", ProfileManager.getInstance(context).getUid())
                        .build())
                .addTag(scheduledInfo.getUuid())
                .setInitialDelay(outConfWorkDelay, TimeUnit.MILLISECONDS)
                .build();

        if (inBeforeStartWorker != null) {
            // A reminder implies delay > 0, so inConfWorker is not null here. WorkManager runs a
            // dependent request only after its predecessor succeeds, so a worker that returns
            // failure stops the rest of the chain.
            WorkContinuation continuation = WorkManager.getInstance(context).beginWith(inBeforeStartWorker);
            continuation.then(inConfWorker).then(outConfWorker).enqueue();
        } else if (inConfWorker != null) {
            WorkManager.getInstance(context).beginWith(inConfWorker).then(outConfWorker).enqueue();
        } else {
            WorkManager.getInstance(context).enqueue(outConfWorker);
        }
    }

}
