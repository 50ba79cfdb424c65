/*
 * Turns a stored ringtone setting into something playable and plays it. A setting is one of three
 * things: a relative key matched case-insensitively against the IM or call key arrays, the literal
 * "system_ringtone_none", or an absolute file or content URI. The static helpers read and write
 * the setting through ProfileManager, check it, and map it to a file name, raw resource id,
 * android.resource URI, display title or numeric category. Each instance owns at most one
 * MediaPlayer and one Vibrator. startRinging and play create or reuse them, and release, directly
 * or via the shared main-looper handler, stops and drops both.
 */
package com.cyvabex.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.bean.PreferenceRingtoneInfo;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.settings.Ringtone2;
import com.zenrimex.cyvabex.settings.RingtonesActivity;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.UUID;

public class RingtonePlayer {

    /**
     * Shared by all players and bound to the main looper; messages use what 0 with the player as
     * obj, so release can cancel just this instance's pending auto-stop.
     */
    private static final Handler HANDLER = new RingtoneHandler(Looper.getMainLooper());
    /**
     * Used with repeat index 0, so the vibrator waits 1000 ms, vibrates 1000 ms and loops until
     * cancel.
     */
    private static final long[] VIBRATE_PATTERN = {1000, 1000};

    private Vibrator vibrator;
    private MediaPlayer mediaPlayer;

    /**
     * Maps a relative key to the file name at the same index of the matching files array,
     * searching from the last index so a duplicated key resolves to its later entry; absolute URIs
     * and unmatched keys come back unchanged, which is how "system_ringtone_none" can reach
     * callers intact.
     */
    private static String toRingtoneFile(Context context, int type, String setting) {
        String ringtoneFile = setting;
        if (Uri.parse(setting).isRelative()) {
            String[] keys;
            String[] values;
            if (type == RingtonesActivity.TYPE_IM) {
                keys = context.getResources().getStringArray(R.array.im_ringtone_keys);
                values = context.getResources().getStringArray(R.array.im_ringtone_files);
            } else {
                keys = context.getResources().getStringArray(R.array.call_ringtone_keys);
                values = context.getResources().getStringArray(R.array.call_ringtone_files);
            }
            for (int i = keys.length - 1; i >= 0; i--) {
                if (setting.equalsIgnoreCase(keys[i])) {
                    ringtoneFile = values[i];
                    break;
                }
            }
        }
        return ringtoneFile;
    }

    static Uri toRingtoneUri(Context context, int type, String setting) {
        Uri ringtoneUri = Uri.parse(setting);
        if (ringtoneUri.isRelative()) {
            ringtoneUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + getRawResourceId(context, type, setting));
        }
        return ringtoneUri;
    }

    /**
     * Type -1 searches the IM keys first and then the call keys, so a key present in both resolves
     * to the IM resource; the key arrays must stay index-aligned with the raw-name arrays, and -1
     * means no key matched.
     */
    private static int getRawResourceId(Context context, int type, String ringtoneSetting) {
        if (type == RingtonesActivity.TYPE_IM || type == -1) {
            int[] ringtoneIds = getImRingtoneIds(context);
            String[] keys = context.getResources().getStringArray(R.array.im_ringtone_keys);
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equalsIgnoreCase(ringtoneSetting)) {
                    return ringtoneIds[i];
                }
            }
        }

        if (type == RingtonesActivity.TYPE_CALL || type == -1) {
            String[] keys;
            int[] ringtoneIds = getCallRingtoneIds(context);
            keys = context.getResources().getStringArray(R.array.call_ringtone_keys);
            for (int i = 0; i < keys.length; i++) {
                if (keys[i].equalsIgnoreCase(ringtoneSetting)) {
                    return ringtoneIds[i];
                }
            }
        }
        return -1;
    }

    /**
     * Resolves each name in call_ringtone_raw_names to a raw resource id at the same index; a name
     * with no matching resource gives 0 from getIdentifier.
     */
    private static int[] getCallRingtoneIds(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        String[] key = res.getStringArray(R.array.call_ringtone_raw_names);
        int[] ids = new int[key.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = res.getIdentifier(key[i], "raw", packageName);
        }
        return ids;
    }

    /**
     * Same lookup as the call variant, over im_ringtone_raw_names.
     */
    private static int[] getImRingtoneIds(Context context) {
        Resources res = context.getResources();
        String packageName = context.getPackageName();
        String[] key = res.getStringArray(R.array.im_ringtone_raw_names);
        int[] ids = new int[key.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = res.getIdentifier(key[i], "raw", packageName);
        }
        return ids;
    }

    /**
     * Falls back to the type's default key when the stored setting fails isRingtoneValid or
     * PremiumGuard rejects it, then maps keys to file names; absolute URIs pass through as URI
     * strings.
     */
    public static String getRingtone(Context context, int type) {
        String setting = getRingtoneSetting(context, type);
        if (!isRingtoneValid(context, setting) || !PremiumGuard.canUseSetting(context, Ringtone2.fromKey(setting))) {
            if (type == RingtonesActivity.TYPE_IM) {
                setting = context.getString(R.string.Ringtone_key_Im_Default);
            } else {
                setting = context.getString(R.string.Ringtone_key_Call_Default);
            }
        }
        return toRingtoneFile(context, type, setting);
    }

    /**
     * Only the IM path also persists to AppPrefs and updates the notification channel; every other
     * type is stored as the video ringtone.
     */
    public static void setRingtone(Context context, int type, String ringtoneSetting) {
        if (type == RingtonesActivity.TYPE_IM) {
            ProfileManager.getInstance(context).setRingtoneIM(ringtoneSetting);
            saveRingtone(context, ringtoneSetting);
        } else {
            ProfileManager.getInstance(context).setRingtoneVideo(ringtoneSetting);
        }
    }

    /**
     * A fresh random UUID is generated on every save, so saving the same setting twice still
     * produces a different stored ringtone info.
     */
    public static void saveRingtone(Context context, String ringtoneSetting) {
        String ringtoneId = UUID.randomUUID().toString();
        PreferenceRingtoneInfo ringtoneInfo = new PreferenceRingtoneInfo(ringtoneSetting, ringtoneId);
        String json = GsonUtils.toJson(ringtoneInfo);
        AppPrefs.setImRingtone(context, json);
        NotificationChannels.updateChannel(context, ringtoneInfo);
    }

    /**
     * A relative key is valid if it appears in either the IM or the call key list, whatever the
     * type. A file URI is valid only if the file exists, and any other absolute URI must return at
     * least one row for an _ID query; a null cursor or any query exception counts as invalid.
     */
    public static boolean isRingtoneValid(Context context, String ringtoneSetting) {
        if (TextUtils.isEmpty(ringtoneSetting)) {
            return false;
        }

        if ("system_ringtone_none".equals(ringtoneSetting)) {
            return true;
        }

        Uri uri = Uri.parse(ringtoneSetting);
        if (uri.isRelative()) {
            String[] items;
            items = context.getResources().getStringArray(
                    R.array.im_ringtone_keys);
            for (int i = items.length - 1; i >= 0; i--) {
                if (ringtoneSetting.equalsIgnoreCase(items[i])) {
                    return true;
                }
            }
            items = context.getResources().getStringArray(
                    R.array.call_ringtone_keys);

            for (int i = items.length - 1; i >= 0; i--) {
                if (ringtoneSetting.equalsIgnoreCase(items[i])) {
                    return true;
                }
            }
        } else {
            if ("file".equals(uri.getScheme())) {
                return new File(URI.create(ringtoneSetting)).exists();
            }

            try {
                Cursor c = context.getContentResolver().query(uri, new String[] {
                        BaseColumns._ID
                }, null, null, null);

                if (c != null) {
                    try {
                        if (c.getCount() > 0) {
                            return true;
                        }
                    } finally {
                        if (c != null)
                            c.close();
                    }
                }
            } catch (Exception e) {
                // Ignore
            }
        }
        return false;
    }

    /**
     * Any type other than TYPE_IM reads the video ringtone.
     */
    public static String getRingtoneSetting(Context context, int type) {
        if (type == RingtonesActivity.TYPE_IM) {
            return ProfileManager.getInstance(context).getRingtoneIM();
        } else {
            return ProfileManager.getInstance(context).getRingtoneVideo();
        }
    }

    /**
     * Keys map to the title at the matching index of the type's titles array. Internal media-store
     * URIs are titled via RingtoneManager, and other URIs via the first DISPLAY_NAME row. When
     * none of these yields a title, the URI's last path segment is returned; empty or null
     * settings return an empty string.
     */
    public static String getRingtoneTitle(Context context, int type) {
        String Setting = getRingtoneSetting(context, type);

        if ("system_ringtone_none".equals(Setting)) {
            return context.getString(R.string.None);
        }

        if (!TextUtils.isEmpty(Setting)) {
            Uri uri = Uri.parse(Setting);
            if (uri.isRelative()) {
                String[] names;
                String[] keys;
                if (type == RingtonesActivity.TYPE_IM) {
                    keys = context.getResources().getStringArray(
                            R.array.im_ringtone_keys);
                    names = context.getResources().getStringArray(
                            R.array.im_ringtone_titles);
                } else {
                    keys = context.getResources().getStringArray(
                            R.array.call_ringtone_keys);
                    names = context.getResources().getStringArray(
                            R.array.call_ringtone_titles);
                }
                for (int i = keys.length - 1; i >= 0; i--) {
                    if (Setting.equalsIgnoreCase(keys[i])) {
                        return names[i];
                    }
                }
            } else if (Setting.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())) {
                // Ringtone from the internal media store
                Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
                if (ringtone != null) {
                    return ringtone.getTitle(context);
                }
            } else {
                try {
                    Cursor c = context.getContentResolver().query(uri, new String[] {
                            MediaStore.Audio.Media.DISPLAY_NAME
                    }, null, null, null);
                    if (c != null) {
                        try {
                            if (c.moveToFirst())
                                return c.getString(0);
                        } finally {
                            if (c != null)
                                c.close();
                        }
                    }
                } catch (Exception e) {
                    // Ignore
                }
            }
            // Reached for unmatched keys, a null Ringtone, an empty cursor or a failed query.
            return uri.getLastPathSegment();
        }
        return "";
    }

    public RingtonePlayer() {
    }

    /**
     * Requests transient focus on the ring stream before checking ringer mode, so focus is
     * requested even in silent mode. Vibrate mode only vibrates, and normal mode may vibrate and
     * also loops the call ringtone on the ring stream until stopRinging or release.
     */
    public void startRinging(Context ctx) {
        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        int ringMode = audioManager.getRingerMode();
        AssetFileDescriptor afd = null;
        audioManager.requestAudioFocus(null, AudioManager.STREAM_RING,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        switch (ringMode) {
            case AudioManager.RINGER_MODE_SILENT:
                Logger.info("MtcRing", "ring silent");
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                Logger.info("MtcRing", "ring vibrate");
                if (vibrator == null) {
                    vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
                }
                vibrator.vibrate(VIBRATE_PATTERN, 0);
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                boolean vibrateWhenRinging = false;

                try {
                    vibrateWhenRinging = Settings.System.getInt(
                            ctx.getContentResolver(),
                            Settings.System.VIBRATE_WHEN_RINGING) == 1;
                } catch (Settings.SettingNotFoundException ex) {
                    Logger.errorWithException("MtcRing", "VIBRATE_WHEN_RINGING not found", ex);
                }

                // The non-short-circuit | means shouldVibrate is always evaluated, and either
                // source being true starts vibration.
                if (vibrateWhenRinging | audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)) {
                    Logger.info("MtcRing", "ring normal, vibrate on");
                    if (vibrator == null) {
                        vibrator = (Vibrator)ctx.getSystemService(Context.VIBRATOR_SERVICE);
                    }
                    vibrator.vibrate(VIBRATE_PATTERN, 0);
                } else {
                    Logger.info("MtcRing", "ring normal, vibrate off");
                }
                try {
                    // A failure to switch the audio mode is ignored so the ringtone still starts.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } catch (Exception e) {
                    // Ignore
                }

                // A reused player is stopped if playing and reset to idle, because setDataSource
                // is only accepted in the idle state.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        Logger.info("MtcRing", "mediaPlayer ring stop");
                    }
                    mediaPlayer.reset();
                }

                mediaPlayer.setLooping(true);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);

                try {
                    // getRingtone has already replaced an invalid or disallowed setting with the
                    // call default.
                    String ringtoneSetting = getRingtone(ctx, RingtonesActivity.TYPE_CALL);
                    if (!"system_ringtone_none".equals(ringtoneSetting)) {
                        Uri uri = Uri.parse(ringtoneSetting);

                        if (uri.isRelative()) {
                            // The raw resource name is the file name without its last extension,
                            // e.g. "ring.mp3" becomes "ring".
                            String resourceName = ringtoneSetting.substring(0,
                                    ringtoneSetting.lastIndexOf("."));
                            Resources res = ctx.getResources();
                            int id = res.getIdentifier(resourceName, "raw", ctx.getPackageName());
                            afd = res.openRawResourceFd(id);
                            mediaPlayer.setDataSource(
                                    afd.getFileDescriptor(),
                                    afd.getStartOffset(), afd.getLength());
                            // Closed and nulled right after setDataSource so the cleanup block
                            // below only closes a descriptor left open by an exception.
                            afd.close();
                            afd = null;
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        } else {
                            mediaPlayer.setDataSource(ctx, Uri.parse(ringtoneSetting));
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    }
                    // Logged for "system_ringtone_none" as well, even though nothing is played.
                    Logger.info("MtcRing", "mediaPlayer ring start:" + ringtoneSetting);
                } catch (Exception e) {
                    Logger.errorWithException("MtcRing", "ring fail", e);
                }
                if (afd != null) {
                    try {
                        afd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                Logger.info("MtcRing", "ring unknown:" + ringMode);
        }
    }

    /**
     * Abandons the focus that startRinging or play requested, then releases the player and
     * vibrator with logging.
     */
    public void stopRinging(Context ctx) {
        Logger.info("MtcRing", "stop");
        AudioManager audioManager = (AudioManager) ctx
                .getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(null);
        release(true);
    }

    /**
     * A positive duration schedules an automatic release after that many milliseconds. It is
     * scheduled before playback starts, so it fires even if playback fails or the setting is
     * "system_ringtone_none".
     */
    public void play(Context ctx, String setting, boolean looping, long duration, int stream) {
        if (duration > 0) {
            HANDLER.sendMessageDelayed(HANDLER.obtainMessage(0, this), duration);
        }

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
        }

        mediaPlayer.setLooping(looping);
        mediaPlayer.setAudioStreamType(stream);

        AudioManager audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        AssetFileDescriptor afd = null;
        audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        try {
            Uri uri = Uri.parse(setting);
            // Checked only after the player has been reset and focus requested, so a "none"
            // setting leaves an idle player and held focus until release.
            if ("system_ringtone_none".equals(setting)) {
                return;
            }
            if (uri.isRelative()) {
                // Type -1 lets a key from either the IM or the call list play here.
                int id = getRawResourceId(ctx, -1, setting);
                afd = ctx.getResources().openRawResourceFd(id);
                mediaPlayer.setDataSource(
                        afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                afd.close();
                afd = null;
                mediaPlayer.prepare();
                mediaPlayer.start();
            } else {
                mediaPlayer.setDataSource(ctx, Uri.parse(setting));
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (Exception e) {
            Logger.errorWithException("MtcRing", "play fail", e);
        }
        if (afd != null) {
            try {
                afd.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also cancels any pending auto-stop for this player. Once the fields are nulled, a second
     * call only removes handler messages.
     */
    public void release(boolean logging) {
        HANDLER.removeMessages(0, this);

        if (mediaPlayer != null) {
            if (logging)
                Logger.info("MtcRing", "mediaPlayer ring stop:" + mediaPlayer.toString());
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    /**
     * False once release has dropped the player.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Runs on the main looper and releases the player carried in the message, without the stop
     * log.
     */
    private static class RingtoneHandler extends Handler {

        RingtoneHandler(Looper l) {
            super(l);
        }


        @Override
        public void handleMessage(Message msg) {
            RingtonePlayer player = (RingtonePlayer)msg.obj;
            player.release(false);
        }
    }

    /**
     * Returns 0 for an empty setting or any relative key, and 1 for "system_ringtone_none", an
     * internal media-store URI, or the system default URI (notification for IM, ringtone
     * otherwise). Any other absolute URI returns 2. For example, a setting beginning with the
     * internal audio content URI returns 1.
     */
    public static int getRingtoneType(Context context, int type) {
        String setting = getRingtoneSetting(context, type);
        if (TextUtils.isEmpty(setting)) {
            return 0;
        }

        if ("system_ringtone_none".equals(setting)) {
            return 1;
        }

        Uri uri = Uri.parse(setting);
        if (!uri.isRelative()) {
            String defaultRingtone = (type == RingtonesActivity.TYPE_IM ? Settings.System.DEFAULT_NOTIFICATION_URI : Settings.System.DEFAULT_RINGTONE_URI).toString();
            if (setting.startsWith(MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString())
                    || defaultRingtone.equals(setting)) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

}
