/*
 * Decides whether an incoming call or conference-invite push should produce a notification, starts
 * the matching foreground service, and builds the notification that service shows. Pushes are
 * recorded as CallLog entries in two pending lists, type 0 for calls and 15 for conference
 * invites; notifyCall and notifyConf reuse an entry with the same uid and serverCallId, and
 * shouldShow refuses a push already pending. clearCallNotification and clearConfNotification stop
 * the service and empty the list. buildNotification is called back by BasePushNotificationService
 * and combines text, a tap intent and an avatar.
 */
package com.zenrimex.cyvabex.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogHelper;
import com.zenrimex.cyvabex.notification.BaseNotificationHandler;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.realm.Realm;

import java.util.List;

public class PushNotificationManager {

    private static class NotificationManagerHolder {
        private static final PushNotificationManager INSTANCE = new PushNotificationManager();
    }

    /**
     * Holds CallLogs for pushes recorded since the last clear; entries are matched on uid plus
     * serverCallId.
     */
    private List<CallLog> pendingCallLogs = Lists.newArrayList();
    private List<CallLog> pendingConfLogs = Lists.newArrayList();

    private PushNotificationManager() {
    }

    public void notifyCall(
            Context context, String uid, String serverCallId,
            String name, String from) {
        // A repeated push for the same call returns the already pending CallLog, so the service
        // receives the same object again instead of a second entry being added.
        CallLog callLog = getOrCreateCallLog(uid, serverCallId, name);
        BasePushNotificationService.start(
                context, CallPushNotificationService.class, callLog, from,
                "callNotification");
    }

    public void notifyConf(
            Context context, String uid, String serverCallId,
            String name, String senderName, String from) {
        CallLog callLog = getOrCreateConfLog(uid, serverCallId, name, senderName);
        BasePushNotificationService.start(
                context, ConfPushNotificationService.class, callLog, from,
                "ConfPushNotificationService");
    }

    public void clearCallNotification() {
        clearNotifications(0);
    }

    public void clearConfNotification() {
        clearNotifications(15);
    }

    public boolean shouldShowCall(String uid, String serverCallId, String name) {
        return shouldShow(0, uid, serverCallId, name);
    }

    public boolean shouldShowConf(String uid, String serverCallId) {
        return shouldShow(15, uid, serverCallId, null);
    }

    /**
     * type selects the checks: 0 takes the call path, any other value takes the conference path.
     */
    private boolean shouldShow(int type, String uid, String serverCallId, String name) {
        boolean shouldShow;
        boolean isForeground = App.isAppVisible();
        boolean isStranger = false;
        boolean hasLog = false;
        // While the app is visible no push notification is shown for either type.
        if (isForeground) {
            shouldShow = false;
        } else {
            if (type == 0) {
                // Realm is opened only for the call checks and closed in finally even if a lookup
                // throws.
                Realm realm = RealmHelper.getRealm();
                try {
                    hasLog = CallLogHelper.existsServerCall(realm, serverCallId);
                    isStranger = ContactHelper.isVisibleContact(realm, uid, null, name, null, null, uid);
                } finally {
                    if (realm != null) {
                        realm.close();
                    }
                }
                // Example: app in background, no stored log for serverCallId, isVisibleContact
                // false and nothing pending gives true; any one of these failing gives false.
                shouldShow = !hasLog && !isStranger
                        && findCallLog(uid, serverCallId) == null;
            } else {
                // Conference invites skip the database and only check the pending list.
                shouldShow = findConfLog(uid, serverCallId) == null;
            }
        }
        // Only suppressed call pushes are logged, together with each flag that took part in the
        // decision.
        if (!shouldShow && type == 0) {
            Logger.info("callNotification",
                    "push notification not shown, isForeground:" + isForeground + ", hasLog:" + hasLog + ", isBlock:" + isStranger);
        }
        return shouldShow;
    }

    Observable<Notification> buildNotification(Context context, CallLog callLog) {
        // Conference invites show the conference name with an invite line naming the sender; calls
        // show the caller name, tagged when the stranger lookup says so, with the incoming-call
        // text.
        boolean isConf = callLog.isConfInvite();
        String msg;
        String strOut;
        if (isConf) {
            msg = callLog.getName();
            strOut = context.getString(R.string.conf_invite, callLog.getSenderName());
        } else {
            StringBuilder msgBuilder = new StringBuilder();
            msgBuilder.append(callLog.getName());
            Realm realm = RealmHelper.getRealm();
            try {
                boolean isStranger =
                        ContactHelper.isStrangerContact(realm, callLog.getUid(), null, callLog.getName(), null, null);
                if (isStranger) {
                    // For a stranger the title becomes the name followed by the bracketed stranger
                    // label and a trailing space.
                    msgBuilder.append("[")
                            .append(context.getString(R.string.stranger))
                            .append("] ");
                }
            } finally {
                if (realm != null) {
                    realm.close();
                }
            }

            msg = msgBuilder.toString();
            strOut = context.getString(R.string.Incoming);
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity on the calls tab, with from_tag set to
        // PushNotificationManager.
        intent.putExtra("tab_index", MainActivity.TAB_CALLS);
        intent.putExtra("from_tag", "PushNotificationManager");
        // Request code 0 is shared by call and conference notifications, so FLAG_UPDATE_CURRENT
        // rewrites the extras of one PendingIntent; FLAG_IMMUTABLE supplies the mutability flag
        // Android 12 and later require.
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = BaseNotificationHandler.createBuilder(context, 0, msg, strOut, System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setCategory("call")
                .setGroup(null);
        // zipWith pairs one emission from each source, so the notification is emitted only after
        // loadAvatar emits; if that source completes empty, nothing is emitted and no notification
        // is built.
        return Observable.just(builder)
                .zipWith(BaseNotificationHandler.loadAvatar(App.getInstanceFrom(context), callLog),
                        NotificationCompat.Builder::setLargeIcon)
                .zipWith(Observable.just(callLog), PushNotificationManager::finishNotification);
    }

    private static Notification finishNotification(NotificationCompat.Builder builder, CallLog callLog) throws Exception {
        // Group ids drop the large icon that loadAvatar set before the notification is built.
        if (UserIdUtils.isGroupId(callLog.getUid())) builder.setLargeIcon((Bitmap) null);
        return builder.build();
    }

    /**
     * Fixed-text notification with the app name and slogan, not tied to any CallLog.
     */
    static Notification buildSloganNotification(Context context) {
        return BaseNotificationHandler.createBuilder(context, 0,
                        "Cyvabex",
                        context.getString(R.string.slogan),
                        System.currentTimeMillis())
                .setCategory("call")
                .setGroup(null)
                .build();
    }

    private void clearNotifications(int type) {
        if (type == 0) {
            BasePushNotificationService.stopServiceNamed(
                    "CallPushNotificationService",
                    "callNotification");
        } else {
            BasePushNotificationService.stopServiceNamed(
                    "ConfPushNotificationService",
                    "ConfPushNotificationService");
        }
        // Emptying the pending list after stopping the service lets a later push for the same call
        // pass shouldShow again.
        clearPending(type);
    }

    private void clearPending(int type) {
        switch (type) {
            case 0:
                if (!pendingCallLogs.isEmpty()) {
                    pendingCallLogs.clear();
                }
                break;
            case 15:
                if (!pendingConfLogs.isEmpty()) {
                    pendingConfLogs.clear();
                }
                break;
            default:
                break;
        }
    }

    private CallLog getOrCreateCallLog(String uid, String serverCallId, String name) {
        CallLog callLog = findCallLog(uid, serverCallId);
        if (callLog == null) {
            callLog = new CallLog();
            callLog.withType(0);
            callLog.updateUid(uid);
            callLog.updateServerCallId(serverCallId);
            callLog.updateName(name);
            // Only new entries are recorded, so the list holds at most one CallLog per uid and
            // serverCallId pair.
            pendingCallLogs.add(callLog);
        }
        return callLog;
    }

    private CallLog getOrCreateConfLog(
            String uid, String serverCallId, String name, String senderName) {
        CallLog callLog = findConfLog(uid, serverCallId);
        if (callLog == null) {
            callLog = new CallLog();
            callLog.withType(15);
            callLog.updateUid(uid);
            callLog.updateServerCallId(serverCallId);
            callLog.updateName(name);
            callLog.updateSenderName(senderName);
            pendingConfLogs.add(callLog);
        }
        return callLog;
    }

    private CallLog findCallLog(String uid, String serverCallId) {
        for (CallLog p : pendingCallLogs) {
            // TextUtils.equals treats two nulls as equal, so a push without uid or serverCallId
            // matches an earlier one that also lacked it.
            if (TextUtils.equals(uid, p.getUid()) && TextUtils.equals(serverCallId, p.getServerCallId())) {
                return p;
            }
        }
        return null;
    }

    private CallLog findConfLog(String uid, String serverCallId) {
        for (CallLog p : pendingConfLogs) {
            if (TextUtils.equals(uid, p.getUid()) && TextUtils.equals(serverCallId, p.getServerCallId())) {
                return p;
            }
        }
        return null;
    }

    public static PushNotificationManager getInstance() {
        return NotificationManagerHolder.INSTANCE;
    }
}
