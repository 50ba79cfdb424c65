/*
 * Posts a notification for a failed send. It follows the same Rx pipeline as the missed-call
 * handler: a sender Person built on io, a MessagingStyle notification built inside a Realm, an
 * avatar large icon, then a post on the main thread. The post uses tag uid and id 190737 and
 * records the uid with addFailedTag. Unlike the call path, it does not look up a conversation,
 * adds no actions and always alerts. Errors at any step, including the Flyme check, are only
 * logged, and nothing is posted or recorded.
 */
package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.realm.Realm;

class FailedNotificationHandler extends BaseNotificationHandler {

    @SuppressLint("CheckResult")
    static void showFailedNotification(final CallLog callLog) {
        // The target is always built with onlyAlertOnce false, so each repost of a failure alerts
        // again.
        Observable.zip(Observable.just(new NotificationTarget(callLog, false)).observeOn(io.reactivex.schedulers.Schedulers.io()),
                buildSender(App.getInstance(), callLog).observeOn(io.reactivex.schedulers.Schedulers.io()),
                (target, person) -> {
                    final Context context = App.getInstance();
                    final CallLog log = target.callLog;
                    final boolean alertOnce = target.onlyAlertOnce;
                    String title;
                    String text;
                    try (Realm realm = RealmHelper.getRealm()) {
                        realm.refresh();
                        // Disabled notifications end the pipeline here, before the group summary
                        // is posted.
                        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("notifications are disabled by user"));
                        }
                        postGroupSummary(context);
                        title = ConversationManager.getLogDisplayName(realm, log);
                        text = context.getResources().getString(R.string.im_send_failed);
                        final NotificationCompat.MessagingStyle.Message message;
                        final NotificationCompat.MessagingStyle messageStyle = new NotificationCompat.MessagingStyle(person);
                        message = new NotificationCompat.MessagingStyle.Message(text, log.getTimestamp(), person);
                        messageStyle.addMessage(message);
                        // Uses channel 0 with category "reminder" and no content info; only tap
                        // and dismiss intents are attached.
                        final NotificationCompat.Builder builder = createBuilder(context,
                                0, title, text, log.getTimestamp())
                                .setCategory("reminder")
                                .setStyle(messageStyle)
                                .setContentInfo((CharSequence) null)
                                .setContentIntent(createOpenIntent(context, log))
                                .setDeleteIntent(createDeleteIntent(context, log))
                                .setOnlyAlertOnce(alertOnce);
                        return builder;
                    }
                }).zipWith(loadAvatar(App.getInstance(), callLog),
                (builder, bitmap) -> builder.setLargeIcon(bitmap)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .map(builder -> {
                    if (RomChecker.isFlyme()) {
                        throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("Flyme is not support right now"));
                    }
                    return builder;
                }).zipWith(Observable.just(callLog), (builder, log) -> {
                    final NotificationManagerCompat manager = NotificationManagerCompat.from(
                            App.getInstance());
                    // The uid tag with id 190737 keeps one failed-send notification per log uid,
                    // and countActiveNotifications counts it as a child of the group summary.
                    manager.notify(log.getUid(), 190737, builder.build());
                    return log;
                })
                .doOnNext(log -> addFailedTag(log.getUid()))
                .subscribe(log -> onFailedShown(log),
                        throwable -> Logger.errorWithException(TAG, "", throwable));
    }

    private static final String TAG = "FailedNotificationHandler";

    private static void onFailedShown(CallLog callLog) {

    }
}
