/*
 * Shared helpers for the app's notifications. They build a styled NotificationCompat.Builder,
 * create broadcast PendingIntents and actions that route through NotificationBroadcastReceiver,
 * and run Rx pipelines that produce the sender Person and large-icon Bitmap for a CallLog.
 * Subclasses post child notifications in group "KEY_NOTIFICATION_GROUP" under a summary posted
 * with tag "GroupSummary" and id 190730. Three static tag lists, shared by every handler, record
 * which call, message and failed notifications were posted. cancelGroupSummary uses those lists,
 * or the system's active list on API 23 and later, to decide whether the summary can be removed.
 */
package com.zenrimex.cyvabex.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;
import androidx.core.graphics.drawable.IconCompat;

import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.calllog.CallLogUtils;
import com.zenrimex.cyvabex.db.ServerMember;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.cyvabex.R;
import com.cyvabex.ui.NotificationChannels;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.realm.Realm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseNotificationHandler {

    /**
     * Process-wide counter behind nextRequestCode; it starts at 0, so the first code handed out is
     * 1.
     */
    private static AtomicInteger sRequestCode = new AtomicInteger();
    /**
     * Tags (log uids) of posted call notifications; copy-on-write lists let handlers on different
     * threads read and change them without extra locking.
     */
    private static final List<String> callTagList = new CopyOnWriteArrayList<>();
    private static final List<String> failedTagList = new CopyOnWriteArrayList<>();
    private static final List<String> messageTagList = new CopyOnWriteArrayList<>();

    /**
     * Each PendingIntent gets a fresh request code. PendingIntents that differ only in extras
     * would otherwise match an existing one, and FLAG_UPDATE_CURRENT would overwrite its CallLog
     * extras.
     */
    public static int nextRequestCode() {
        return sRequestCode.incrementAndGet();
    }

    /**
     * Grouping needs API 24 or later and is turned off on MIUI; when false, postGroupSummary posts
     * nothing.
     */
    private static boolean isGroupingEnabled() {
        return AndroidVersion.isApi24OrLater() && !RomChecker.isMiui();
    }

    /**
     * Decides whether createReplyAction attaches an inline RemoteInput or falls back to a plain
     * "Message" action.
     */
    private static boolean isReplyAvailable() {
        return AndroidVersion.isApi24OrLater() && !RomChecker.isMiui();
    }

    /**
     * Prefixes the preview with the sender's name, except for log types 108, 16 and 15, which show
     * the preview alone. For example, sender "Bob" with preview "hi" gives "Bob: hi".
     */
    static String buildMessageText(Context context, Realm realm, CallLog callLog) {
        final StringBuilder text = new StringBuilder();
        // The member row is keyed by the joined log uid and sender uid; when no row exists, the
        // name stored on the log is used instead.
        ServerMember member = (ServerMember) realm.where(ServerMember.class).equalTo("id", ServerMember.joinId(callLog.getUid(), callLog.getSenderUid())).findFirst();
        String displayName = member != null ? member.getDisplayName() : callLog.getSenderName();
        if (callLog.getType() != 108
                && callLog.getType() != 16
                && callLog.getType() != 15) {
            text.append(displayName);
            text.append(": ");
        }
        text.append(CallLogUtils.getMessagePreview(context, callLog));
        return text.toString();
    }

    /**
     * The summary is built through createBuilder on channel 1 with no title or text. Because it
     * shares the group key with the children, the system nests them under it.
     */
    static void postGroupSummary(Context context) {
        if (!isGroupingEnabled()) {
            return;
        }
        final NotificationCompat.Builder receivedBuilder = createBuilder(context,
                1, null,
                null, System.currentTimeMillis())
                .setGroupSummary(true);
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.notify("GroupSummary", 190730, receivedBuilder.build());
    }

    /**
     * Removes the summary only when countActiveNotifications finds no other grouped child left. A
     * result above zero, for example one message notification still showing, keeps it.
     */
    static void cancelGroupSummary(Context context, String tag, int notificationId) {
        if (countActiveNotifications(context, tag, notificationId) > 0) {
            return;
        }
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        manager.cancel("GroupSummary", 190730);
    }

    /**
     * Picks the large icon in four ways. An empty uid gets the conference drawable, a system uid
     * gets the team drawable, and a group id gets an avatar generated from the log name. Any other
     * uid goes through the friend's avatar url.
     */
    public static Observable<Bitmap> loadAvatar(
            final Context context, final CallLog callLog) {
        // Zipping two just() sources defers the lambda until subscription, so the lookups run when
        // the returned Observable is subscribed, on the schedulers applied by compose.
        return Observable.zip(Observable.just(context), Observable.just(callLog),
                (ctx, cl) -> {
                    if (TextUtils.isEmpty(cl.getUid())) {
                        return ImageLoader2.getResizedBitmap(
                                ImageLoader.with(ctx)
                                        .asBitmap()
                                        .load(R.drawable.cyvabex_conf));
                    } else if (UserIdUtils.isSystemUid(cl.getUid())) {
                        return ImageLoader2.getResizedBitmap(
                                ImageLoader.with(ctx)
                                        .asBitmap()
                                        .load(R.drawable.cyvabex_team));
                    } else if (UserIdUtils.isGroupId(cl.getUid())) {
                        return AvatarView.createAvatarBitmap(ctx, cl.getName(), DensityUtils.dpToPx(ctx, 18.0F), Color.WHITE, DensityUtils.dpToPx(ctx, 52.0F));
                    } else {
                        try (Realm realm = RealmHelper.getRealm(ctx)) {
                            Bitmap bitmap = null;
                            // Looks up the friend row for the uid, or creates it, inside a Realm
                            // that try-with-resources closes on every return path.
                            final ServerFriend friend = BuddyRelationSync.findOrCreateFriend(
                                    realm, cl.getUid(), null, false, cl.getName(), null, null);
                            final String url = friend != null ? ImageLoader2.normalizeUrl(friend.getAvatarUrl()) : null;
                            if (TextUtils.isEmpty(url)) {
                                return AvatarView.createAvatarBitmap(ctx, cl.getName(), DensityUtils.dpToPx(ctx, 18.0F), Color.WHITE, DensityUtils.dpToPx(ctx, 52.0F));
                            }
                            // Loads the bitmap inline only when the url is in the HTTP cache. An
                            // uncached url, or a load that returns null, falls through to the
                            // prefetch and generated avatar below.
                            if (ImageLoader2.getInstance(ctx).isUrlCached(
                                    url)) {
                                bitmap = ImageLoader2.getResizedBitmap(
                                        ImageLoader.with(ctx).asBitmap().load(url));
                            }
                            if (bitmap != null) {
                                return bitmap;
                            }

                            // Load the image in the background and show a generated avatar for now
                            ImageLoader2.applyDefaultSize(
                                    ImageLoader.with(ctx).load(url))
                                    .submit();
                            return AvatarView.createAvatarBitmap(ctx, cl.getName(), DensityUtils.dpToPx(ctx, 18.0F), Color.WHITE, DensityUtils.dpToPx(ctx, 52.0F));
                        }
                    }
                }).compose(RxDisposables.<Bitmap>defaultSchedulerToMain());
    }

    /**
     * Combines the avatar from loadAvatar with a Person whose key is the uid, or the log name when
     * the uid is empty, so messages from one sender share a key.
     */
    public static Observable<androidx.core.app.Person> buildSender(Context context, CallLog callLog) {
        return loadAvatar(context, callLog).zipWith(Observable.zip(Observable.just(context), Observable.just(callLog), (ctx, cl) -> {
            androidx.core.app.Person.Builder builder = new androidx.core.app.Person.Builder()
                    .setKey(TextUtils.isEmpty(cl.getUid()) ? cl.getName() : cl.getUid());
            String name;
            // A system uid gets the localized system name; a group id or an empty uid uses the log
            // name as is.
            if (UserIdUtils.isSystemUid(cl.getUid())) {
                name = ctx.getString(R.string.im_system_display_name);
            } else if (UserIdUtils.isGroupId(cl.getUid())) {
                name = cl.getName();
            } else if (TextUtils.isEmpty(cl.getUid())) {
                name = cl.getName();
            } else {
                try (Realm realm = RealmHelper.getRealm(ctx)) {
                    boolean isStranger = ContactHelper.isStrangerContact(realm,
                            cl.getUid(), null, cl.getName(), null, null);
                    // A stranger's name is prefixed with the bracketed stranger label. For
                    // example, "Ann" becomes "[" + label + "] Ann".
                    if (isStranger) {
                        name = "[" + ctx.getString(R.string.stranger) + "] " +
                                cl.getName();
                    } else {
                        name = cl.getName();
                    }
                }
            }
            // Person needs a usable name, so an empty result becomes "Unknown" and the offending
            // log is written to the error log.
            if (TextUtils.isEmpty(name)) {
                name = "Unknown";
                Logger.error("BaseNotificationHandler", "empty name from " + cl.toString());
            }
            return builder.setName((CharSequence) name);
        }), (bitmap, builder) -> builder.setIcon(
                IconCompat.createWithBitmap(bitmap))
                .build());
    }

    /**
     * Skips a tag already present, so each uid is listed once per kind even when its notification
     * is posted again.
     */
    static void addMessageTag(String tag) {
        if (messageTagList.contains(tag)) {
            return;
        }
        messageTagList.add(tag);
    }

    static void removeMessageTag(String tag) {
        messageTagList.remove(tag);
    }

    static void addCallTag(String tag) {
        if (callTagList.contains(tag)) {
            return;
        }
        callTagList.add(tag);
    }

    static void removeCallTag(String tag) {
        callTagList.remove(tag);
    }

    static void addFailedTag(String tag) {
        if (failedTagList.contains(tag)) {
            return;
        }
        failedTagList.add(tag);
    }

    static void removeFailedTag(String tag) {
        failedTagList.remove(tag);
    }

    /**
     * Every notification built here auto-cancels on tap. On API 21 and later it also joins
     * "KEY_NOTIFICATION_GROUP", which both postGroupSummary and countActiveNotifications depend
     * on.
     */
    public static NotificationCompat.Builder createBuilder(Context context, int channel, String title, String text, long dateTime) {
        NotificationCompat.Builder builder = NotificationChannels.buildNotification(context, channel)
                .setContentTitle((CharSequence) title)
                .setContentText((CharSequence) text)
                .setColor(ThemeDrawables.getAccentColor(context))
                .setWhen(dateTime)
                .setAutoCancel(true)
                .setGroup(AndroidVersion.isApi21OrLater() ? "KEY_NOTIFICATION_GROUP" : null);
        // API 24 and later keep the accent color with the white icon. API 21 to 23 replace that
        // color with UiUtils.getNotifyColor. Older versions use the colored icon.
        if (AndroidVersion.isApi24OrLater()) {
            builder.setSmallIcon(R.drawable.ic_notify_icon_white);
        } else if (AndroidVersion.isApi21OrLater()) {
            builder.setColor(UiUtils.getNotifyColor());
            builder.setSmallIcon(R.drawable.ic_notify_icon_white);
        } else {
            builder.setSmallIcon(R.drawable.ic_notify_icon);
        }
        return builder;
    }

    /**
     * Each action below wraps a broadcast to NotificationBroadcastReceiver that carries the
     * CallLog and its own action string; icon 0 means the action shows no icon.
     */
    static NotificationCompat.Action createVideoCallAction(Context context, CallLog callLog) {
        final Intent videoCall = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_CALL_VIDEO");
        final PendingIntent videoCallIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), videoCall, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String actionTitle = context.getResources().getString(R.string.Video_call);
        return new NotificationCompat.Action.Builder(0, actionTitle, videoCallIntent).build();
    }

    static NotificationCompat.Action createVoiceCallAction(Context context, CallLog callLog) {
        final Intent call = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_CALL_AUDIO");
        final PendingIntent callIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), call, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String actionTitle = context.getResources().getString(R.string.Voice_call);
        return new NotificationCompat.Action.Builder(0, actionTitle, callIntent)
                .build();
    }

    static NotificationCompat.Action createMarkAsReadAction(Context context, CallLog callLog) {
        final Intent markRead = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_MARK_AS_READ");
        final PendingIntent readIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), markRead, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String actionTitle = context.getResources().getString(R.string.Mark_as_read);
        return new NotificationCompat.Action.Builder(0, actionTitle, readIntent)
                .build();
    }

    /**
     * The reply PendingIntent is FLAG_MUTABLE because the system must write the typed text into
     * its extras under "key_reply_result"; the other intents here are immutable.
     */
    static NotificationCompat.Action createReplyAction(Context context, CallLog callLog) {
        final Intent reply = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_REPLY");
        final PendingIntent replyPendingIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), reply, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        if (isReplyAvailable()) {
            // Setup the remote input.
            RemoteInput remoteInput = new RemoteInput.Builder("key_reply_result")
                    .setLabel(context.getResources().getString(R.string.Message))
                    .build();

            final String actionTitle = context.getResources().getString(R.string.Reply);
            return new NotificationCompat.Action.Builder(0, actionTitle, replyPendingIntent)
                    .addRemoteInput(remoteInput)
                    .build();
        } else {
            // Without inline reply, the action is titled "Message" and only delivers the
            // ACTION_REPLY broadcast, with no text attached.
            final String actionTitle = context.getResources().getString(R.string.Message);
            return new NotificationCompat.Action.Builder(0, actionTitle, replyPendingIntent)
                    .build();
        }
    }

    static PendingIntent createOpenIntent(Context context, CallLog callLog) {
        final Intent notificationIntent = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_OPEN");
        return PendingIntent.getBroadcast(
                context, nextRequestCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static PendingIntent createDeleteIntent(Context context, CallLog callLog) {
        final Intent deleteIntent = NotificationBroadcastReceiver
                .createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_DELETE_NOTIFICATION");
        return PendingIntent.getBroadcast(context,
                nextRequestCode(), deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    static NotificationCompat.Action createAnswerAction(Context context, CallLog callLog) {
        final Intent answer = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_ANSWER_CALL");
        final PendingIntent answerIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), answer, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String actionTitle = context.getString(R.string.Answer);
        return new NotificationCompat.Action.Builder(0, actionTitle, answerIntent).build();
    }

    static NotificationCompat.Action createRejectAction(Context context, CallLog callLog) {
        final Intent reject = NotificationBroadcastReceiver.createIntent(context, callLog, "com.zenrimex.cyvabex.ACTION_REJECT_CALL");
        final PendingIntent rejectIntent = PendingIntent
                .getBroadcast(context, nextRequestCode(), reject, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        final String actionTitle = context.getString(R.string.Decline);
        return new NotificationCompat.Action.Builder(0, actionTitle, rejectIntent).build();
    }

    /**
     * Counts grouped children other than the one being cancelled. The fallback is the tag lists,
     * minus one when the given tag is listed for the matching call or message id.
     */
    private static int countActiveNotifications(Context context, String tag, int notificationId) {
        int count = callTagList.size() + messageTagList.size() + failedTagList.size();
        final boolean hasTag = !TextUtils.isEmpty(tag);
        if (hasTag) {
            if (notificationId == 190732 && callTagList.contains(tag)) {
                count--;
            } else if (notificationId == 190731 && messageTagList.contains(tag)) {
                count--;
            }
        }
        // On API 23 and later, the system's active list replaces the tag count. Every entry starts
        // at one and is subtracted unless it is a grouped 190732, 190731 or 190737 that is not the
        // given id and tag. For example, summary, call "a" and message "b" with tag "a" and id
        // 190732 give 3 - 1 - 1 = 1.
        if (AndroidVersion.isApi23OrLater()) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = null;
            try {
                notifications = manager.getActiveNotifications();
            } catch (Exception e) {
                Logger.errorWithException("BaseNotificationHandler", "getActiveNotifications fail", e);
            }
            // If reading the active list fails or returns null, the tag-list count stands.
            if (notifications == null) {
                return count;
            } else {
                count = notifications.length;
            }
            for (StatusBarNotification notification : notifications) {
                if (!"KEY_NOTIFICATION_GROUP".equals(notification.getNotification().getGroup())) {
                    count--;
                } else if (notification.getId() == 190732
                        || notification.getId() == 190731
                        || notification.getId() == 190737) {
                    if (hasTag && notification.getId() == notificationId
                            && tag.equals(notification.getTag())) {
                        count--;
                    }
                } else {
                    count--;
                }
            }
        }
        return count;
    }

    /**
     * Carries the log and the alert-once flag as one item through the zip in the subclass
     * pipelines.
     */
    static class NotificationTarget {
        CallLog callLog;
        boolean onlyAlertOnce;

        NotificationTarget(CallLog callLog, boolean onlyAlertOnce) {
            this.callLog = callLog;
            this.onlyAlertOnce = onlyAlertOnce;
        }
    }

    /**
     * Cancels each active notification whose id lies outside 190726 to 190774. For example, the
     * summary 190730 stays, while id 1 is cancelled.
     */
    public static void cancelUnmanagedNotifications(Context context) {
        if (AndroidVersion.isApi23OrLater()) {
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification[] notifications = null;
            try {
                notifications = manager.getActiveNotifications();
            } catch (Exception e) {
                Logger.errorWithException("BaseNotificationHandler", "getActiveNotifications fail", e);
            }
            if (notifications == null) {
                return;
            }
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() > 190725 &&
                        notification.getId() < 190775) {
                    continue;
                }
                manager.cancel(notification.getTag(), notification.getId());
            }
        }
    }

    /**
     * The tag lists are cleared before cancelling, so they are empty even if cancelAll throws
     * SecurityException, which is only reported with device info.
     */
    public static void cancelAll(Context context) {
        messageTagList.clear();
        callTagList.clear();
        failedTagList.clear();
        try {
            NotificationManagerCompat.from(context).cancelAll();
        } catch (SecurityException e) {
            Logger.reportNonFatal("Cancel all notification fail, " +
                    UiUtils.getDeviceInfo(context));
        }
    }
}
