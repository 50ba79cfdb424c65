package com.zenrimex.cyvabex.push.hms;

import android.content.Context;

import com.zenrimex.cyvabex.hmspush.HmsPushManager;

/**
 * HMS push in the shape of the other vendor push helpers (start, stop, isSupport): HmsPushManager
 * does the work.
 */
public class HmsPushHelper {

    private static boolean isStart = false;

    public static boolean isSupport(Context context) {
        return HmsPushManager.isHmsAvailable(context);
    }

    /**
     * False when HMS push does not start (no app id or no HMS) or is already started.
     */
    public static boolean start(Context context) {
        if (isStart || !HmsPushManager.startPush(context)) {
            return false;
        }
        isStart = true;
        return true;
    }

    public static boolean stop(Context context) {
        if (!isStart) {
            return false;
        }
        HmsPushManager.stopPush(context);
        isStart = false;
        return true;
    }

    /**
     * A refreshed token goes to the engine as push parameters, as a fetched one does.
     */
    static void handleNewToken(Context context, String token) {
        HmsPushManager.saveToken(context, token);
    }
}
