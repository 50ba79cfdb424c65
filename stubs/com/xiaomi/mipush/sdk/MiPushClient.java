/* Stand-in for the Xiaomi MiPush SDK. registerPush hands out a reg id (made from the package name
   and app id) as a "register" command result, setAlias answers "set-alias"; both reach the app's
   PushMessageReceiver by broadcast. Nothing arrives while push is disabled or unregistered.
   Test hook: postTestMessage(context, content, extra) delivers a pass-through message. */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

public final class MiPushClient {

    private static volatile boolean registered;
    private static volatile boolean enabled = true;

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        registered = true;
        send(context, PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage("register",
                Collections.singletonList("mi-" + context.getPackageName() + "-" + appId), 0));
    }

    public static void unregisterPush(Context context) {
        registered = false;
    }

    public static void enablePush(Context context) {
        enabled = true;
    }

    public static void disablePush(Context context) {
        enabled = false;
    }

    public static void setAlias(Context context, String alias, String category) {
        if (registered) {
            send(context, PushMessageReceiver.KEY_COMMAND, new MiPushCommandMessage("set-alias", Arrays.asList(alias), 0));
        }
    }

    public static void clearNotification(Context context) {
    }

    /** Test hook: delivers a pass-through message to the app, if push is registered and enabled. */
    public static void postTestMessage(Context context, String content, Map<String, String> extra) {
        if (registered && enabled) {
            MiPushMessage message = new MiPushMessage();
            message.setContent(content);
            message.setExtra(extra);
            send(context, PushMessageReceiver.KEY_MESSAGE, message);
        }
    }

    private static void send(Context context, String key, Serializable value) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(key, value));
    }
}
