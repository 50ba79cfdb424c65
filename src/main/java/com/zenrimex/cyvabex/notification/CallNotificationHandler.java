package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.h;
import androidx.core.app.k;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallConversation;
import com.zenrimex.cyvabex.calllog.CallConversationHelper;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.a.l;
import io.realm.w;

class CallNotificationHandler extends BaseNotificationHandler {

    /**
     * Posts the missed-call notification with the log uid as tag and id 190732, then records the
     * tag. If no conversation links to the log, or manager.b() is false, the pipeline fails, only
     * the error is logged, and nothing is posted.
     */
    @SuppressLint("CheckResult")
    static void showMissedCall(final CallLog callLog, boolean onlyAlertOnce) {
        l.zip(l.just(new NotificationTarget(callLog, onlyAlertOnce)).observeOn(io.a.i.a_2.b()),
                buildSender(App.getInstance(), callLog).observeOn(io.a.i.a_2.b()), (target, person) -> {
                    final Context context = App.getInstance();
                    final CallLog log = target.callLog;
                    final boolean alertOnce = target.onlyAlertOnce;
                    try (w realm = RealmHelper.getRealm()) {
                        realm.a();
                        final CallConversation conversation = CallConversationHelper.findByLog(realm, log);

                        if (conversation == null) {
                            throw io.a.c.b.a(new CodedException("can not link CallConversation for " + log.toString()));
                        }

                        final k manager = k.a(context);

                        if (!manager.b()) {
                            throw io.a.c.b.a(new CodedException("notifications are disabled by user"));
                        }

                        postGroupSummary(context);

                        String title = ConversationManager.getLogDisplayName(realm, log);

                        String text;
                        // Sub type 0 means a voice call; every other value is shown as video.
                        if (log.getSubType() == 0) {
                            text = context.getResources().getString(R.string.Missed_voice_call);
                        } else {
                            text = context.getResources().getString(R.string.Missed_video_call);
                        }
                        h.d.a_2 message;
                        final h.d messageStyle = new h.d(person);
                        message = new h.d.a_2(text, log.getTime(), person);
                        messageStyle.a(message);
                        // The unread count is passed only when above 1, and null otherwise.
                        final h.c builder = createBuilder(context, 0, title, text, log.getTime())
                                .a("call")
                                .a(messageStyle)
                                .c(conversation.getUnreadCount() > 1 ? (CharSequence) Integer.toString(conversation.getUnreadCount())
                                        : (CharSequence) null)
                                .a(createOpenIntent(context, log))
                                .b(createDeleteIntent(context, log))
                                .a(createVoiceCallAction(context, log))
                                .a(createVideoCallAction(context, log))
                                .a(createReplyAction(context, log))
                                .c(alertOnce);
                        return builder;
                    }
                }).zipWith(loadAvatar(App.getInstance(), callLog),
                (builder, bitmap) -> builder.a(bitmap)).observeOn(io.a.a.b.a_2.a())
                .zipWith(l.just(callLog), (builder, log) -> {
                    final k manager = k.a(
                            App.getInstance());
                    // The same uid tag and id replace an earlier missed call from that uid;
                    // cancelCallNotification uses the same pair.
                    manager.a(log.getUid(), 190732, builder.b());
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
     * Cancels first and drops the tag before the summary check, so this entry is not counted as
     * remaining.
     */
    static void cancelCallNotification(Context context, String tag) {
        k manager = k.a(context);
        manager.a(tag, 190732);
        removeCallTag(tag);
        cancelGroupSummary(context, tag, 190732);
    }
}
