/*
 * Posts and removes missed-call notifications. showMissedCall zips a NotificationTarget with the
 * sender Person from buildSender on the io scheduler, then builds a MessagingStyle notification
 * inside a Realm. It adds the avatar as large icon, switches to the main thread, posts it and
 * records the uid with addCallTag. cancelCallNotification reverses this, and then lets the shared
 * group summary go once no other child remains.
 */
package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.realm.Realm;

class CallNotificationHandler extends BaseNotificationHandler {

    /**
     * Posts the missed-call notification with the log uid as tag and id 190732, then records the
     * tag. If no conversation links to the log, or manager.areNotificationsEnabled() is false, the pipeline fails, only
     * the error is logged, and nothing is posted.
     */
    @SuppressLint("CheckResult")
    static void showMissedCall(final CallLog callLog, boolean onlyAlertOnce) {
        Observable.zip(Observable.just(new NotificationTarget(callLog, onlyAlertOnce)).observeOn(io.reactivex.schedulers.Schedulers.io()),
                buildSender(App.getInstance(), callLog).observeOn(io.reactivex.schedulers.Schedulers.io()), (target, person) -> {
                    final Context context = App.getInstance();
                    final CallLog log = target.callLog;
                    final boolean alertOnce = target.onlyAlertOnce;
                    try (Realm realm = RealmHelper.getRealm()) {
                        // Refreshes the Realm to its latest committed version so the conversation
                        // lookup sees writes made on other threads.
                        realm.refresh();
                        final CallConversation conversation = CallConversationHelper.findByLog(realm, log);

                        if (conversation == null) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("can not link CallConversation for " + log.toString()));
                        }

                        final NotificationManagerCompat manager = NotificationManagerCompat.from(context);

                        if (!manager.areNotificationsEnabled()) {
                            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("notifications are disabled by user"));
                        }

                        // The group summary is posted before this child is built, so the child
                        // appears under it once notify runs.
                        postGroupSummary(context);

                        String title = ConversationManager.getLogDisplayName(realm, log);

                        String text;
                        // Only log type 0 reads as a missed voice call; every other type uses the
                        // missed video call text.
                        if (log.getType() == 0) {
                            text = context.getResources().getString(R.string.Missed_voice_call);
                        } else {
                            text = context.getResources().getString(R.string.Missed_video_call);
                        }
                        NotificationCompat.MessagingStyle.Message message;
                        final NotificationCompat.MessagingStyle messageStyle = new NotificationCompat.MessagingStyle(person);
                        message = new NotificationCompat.MessagingStyle.Message(text, log.getTimestamp(), person);
                        messageStyle.addMessage(message);
                        // Goes on channel 0 with category "call". The unread count appears as
                        // content info only above one, for example "3" for three unread and
                        // nothing for one. The actions offer voice call, video call and reply.
                        final NotificationCompat.Builder builder = createBuilder(context, 0, title, text, log.getTimestamp())
                                .setCategory("call")
                                .setStyle(messageStyle)
                                .setContentInfo(conversation.getUnreadCount() > 1 ? (CharSequence) Integer.toString(conversation.getUnreadCount())
                                        : (CharSequence) null)
                                .setContentIntent(createOpenIntent(context, log))
                                .setDeleteIntent(createDeleteIntent(context, log))
                                .addAction(createVoiceCallAction(context, log))
                                .addAction(createVideoCallAction(context, log))
                                .addAction(createReplyAction(context, log))
                                .setOnlyAlertOnce(alertOnce);
                        return builder;
                    }
                }).zipWith(loadAvatar(App.getInstance(), callLog),
                (builder, bitmap) -> builder.setLargeIcon(bitmap)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .zipWith(Observable.just(callLog), (builder, log) -> {
                    final NotificationManagerCompat manager = NotificationManagerCompat.from(
                            App.getInstance());
                    // Tag is the log uid, so each sender keeps one call notification that later
                    // posts replace; cancelCallNotification needs the same uid.
                    manager.notify(log.getUid(), 190732, builder.build());
                    return log;
                })
                .doOnNext(log -> addCallTag(log.getUid()))
                .subscribe(log -> onShown(log),
                        throwable -> Logger.errorWithException(TAG, "", throwable));
    }

    private static final String TAG = "CallNotificationHandler";

    private static void onShown(CallLog log) {

    }

    /**
     * Cancels and forgets the tag before asking about the summary, so this notification is not
     * counted as a remaining child; cancelGroupSummary also ignores it if the system still lists
     * it.
     */
    static void cancelCallNotification(Context context, String tag) {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel(tag, 190732);
        removeCallTag(tag);
        cancelGroupSummary(context, tag, 190732);
    }
}
