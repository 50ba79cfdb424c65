/*
 * Sorts call stream messages by key and value into doodle, game and image-share traffic. It maps
 * game messages to a game key and sends sync start or stop messages through the media engine. The
 * sync keys "sync_start_key" and "sync_stop_key" are shared between the senders and the checks.
 */
package com.zenrimex.cyvabex.call.sync;

import android.text.TextUtils;

import com.zenrimex.cyvabex.call.game.avatar.GameFactory;
import com.zenrimex.cyvabex.doodle.DoodleRecorder;
import com.cyvabex.cloud.lemon.MtcCall;

public class CallSyncMessages {
    public static boolean isDoodleMessage(String key, String value) {
        // Matches any doodle type, the doodle state key, or a sync start or stop carrying
        // "sync_doodle".
        return DoodleRecorder.isDoodleType(key)
                || TextUtils.equals("doodle_state", key)
                || (isSyncStart(key) && TextUtils.equals("sync_doodle", value))
                || (isSyncStop(key) && TextUtils.equals("sync_doodle", value));
    }

    public static boolean isGameMessage(String key, String value) {
        // Covers invitations, sync starts of any value GameFactory maps to a game name, the flappy
        // stop, and flappy game data.
        return TextUtils.equals("game_invitation", key)
                || (isSyncStart(key) && !TextUtils.isEmpty(GameFactory.syncToGameName(value)))
                || (isSyncStop(key) && TextUtils.equals("sync_game_flappy_2015", value))
                || TextUtils.equals("flappy_game_key", key);
    }

    public static boolean isImageShareMessage(String key, String value) {
        // Either sync direction counts, as long as the value is "sync_image_share".
        return (isSyncStart(key) && "sync_image_share".equals(value))
                || (isSyncStop(key) && "sync_image_share".equals(value));
    }

    public static boolean isGameInvitationMessage(String key, String value) {
        // Narrower than isGameMessage: only invitations and sync starts that map to a game, with
        // no stops or game data.
        return TextUtils.equals("game_invitation", key)
                || (isSyncStart(key) && !TextUtils.isEmpty(GameFactory.syncToGameName(value)));
    }

    public static String resolveGameKey(String key, String value) {
        // An invitation carries the game key itself as its value. A sync start is mapped through
        // GameFactory, and any other key falls back to "flappy_2015".
        if (TextUtils.equals("game_invitation", key)) {
            return value;
        } else if (isSyncStart(key)) {
            return GameFactory.syncToGameName(value);
        } else {
            return "flappy_2015";
        }
    }

    public static void sendSyncStart(int callId, String syncValue) {
        // Sends the sync value on the call's data stream under the start key. isSyncStart on the
        // receiving side matches this key.
        MtcCall.Mtc_CallSendStreamData(callId, true, "sync_start_key", syncValue);
    }

    public static void sendSyncStop(int callId, String syncValue) {
        MtcCall.Mtc_CallSendStreamData(callId, true, "sync_stop_key", syncValue);
    }

    public static boolean isSyncStart(String key) {
        return "sync_start_key".equals(key);
    }

    public static boolean isSyncStop(String key) {
        return "sync_stop_key".equals(key);
    }
}
