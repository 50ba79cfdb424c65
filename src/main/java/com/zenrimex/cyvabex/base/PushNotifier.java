package com.zenrimex.cyvabex.base;

import android.content.Context;

import com.zenrimex.cyvabex.utils.Logger;

/**
 * Entry for a pass-through push that a push service or a tapped push notification delivers. The
 * payload is the JSON of the templates PushHandler registers; PushHandler checks its target and
 * shows or handles it.
 */
public class PushNotifier {

    /**
     * @param notifyId the push channel, used as log tag ("JusPush.GCM", "JusPush.Mi", ...)
     * @param info     the payload JSON
     * @param source   1 when a push service delivered it, 2 when a tapped notification did
     * @return whether the payload was meant for the signed-in user and handled
     */
    public static boolean onPushReceived(Context context, String notifyId, String info, int source) {
        Logger.info(notifyId, "push received, source:" + source);
        return PushHandler.handleThroughMsg(context, notifyId, info);
    }

    public static boolean handlePush(Context context, String notifyId, String info, int source) {
        return onPushReceived(context, notifyId, info, source);
    }

    public static boolean handlePushMessage(Context context, String notifyId, String info, int source) {
        return onPushReceived(context, notifyId, info, source);
    }
}
