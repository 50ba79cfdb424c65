package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.core.app.h;
import androidx.core.app.k;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.ConversationManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import io.a.l;
import io.realm.w;

class FailedNotificationHandler extends BaseNotificationHandler {

    /**
     * Same flow as the missed-call notification, but with id 190737, category "reminder", no
     * actions and alert-once always false.
     */
    @SuppressLint("CheckResult")
    static void showFailedNotification(final CallLog callLog) {
        l.zip(l.just(new NotificationTarget(callLog, false)).observeOn(io.a.i.a_2.b()),
                buildSender(App.getInstance(), callLog).observeOn(io.a.i.a_2.b()),
                (target, person) -> {
                    final Context context = App.getInstance();
                    final CallLog log = target.callLog;
                    final boolean alertOnce = target.onlyAlertOnce;
                    String title;
                    String text;
                    try (w realm = RealmHelper.getRealm()) {
                        realm.a();
                        if (!k.a(context).b()) {
                            throw io.a.c.b.a(new CodedException("notifications are disabled by user"));
                        }
                        postGroupSummary(context);
                        title = ConversationManager.getLogDisplayName(realm, log);
                        text = context.getResources().getString(R.string.im_send_failed);
                        final h.d.a_2 message;
                        final h.d messageStyle = new h.d(person);
                        message = new h.d.a_2(text, log.getTime(), person);
                        messageStyle.a(message);
                        final h.c builder = createBuilder(context,
                                0, title, text, log.getTime())
                                .a("reminder")
                                .a(messageStyle)
                                .c((CharSequence) null)
                                .a(createOpenIntent(context, log))
                                .b(createDeleteIntent(context, log))
                                .c(alertOnce);
                        return builder;
                    }
                }).zipWith(loadAvatar(App.getInstance(), callLog),
                (builder, bitmap) -> builder.a(bitmap)).observeOn(io.a.a.b.a_2.a())
                .map(builder -> {
                    // On Flyme the pipeline fails here after the builder and avatar are ready, so
                    // nothing is posted and no tag is recorded.
                    if (RomChecker.isFlyme()) {
                        throw io.a.c.b.a(new CodedException("Flyme is not support right now"));
                    }
                    return builder;
                }).zipWith(l.just(callLog), (builder, log) -> {
                    final k manager = k.a(
                            App.getInstance());
                    // The uid as tag keeps one failed notification per uid; a later failure
                    // replaces it.
                    manager.a(log.getUid(), 190737, builder.b());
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
