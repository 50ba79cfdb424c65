/*
 * Builds and posts one messaging-style notification per conversation from its unread call logs,
 * keyed by the conversation uid as tag and a fixed id. showNotification runs an RxJava chain that
 * pairs the log with a sender Person and an avatar on the io scheduler. It then builds the
 * notification inside a Realm instance, posts it on the main thread and records the uid as a
 * message tag. A CodedException thrown while building ends the chain in logError, so nothing is
 * posted. cancelNotification removes the same tag and id, drops the message tag and cancels the
 * group summary.
 */
package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.Person;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

class ImNotificationHandler extends BaseNotificationHandler {

    @SuppressLint("CheckResult")
    static void showNotification(final CallLog callLog, boolean onlyAlertOnce) {
        NotificationTarget target = new NotificationTarget(callLog, onlyAlertOnce);

        // Each zipWith pairs single emissions, so a notification is posted only if buildSender and
        // loadAvatar both emit. The avatar is applied through setLargeIcon before the switch to
        // the main thread.
        Observable.just(target)
                .observeOn(Schedulers.io())
                .zipWith(buildSender(App.getInstance(), callLog).observeOn(Schedulers.io()),
                        ImNotificationHandler::buildNotification)
                .zipWith(loadAvatar(App.getInstance(), callLog), NotificationCompat.Builder::setLargeIcon)
                .observeOn(AndroidSchedulers.mainThread())
                // zip CallLog for sync
                .zipWith(Observable.just(callLog), (c, cl) -> postNotification(c, cl))
                .doOnNext(ImNotificationHandler::rememberMessageTag)
                .subscribe(ImNotificationHandler::syncCallLog, ImNotificationHandler::logError);
    }

    private static NotificationCompat.Builder buildNotification(NotificationTarget target, Person sender) throws Exception {
        Context context = App.getInstance();
        CallLog callLog = target.callLog;
        boolean onlyAlertOnce = target.onlyAlertOnce;

        // The Realm closes when the block ends; refresh lets the query see writes committed on
        // other threads.
        try (Realm realm = RealmHelper.getRealm(context)) {
            realm.refresh();
            Conversation conversation = ConversationManager.findConversationByLog(realm, callLog);
            // Each guard below throws, so the chain reaches logError instead of posting. The
            // guards cover no matching conversation, a muted conversation, notifications turned
            // off and an empty unread list.
            if (conversation == null) {
                throw Exceptions.propagate(new CodedException("can not link Conversation for " + callLog.toString()));
            }
            if (conversation.isMuted()) {
                throw Exceptions.propagate(new CodedException("mute notification for " + callLog.toString()));
            }
            if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                throw Exceptions.propagate(new CodedException("notifications are disabled by user"));
            }

            // Matches logs for this uid that are unread, whose state is 100 or 108 and whose type,
            // negated by not(), is none of 1, 0 or 100. The second query re-sorts the result by
            // ascending timestamp, so the messages run from oldest to newest.
            RealmResults<CallLog> logList = realm.where(CallLog.class).equalTo("uid", callLog.getUid()).equalTo(
                    "read", false).in("state", new Integer[]{100, 108}).not()
                    .in("type", new Integer[]{1, 0, 100})
                    .sort("timestamp", Sort.DESCENDING).findAll().where()
                    .sort("timestamp", Sort.ASCENDING).findAll();

            if (logList.size() == 0) {
                throw Exceptions.propagate(new CodedException("empty unread call log list"));
            }

            postGroupSummary(context);

            boolean isGroupMsg = UserIdUtils.isGroupId(callLog.getUid());

            String title = ConversationManager.getLogDisplayName(realm, callLog);
            String text = "";
            NotificationCompat.MessagingStyle style = new NotificationCompat.MessagingStyle(sender);
            // Every message carries the same sender Person. Text is overwritten on each pass, so
            // after logs at times 1, 2 and 3 the style holds three messages and text keeps the one
            // from time 3 for the collapsed content.
            for (CallLog eachLog : logList) {
                if (eachLog.getType() == 11) { // 好友注册通知
                    text = context.getString(R.string.message_notification_friend_registered, title);
                } else {
                    if (isGroupMsg) {
                        // Group logs go through buildMessageText with the open realm; other logs
                        // use the plain preview.
                        text = buildMessageText(context, realm, eachLog);
                    } else {
                        text = CallLogUtils.getMessagePreview(context, eachLog);
                    }
                }
                style.addMessage(new NotificationCompat.MessagingStyle.Message(text, eachLog.getTimestamp(), sender));
            }

            // add notification builder
            NotificationCompat.Builder builder = createBuilder(context, 0, title, text, callLog.getTimestamp())
                    .setCategory("msg").setStyle(style)
                    .setContentInfo(conversation.getUnreadCount() > 1 ? Integer.toString(conversation.getUnreadCount()) : null)
                    .setContentIntent(createOpenIntent(context, callLog)).setDeleteIntent(createDeleteIntent(context, callLog))
                    .addAction(createMarkAsReadAction(context, callLog)).addAction(createReplyAction(context, callLog))
                    .setOnlyAlertOnce(onlyAlertOnce || callLog.getType() == 16
                            || callLog.getState() == 108);

            // Content info shows the unread count only above one, so 1 gives none and 5 gives "5".
            // Alerting is limited to once when the caller asks for it or the log has type 16 or
            // state 108.
            return builder;
        }
    }

    private static CallLog postNotification(NotificationCompat.Builder builder, CallLog callLog) throws Exception {
        // Group conversations post without a large icon, discarding the avatar set earlier in the
        // chain.
        if (UserIdUtils.isGroupId(callLog.getUid())) {
            builder.setLargeIcon((Bitmap) null);
        }

        // Using the uid as tag with the fixed id makes a repost for the same conversation replace
        // its earlier notification.
        NotificationManagerCompat.from(App.getInstance()).notify(callLog.getUid(), 190731, builder.build());

        return callLog;
    }

    private static void rememberMessageTag(CallLog callLog) throws Exception {
        // update tag
        addMessageTag(callLog.getUid());
    }

    private static void syncCallLog(CallLog callLog) throws Exception {
    }

    /**
     * Receives the CodedException from a failed guard as well as any other error, so a skipped
     * notification leaves only a log entry.
     */
    private static void logError(Throwable throwable) throws Exception {
        Logger.errorWithException("ImNotificationHandler", "", throwable);
    }

    /**
     * Uses the same uid tag and fixed id as postNotification, so it removes only that
     * conversation's notification.
     */
    static void cancelNotification(Context context, String uid) {
        // cancel Notification
        NotificationManagerCompat.from(context).cancel(uid, 190731);
        // update tag
        removeMessageTag(uid);
        // cancel summary
        cancelGroupSummary(context, uid, 190731);
    }
}
