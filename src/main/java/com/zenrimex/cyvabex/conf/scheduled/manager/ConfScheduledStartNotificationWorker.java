/*
 * Posts a start reminder for a scheduled conference. createWork takes the schedule JSON from the
 * input data and passes it through one Rx chain: it checks that the signed-in user owns the
 * reminder, parses it into a schedule info and log pair, drops it if it is already over, waits for
 * a delay taken from the start time, updates the stored record and then posts the notification.
 * Any error in those steps ends in toResult, which turns code -144 into success and everything
 * else into failure.
 */
package com.zenrimex.cyvabex.conf.scheduled.manager;

import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.utils.Logger;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.RxWorker;
import androidx.work.WorkerParameters;

import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.bean.ImConfScheduleInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.conf.bean.ConfInfo;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledHelper;
import com.zenrimex.cyvabex.conf.scheduled.ConfScheduledLog;
import com.zenrimex.cyvabex.conference.ConfManager;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.cyvabex.R;

import java.util.Objects;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.realm.Realm;

/**
 * 定时会议开始通知
 */
public class ConfScheduledStartNotificationWorker extends RxWorker {
    public ConfScheduledStartNotificationWorker(@NonNull Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        String userData = getInputData().getString("key_user_data");
        // A missing payload throws here, outside the chain, so onErrorReturn never sees it.
        Objects.requireNonNull(userData);
        return Observable.just(userData)
                .map(this::verifyOwner)
                .map(ConfScheduledStartNotificationWorker::parseInfo)
                .map(ConfScheduledStartNotificationWorker::checkNotExpired)
                .flatMap(ConfScheduledStartNotificationWorker::scheduleDelay)
                .doOnNext(this::saveLog)
                .map(this::showNotification)
                .onErrorReturn(ConfScheduledStartNotificationWorker::toResult)
                .singleOrError();
    }

    private String verifyOwner(final String json) throws Exception {
        String ownerId = AccountSession.getAccountId();
        // Stops the chain when no account is signed in, or when the input's owner uid differs from
        // the current profile's uid; the JSON becomes the exception text.
        if (TextUtils.isEmpty(ownerId)) {
            throw Exceptions.propagate(new MtcException(json));
        }
        String curId = getInputData().getString("key_owner_uid");
        if (!TextUtils.equals(curId, JTProfileManager.getInstance(getApplicationContext()).getUid())) {
            throw Exceptions.propagate(new MtcException(json));
        }
        return json;
    }

    @NonNull
    private static Pair<ImConfScheduleInfo, ConfScheduledLog> parseInfo(String data) throws Exception {
        Logger.info("ConfScheduled", "Start.doWork success:" + data);
        // requireNonNull turns JSON that parses to null into a NullPointerException, and toResult
        // reports that as failure.
        ImConfScheduleInfo scheduleInfo = Objects.requireNonNull(GsonUtils.fromJson(data, ImConfScheduleInfo.class));
        ConfScheduledLog log = ConfScheduledHelper.toConfScheduledLog(scheduleInfo);
        return new Pair<>(scheduleInfo, log);
    }

    private static Pair<ImConfScheduleInfo, ConfScheduledLog> checkNotExpired(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) throws Exception {
        // If the end time has passed, the code throws -144, which toResult maps to success, so the
        // work ends without a notification.
        if (pair.getSecond().getEndTime() < System.currentTimeMillis()) {
            throw Exceptions.propagate(new MtcException(-144));
        }
        return pair;
    }

    @NonNull
    private static ObservableSource<Pair<ImConfScheduleInfo, ConfScheduledLog>> scheduleDelay(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) throws Exception {
        // Delay is the time left before the start, but at least 1 ms. A start 90,000 ms from now
        // gives 90000; a start 5,000 ms ago gives -5000, which is raised to 1.
        long delayMillis = Math.max(pair.getSecond().getStartTime() - System.currentTimeMillis(), 1);
        // zip holds the pair until the first interval tick that survives skip(1), then completes
        // because just has no more items, and that stops the interval.
        return Observable.zip(Observable.just(pair),
                RxTransformers.interval(delayMillis, delayMillis).skip(1),
                ConfScheduledStartNotificationWorker::keepFirst);
    }

    private void saveLog(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) throws Exception {
        boolean blocked = false;
        // The reminder counts as blocked when the user is already in a conference with the same
        // conference number.
        if (ConfManager.getInstance().isInConf(true)) {
            ConfInfo confInfo = ConfManager.getInstance().getConfInfo();
            blocked = TextUtils.equals(pair.getSecond().getConfNumber(), confInfo.getConfNumber());
        }
        // The state is written before the blocked check throws, so the stored record is updated
        // even when no notification follows; try-with-resources closes the Realm.
        try (Realm realm = RealmProvider.getRealm(getApplicationContext())) {
            ConfScheduledManager.updateState(realm, pair.getSecond().getUuid(), 2);
        }
        if (blocked) {
            throw Exceptions.propagate(new MtcException(-144));
        }
    }

    @NonNull
    private Result showNotification(Pair<ImConfScheduleInfo, ConfScheduledLog> pair) throws Exception {
        Logger.info("ConfScheduled", "Start.doWork success create notification");
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager the work still reports success.
        if (notificationManager == null) {
            Logger.info("ConfScheduled", "Start.doWork success notificationManager is null");
            return Result.success();
        }
        Notification notification = BaseNotificationHandler.createBuilder(getApplicationContext(),
                0,
                getApplicationContext().getString(R.string.conf_scheduled_notification_start_title),
                ConfScheduledHelper.buildTimeRangeText(getApplicationContext(), pair.getSecond()),
                pair.getSecond().getStartTime())
                .setContentIntent(PendingIntent.getActivity(getApplicationContext(),
                        BaseNotificationHandler.nextRequestCode(),
                        ConfScheduledHelper.createClickIntent(getApplicationContext(), pair.getSecond()),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true)
                .setCategory(Notification.CATEGORY_ALARM)
                .build();
        // Tag is the schedule uuid and the id is fixed, so a second post for the same uuid
        // replaces the first.
        notificationManager.notify(pair.getSecond().getUuid(), 190740, notification);
        return Result.success();
    }

    private static Result toResult(Throwable e) throws Exception {
        if (e instanceof MtcException) {
            MtcException me = (MtcException) e;
            int rv = me.getCode();
            if (rv == -144) {
                return Result.success();
            }
        }
        Logger.error("ConfScheduled", "Start.doWork failure:" + e.getMessage());
        return Result.failure();
    }

    /**
     * Combiner for zip: keeps the pair and drops the tick value.
     */
    private static Pair<ImConfScheduleInfo, ConfScheduledLog> keepFirst(Pair<ImConfScheduleInfo, ConfScheduledLog> pair, Long delay) throws Exception {
        return pair;
    }
}
