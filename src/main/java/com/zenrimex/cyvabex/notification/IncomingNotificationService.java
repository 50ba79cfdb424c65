/*
 * Foreground service that shows the incoming-call notification. start packs a CallItem into the
 * intent as extra_info, and onStartCommand rebuilds callInfo from it. createNotification turns
 * callInfo into a Notification through an RxJava chain: validate, resolve the sender Person, and
 * build a messaging-style notification with answer and reject actions. For call types it then
 * loads the avatar bitmap as the large icon. stop calls stopServiceNamed with the same name and
 * log tag this service reports.
 */
package com.zenrimex.cyvabex.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.base.BaseForegroundNotificationService;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.model.NotificationInfo;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

public class IncomingNotificationService extends BaseForegroundNotificationService {

    /**
     * Written only in onStartCommand, and kept at its previous value when a start intent lacks the
     * extra.
     */
    private NotificationInfo callInfo;

    public static void start(Context context, CallItem item, String from) {
        final Intent intent = new Intent();
        intent.putExtra("extra_info", item);
        launchForegroundService(context, IncomingNotificationService.class, intent, from,
                "callNotification");
    }

    public static void stop() {
        stopServiceNamed("IncomingNotificationService", "callNotification");
    }

    @Override
    protected Observable<Notification> createNotification(final Context context) {
        // Validity is read once here, and callInfo is captured into Observable.just when the chain
        // is assembled. The chain therefore works on the value current at this call, even if a
        // later start replaces the field.
        final boolean callInfoValid = callInfo != null && callInfo.isValid();
        return Observable.just(callInfoValid)
                .doOnNext(this::checkInfoValid)
                .zipWith(Observable.just(new Pair<>(context, callInfo)), IncomingNotificationService::passThrough)
                .flatMap(IncomingNotificationService::loadAvatarSource)
                .map(IncomingNotificationService::buildNotificationBuilder)
                .zipWith(Observable.just(new Pair<>(context, callInfo)), Pair::new)
                .flatMap(IncomingNotificationService::attachAvatar);
    }

    private void checkInfoValid(Boolean isInfoValid) throws Exception {
        if (!isInfoValid) {
            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("notification info is invalid:" + callInfo));
        }
    }

    private static ObservableSource<Pair<Pair<Context, NotificationInfo>, androidx.core.app.Person>> loadAvatarSource(
            Pair<Context, NotificationInfo> pair) throws Exception {
        // Emits the original pair together with the sender Person built from the call log, which
        // then serves as the messaging-style author.
        return Observable.zip(Observable.just(pair),
                BaseNotificationHandler.buildSender(pair.getFirst(), pair.getSecond().getCallLog()),
                Pair::new);
    }

    private static NotificationCompat.Builder buildNotificationBuilder(
            Pair<Pair<Context, NotificationInfo>, androidx.core.app.Person> pair) throws Exception {
        final Context context = pair.getFirst().getFirst();
        final NotificationInfo notificationInfo = pair.getFirst().getSecond();
        final androidx.core.app.Person sender = pair.getSecond();
        String requestTitle = notificationInfo.getTitle(context);
        String requestContent = notificationInfo.getText(context);

        // The message bubble uses the info's own timestamp, while the notification's when value
        // below is the current time.
        long timestamp = notificationInfo.getTimestamp();
        final NotificationCompat.MessagingStyle messagingStyle =
                new NotificationCompat.MessagingStyle(sender);
        final NotificationCompat.MessagingStyle.Message message = new NotificationCompat.MessagingStyle.Message(
                requestContent, timestamp, sender);
        messagingStyle.addMessage(message);

        final PendingIntent
                openDetailIntent = notificationInfo.getContentPendingIntent(context);

        return BaseNotificationHandler.createBuilder(
                context,
                2,
                requestTitle, requestContent, System.currentTimeMillis())
                .setCategory("call")
                .setTicker(requestContent)
                .setOngoing(true)
                .setAutoCancel(false)
                .setStyle(messagingStyle)
                .setContentIntent(openDetailIntent)
                .setFullScreenIntent(openDetailIntent, true)
                .addAction(BaseNotificationHandler.createAnswerAction(context, notificationInfo.getCallLog()))
                .addAction(BaseNotificationHandler.createRejectAction(context, notificationInfo.getCallLog()))
                .setVisibility(1)
                .setGroup(null);
    }

    private static ObservableSource<Notification> attachAvatar(
            Pair<NotificationCompat.Builder, Pair<Context, NotificationInfo>> pair) throws Exception {
        // Only call-type info waits for the avatar bitmap; other types build immediately without a
        // large icon.
        if (pair.getSecond().getSecond().isCallType()) {
            return Observable.zip(Observable.just(pair),
                    BaseNotificationHandler.loadAvatar(pair.getSecond().getFirst(),
                            pair.getSecond().getSecond().getCallLog()),
                    IncomingNotificationService::applyBitmap);
        }
        return Observable.just(pair.getFirst().build());
    }

    private static Notification applyBitmap(
            Pair<NotificationCompat.Builder, Pair<Context, NotificationInfo>> pair,
            Bitmap bitmap) throws Exception {
        // The builder is mutated in place and then built, so the bitmap becomes part of this
        // notification only.
        pair.getFirst().setLargeIcon(bitmap);
        return pair.getFirst().build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A missing intent or extra is only logged, and callInfo keeps its previous value;
        // super.onStartCommand runs in every case.
        if (intent == null) {
            Logger.error(getLogTag(), getServiceName() + " intent is null");
        } else {
            final Parcelable info = intent.getParcelableExtra("extra_info");
            if (info == null) {
                Logger.error(getLogTag(), getServiceName() + " extra info is null:" + intent.toString());
            } else {
                callInfo = new NotificationInfo(info);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private static Pair<Context, NotificationInfo> passThrough(
            Boolean aBoolean, Pair<Context, NotificationInfo> pair) throws Exception {
        return pair;
    }


    @Override
    protected int getNotificationId() {
        return 190738;
    }

    @Override
    protected String getServiceName() {
        return "IncomingNotificationService";
    }

    @Override
    protected String getLogTag() {
        return "callNotification";
    }
}
