/*
 * Maintains Android notification channels for messages, incoming calls and silent notifications,
 * and builds notifications that target them. The message channel id and ringtone URI are static
 * volatile state. loadRingtoneSettings, called from createChannels, fills them from stored
 * preferences, and updateChannel replaces them. buildNotification reads that state, so
 * createChannels must run first, otherwise message notifications get a null channel id. On API 26
 * and later, createChannels also deletes every channel except the three current ids.
 */
package com.cyvabex.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.PreferenceRingtoneInfo;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.R;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class NotificationChannels {
    /**
     * Changes whenever the ringtone changes, because an Android channel's sound is fixed once the
     * channel exists, so a new sound needs a new channel id.
     */
    private static volatile String channelId;
    private static volatile Uri ringtoneUri;

    private static String getChannelId() {
        return channelId;
    }

    private static int getDefaultImportance() {
        return NotificationCompat.PRIORITY_HIGH;
    }

    private static int getDefaultPriority() {
        return NotificationCompat.PRIORITY_MIN;
    }

    private static String getSilentChannelId() {
        return "com.zenrimex.cyvabex.silent.v7";
    }

    private static int getSilentImportance() {
        return NotificationManager.IMPORTANCE_NONE;
    }

    private static int getSilentPriority() {
        return Notification.PRIORITY_DEFAULT;
    }

    private static String getCallChannelId() {
        return "com.zenrimex.cyvabex.call";
    }

    private static int getCallImportance() {
        return NotificationCompat.PRIORITY_MAX;
    }

    private static int getCallPriority() {
        return NotificationCompat.PRIORITY_MIN;
    }

    /**
     * Uses the stored channel id and ringtone key only when the ringtone is valid and the user may
     * use it. If not, and a channel id was stored, it switches to the default ringtone under a
     * fresh random id and saves that choice back.
     */
    private static void loadRingtoneSettings(Context context) {
        String imRingtoneUridKey = null;
        String ringtoneUriKey = AppPrefs.getImRingtone(context);
        PreferenceRingtoneInfo info = GsonUtils.fromJson(ringtoneUriKey, PreferenceRingtoneInfo.class);
        if (info != null) {
            if (RingtonePlayer.isRingtoneValid(context, info.getUriOrKey()) && PremiumGuard.canUseSetting(context,
                    Ringtone2.fromKey(info.getUriOrKey()))) {
                channelId = info.getChannelId();
                imRingtoneUridKey = info.getUriOrKey();
            } else if (!TextUtils.isEmpty(info.getChannelId())) {
                // A new id makes createChannels register a fresh channel with the default sound
                // instead of reusing the id of a channel created with the old sound.
                channelId = UUID.randomUUID().toString();
                imRingtoneUridKey = context.getString(R.string.Ringtone_key_Im_Default);
                info.setChannelId(channelId);
                info.setUriOrKey(imRingtoneUridKey);
                AppPrefs.setImRingtone(context, GsonUtils.toJson(info));
            }
        }
        // Also reached when nothing was stored or the stored channel id is empty. A value set by
        // an earlier call is kept as it is.
        if (channelId == null) {
            channelId = "com.zenrimex.cyvabex.default.v5";
        }
        if (imRingtoneUridKey == null) {
            imRingtoneUridKey = context.getString(R.string.Ringtone_key_Im_Default);
        }
        // The URI is resolved from the key on every path, so buildNotification always has a sound
        // on pre-26 devices.
        ringtoneUri = RingtonePlayer.toRingtoneUri(context, RingtonesActivity.TYPE_IM, imRingtoneUridKey);
    }

    /**
     * Updates the static state before the API check, so pre-26 builders pick up the new sound at
     * once. On API 26 and later it registers the new channel and then deletes the previous one.
     */
    static void updateChannel(Context context, PreferenceRingtoneInfo info) {
        ringtoneUri = RingtonePlayer.toRingtoneUri(context, RingtonesActivity.TYPE_IM, info.getUriOrKey());
        String prevChannelId = channelId;
        channelId = info.getChannelId();
        if (!AndroidVersion.isApi26OrLater()) {
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationChannel channel = new NotificationChannel(info.getChannelId(),
                context.getString(R.string.Messages), NotificationManager.IMPORTANCE_HIGH);

        channel.setShowBadge(true);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setSound(ringtoneUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        mNotificationManager.createNotificationChannel(channel);
        mNotificationManager.deleteNotificationChannel(prevChannelId);
    }


    public static void createChannels(Context context) {
        // Load ringtone settings
        loadRingtoneSettings(context);

        // Below API 26 there are no channels, and only the loaded settings are used.
        if (!AndroidVersion.isApi26OrLater()) {
            return;
        }
        NotificationManager mNotificationManager =
                (NotificationManager) Objects.requireNonNull(context.getSystemService(Context.NOTIFICATION_SERVICE));
        NotificationChannel channel = new NotificationChannel(getChannelId(),
                context.getString(R.string.Messages), NotificationManager.IMPORTANCE_HIGH);

        channel.setShowBadge(true);
        channel.enableLights(true);
        channel.enableVibration(true);
        channel.setSound(ringtoneUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        mNotificationManager.createNotificationChannel(channel);

        // 来电通道
        NotificationChannel notificationChannel = new NotificationChannel(getCallChannelId(),
                context.getString(R.string.Incoming_calls), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setShowBadge(true);
        notificationChannel.enableLights(true);
        notificationChannel.enableVibration(true);
        notificationChannel.setSound(null, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        mNotificationManager.createNotificationChannel(notificationChannel);

        NotificationChannel silentChannel = new NotificationChannel(getSilentChannelId(),
                "Silent", NotificationManager.IMPORTANCE_DEFAULT);

        silentChannel.setShowBadge(false);
        silentChannel.enableLights(false);
        silentChannel.enableVibration(false);
        silentChannel.setSound(null, null);
        silentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        mNotificationManager.createNotificationChannel(silentChannel);

        // Delete not in use channels
        List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
        // Removes channels left from earlier message-channel ids or older versions of the fixed
        // ids. A channel with an empty id is deleted too.
        for (NotificationChannel aChannel : channels) {
            String id = aChannel.getId();
            if (!TextUtils.isEmpty(id)
                    && (getChannelId().equals(id) ||
                    getCallChannelId().equals(id) ||
                    getSilentChannelId().equals(id))
            ) {
                continue;
            }
            mNotificationManager.deleteNotificationChannel(id);
        }

    }

    /**
     * A priorityType of 0 selects the message channel, 1 the silent channel, and any other value
     * the call channel. The builder sets a sound only for message notifications below API 26,
     * because from API 26 the sound comes from the channel.
     */
    public static NotificationCompat.Builder buildNotification(Context context, int priorityType) {
        return new NotificationCompat.Builder(context, priorityType == 0
                ? NotificationChannels.getChannelId() : priorityType == 1
                ? getSilentChannelId() : getCallChannelId())
                .setPriority(priorityType == 0 ? getDefaultImportance() : priorityType == 1 ?
                        NotificationChannels.getSilentImportance() : NotificationChannels.getCallImportance())
                .setDefaults(priorityType == 0 ? getDefaultPriority() : priorityType == 1
                        ? getSilentPriority() : getCallPriority())
                .setSound(priorityType != 0 || AndroidVersion.isApi26OrLater() ? null : ringtoneUri, AudioManager.STREAM_NOTIFICATION);
    }
}
