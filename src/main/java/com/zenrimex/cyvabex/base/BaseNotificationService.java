/*
 * Shows a messaging-style foreground notification for the NotificationInfo passed in the
 * "extra_info" extra. onStartCommand validates the intent, and showNotification combines the info
 * with a sender and avatar loaded by BaseNotificationHandler into one builder. startForeground
 * then posts it under the subclass's id. Pending pipelines are disposed in onDestroy before the
 * notification is removed.
 */
package com.zenrimex.cyvabex.base;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.model.NotificationInfo;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.exceptions.Exceptions;

public abstract class BaseNotificationService extends BaseService {

    private final CompositeDisposable notificationDisposables = new CompositeDisposable();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky service can be restarted with a null intent; with nothing to show, the service
        // stops. An invalid info shows nothing but leaves the service running.
        if (intent == null) {
            stopSelfWithoutNotification();
            return START_STICKY;
        }
        Parcelable parcelable = intent.getParcelableExtra("extra_info");
        if (parcelable == null) {
            stopSelfWithoutNotification();
            return START_STICKY;
        }
        NotificationInfo info = new NotificationInfo(parcelable);
        if (info.isValid()) {
            showNotification(info);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Disposing first keeps a pipeline that is still loading from calling startForeground
        // during teardown.
        notificationDisposables.dispose();
        super.onDestroy();
        stopForeground(true);
    }

    /**
     * The subscription is kept and disposed in onDestroy. All failures end in logError.
     */
    @SuppressLint("CheckResult")
    private void showNotification(NotificationInfo info) {
        // Three zips run in order: the info and the sender build the builder, the avatar becomes
        // its large icon, and the info is paired again for startForeground. zip waits for both
        // sides, so nothing is shown until buildSender and loadAvatar have emitted.
        notificationDisposables.add(Observable.zip(
                Observable.just(info),
                BaseNotificationHandler.buildSender(this, info.getCallLog()),
                this::buildNotificationBuilder
        ).zipWith(
                BaseNotificationHandler.loadAvatar(this, info.getCallLog()),
                NotificationCompat.Builder::setLargeIcon
        ).zipWith(
                Observable.just(info),
                this::startForegroundWithBuilder
        ).subscribe(
                BaseNotificationService::handleNotificationReady,
                this::logError
        ));
    }

    private NotificationCompat.Builder buildNotificationBuilder(NotificationInfo info, Person sender) throws Exception {
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            // Thrown inside the zip function, this ends the chain in logError before
            // startForeground.
            throw Exceptions.propagate(new CodedException("notifications are disabled by user"));
        }
        String title = info.getTitle(this);
        String text = info.getText(this);
        long time = info.getTimestamp();
        NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(sender);
        style.addMessage(new NotificationCompat.MessagingStyle.Message(text, time, sender));
        NotificationCompat.Builder builder = BaseNotificationHandler.createBuilder(this,
                1,
                title,
                text,
                System.currentTimeMillis())
                .setTicker(text)
                .setOngoing(true)
                .setAutoCancel(false)
                .setStyle(style)
                .setContentIntent(info.getContentPendingIntent(this))
                .setCategory("call")
                .setGroup(null);
        if (info.isMissedCall()) {
            // For a missed call the time shown is the call time, with a chronometer running from
            // it.
            builder.setWhen(time).setUsesChronometer(true);
        }
        return builder;
    }

    private NotificationInfo startForegroundWithBuilder(NotificationCompat.Builder builder, NotificationInfo info) throws Exception {
        // Only call types keep the avatar from the zip.
        if (!info.isCallType()) {
            builder.setLargeIcon((Bitmap) null);
        }
        startForeground(getNotificationId(), builder.build());
        return info;
    }

    private static void handleNotificationReady(NotificationInfo info) throws Exception {
    }

    private void logError(Throwable throwable) throws Exception {
        Logger.errorWithException(getLogTag(), "", throwable);
    }

    private void stopSelfWithoutNotification() {
        stopSelf();
    }

    protected abstract int getNotificationId();

    protected abstract String getLogTag();
}
