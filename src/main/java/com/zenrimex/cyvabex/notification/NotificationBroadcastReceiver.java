/*
 * Handles the actions attached to message and call notifications. createIntent builds the explicit
 * intent that carries a CallLog and an action. onReceive hands it to an RxJava chain that makes
 * sure the Mtc SDK is initialized on the main thread, then dispatches on an io thread by action.
 * The actions reply, open, call back, mark as read, dismiss, or answer or reject an incoming call.
 * Errors in that chain are logged, not rethrown.
 */
package com.zenrimex.cyvabex.notification;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.RemoteInput;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.rx.CallLogMarker;
import com.zenrimex.cyvabex.ui.friends.NewFriendsListActivity;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.WakeLockHelper;

import io.reactivex.Observable;
import io.realm.Realm;

import java.util.concurrent.TimeUnit;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.error("NotificationBroadcastReceiver", "intent is null");
            return;
        }
        handleIntent(context, intent);

    }

    @SuppressLint("CheckResult")
    private static void handleIntent(Context context, Intent intent) {
        // The application context is used so ensureSdkReady can cast it to App. subscribeOn runs
        // the just and ensureSdkReady on the main thread, observeOn moves dispatchAction to an io
        // thread, and onReceive returns before this work runs.
        Observable.just(new ReceiverArgs(context.getApplicationContext(), intent))
                .map(NotificationBroadcastReceiver::ensureSdkReady)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doOnNext(NotificationBroadcastReceiver::dispatchAction)
                .subscribe(NotificationBroadcastReceiver::noOp, NotificationBroadcastReceiver::logError);
    }

    private static ReceiverArgs ensureSdkReady(
            ReceiverArgs args) throws Exception {
        // When the SDK is not initialized, only an App context can start it; any other context
        // fails the chain, which then ends in logError.
        if (!MtcDelegate.isInitialized()) {
            if (args.context instanceof App) {
                ((App) args.context).initForSource("NotificationReceiver");
            } else {
                throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("mtc sdk is not initialized"));
            }
        }
        return args;
    }

    private static void dispatchAction(ReceiverArgs args) throws Exception {
        // Every action needs the call log, so a missing extra fails before the action is even
        // read.
        final CallLog callLog = args.intent.getParcelableExtra("extra_call_log");
        if (callLog == null) {
            throw io.reactivex.exceptions.Exceptions.propagate(new CodedException("call log is null"));
        }
        final String action = args.intent.getAction();
        if ("com.zenrimex.cyvabex.ACTION_REPLY".equals(action)) {
            final Bundle result = RemoteInput.getResultsFromIntent(args.intent);
            // With no RemoteInput results the message is empty, and the reply is handled like an
            // open.
            CharSequence message = result != null ? result.getCharSequence("key_reply_result") : "";
            if (!TextUtils.isEmpty(message)) {
                // Sends the reply, waits 500 ms, passes the call log to
                // NotificationDispatcher.sendWithAlert, waits another 500 ms, then marks it read.
                // delay moves the later steps to RxJava's computation scheduler, and the
                // subscription is not kept.
                Observable.zip(Observable.just(callLog),
                        Observable.just(message.toString()),
                        NotificationBroadcastReceiver::replyAndSend)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .doOnNext(NotificationDispatcher::sendWithAlert)
                        .delay(500L, TimeUnit.MILLISECONDS)
                        .doOnNext(NotificationBroadcastReceiver::markAsReadFor)
                        .subscribe();
            } else {
                openCallLog(args.context, callLog);
            }
        } else if ("com.zenrimex.cyvabex.ACTION_OPEN".equals(action)) {
            openCallLog(args.context, callLog);
        } else if ("com.zenrimex.cyvabex.ACTION_CALL_VIDEO".equals(action)) {
            // Both call-back actions mark the log read first, then start the call, which startCall
            // moves to the main thread.
            markAsRead(args.context, callLog);
            startCall(callLog, true);
        } else if ("com.zenrimex.cyvabex.ACTION_CALL_AUDIO".equals(action)) {
            markAsRead(args.context, callLog);
            startCall(callLog, false);
        } else if ("com.zenrimex.cyvabex.ACTION_MARK_AS_READ".equals(action)) {
            markAsRead(args.context, callLog);
        } else if ("com.zenrimex.cyvabex.ACTION_DELETE_NOTIFICATION".equals(action)) {
            deleteNotification(callLog);
        } else if ("com.zenrimex.cyvabex.ACTION_ANSWER_CALL".equals(action)) {
            // An answer or reject whose call CallManager no longer finds only reports the case and
            // stops IncomingNotificationService.
            final CallItem call = CallManager.getInstance().findCallByMtcId(callLog.getCallId());
            if (call != null) {
                GlobalManager.getInstance().preemptAndLaunch(call);
            } else {
                Logger.reportNonFatal("quick answer call but callItem is null");
                IncomingNotificationService.stop();
            }
        } else if ("com.zenrimex.cyvabex.ACTION_REJECT_CALL".equals(action)) {
            final CallItem call = CallManager.getInstance().findCallByMtcId(callLog.getCallId());
            if (call != null) {
                CallManager.getInstance().terminateCall(call, 1002,
                        "self");
            } else {
                Logger.reportNonFatal("quick decline call but callItem is null");
                IncomingNotificationService.stop();
            }
        } else {
            Logger.error("NotificationBroadcastReceiver", "unknown action:" + action);
        }
    }

    /**
     * Returns the call log unchanged so the zip emits it for the delayed steps; it sends with
     * App.getInstance rather than the receiver's context.
     */
    private static CallLog replyAndSend(CallLog callLog, String message) throws Exception {
        sendReply(App.getInstance(), callLog, message);
        return callLog;
    }

    private static void markAsReadFor(CallLog callLog) throws Exception {
        markAsRead(App.getInstance(), callLog);
    }

    private static void logError(Throwable throwable) throws Exception {
        Logger.errorWithException("NotificationBroadcastReceiver", "onHandleIntentImpl fail", throwable);
    }

    private static void noOp(ReceiverArgs ignored) throws Exception {

    }

    /**
     * Shared preparation for reply and mark-as-read: it calls UserIdUtils.wakeUp with the given
     * reason, then App.maybeReportBackground, then WakeLockHelper.acquireWakeLock.
     */
    private static void wakeUpForAction(Context context, String reason) {
        UserIdUtils.wakeUp(true, 0, reason);
        App.maybeReportBackground(context);
        WakeLockHelper.acquireWakeLock(context);
    }

    private static void sendReply(Context context, CallLog callLog, String content) {
        wakeUpForAction(context, "reply");
        final Person person = Person.fromCallLog(callLog);
        MtcUserManager.sendText(person, content, "");
    }

    private static void openCallLog(Context context, CallLog callLog) {
        boolean isStranger;
        // Group ids skip the contact lookup and count as not strangers.
        if (!UserIdUtils.isGroupId(callLog.getUid())) {
            // Check at open time whether the sender is still a stranger
            try (final Realm realm = RealmHelper.getRealm(context)) {
                isStranger = ContactHelper.isStrangerContact(realm, callLog.getUid(), null, callLog.getName(), null, null);
            }
        } else {
            isStranger = false;
        }
        // Strangers go to the new-friends list, voice calls to the calls tab, and everything else
        // to the conversation, whose failed-send tag is cleared when this log failed to send.
        if (isStranger) {
            NewFriendsListActivity.start(context, true);
        } else {
            if (callLog.isVoiceCall()) {
                MainActivity.launchTab(context, MainActivity.TAB_CALLS, "NotificationBroadcastReceiver");
            } else {
                MessageActivity.launchByUid(context, callLog.getUid(), null, callLog.getName(),
                        "NotificationBroadcastReceiver");
                if (callLog.isSendFailed()) {
                    BaseNotificationHandler.removeFailedTag(callLog.getUid());
                }
            }
        }
    }

    private static void startCall(CallLog callLog, boolean isVideo) {
        // The zip is subscribed on the main thread, so makeCall, and with it
        // CallLauncher.startCall, runs there even though dispatchAction is on an io thread.
        Observable.zip(Observable.just(callLog),
                Observable.just(isVideo),
                NotificationBroadcastReceiver::makeCall)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    private static Boolean makeCall(CallLog callLog, Boolean isVideo) throws Exception {
        CallLauncher.startCall(App.getInstance(), Person.fromCallLog(callLog), isVideo,
                "NotificationBroadcastReceiver");
        // The value only satisfies zip's combiner and is discarded.
        return true;
    }

    private static void markAsRead(Context context, CallLog callLog) {
        wakeUpForAction(context, "markAsRead");
        // Voice-call logs go to CallLogManager.updateUnreadForUser and other logs to
        // MessageManager.processServerMessageIds, both keyed by the log's uid.
        if (callLog.isVoiceCall()) {
            CallLogManager.getInstance().updateUnreadForUser(callLog.getUid());
        } else {
            MessageManager.processServerMessageIds(context, callLog.getUid());
        }
    }

    private static void deleteNotification(CallLog callLog) {
        // Exactly one tag is removed; voice calls take precedence over a failed send. Only
        // ordinary messages also mark their notifications invisible, subscribed without keeping
        // the result.
        if (callLog.isVoiceCall()) {
            BaseNotificationHandler.removeCallTag(callLog.getUid());
        } else if (callLog.isSendFailed()) {
            BaseNotificationHandler.removeFailedTag(callLog.getUid());
        } else {
            CallLogMarker.markNotificationsInvisible(callLog.getUid())
                    .subscribe();
            BaseNotificationHandler.removeMessageTag(callLog.getUid());
        }
    }

    /**
     * The action should be one of the strings dispatchAction compares against; any other value is
     * only logged as unknown.
     */
    public static Intent createIntent(Context context, CallLog callLog, String action) {
        return new Intent(context, NotificationBroadcastReceiver.class)
                .setAction(action)
                .putExtra("extra_call_log", callLog);
    }


    /**
     * Bundles context and intent so they travel through the Rx chain as one item.
     */
    private static class ReceiverArgs {
        private Context context;
        private Intent intent;

        ReceiverArgs(Context context, Intent intent) {
            this.context = context;
            this.intent = intent;
        }
    }
}
