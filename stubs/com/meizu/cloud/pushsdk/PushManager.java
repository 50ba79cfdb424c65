/* Stand-in for the Meizu push SDK. register hands out a push id (made from the package name and
   app id) and unRegister confirms, both by broadcast to the app's MzPushMessageReceiver.
   Test hook: postTestMessage(context, message) delivers a pass-through message while registered. */
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

public final class PushManager {

    private static volatile boolean registered;

    private PushManager() {
    }

    public static void register(Context context, String appId, String appKey) {
        registered = true;
        send(context, new Intent().putExtra(MzPushMessageReceiver.EXTRA_PUSH_ID, "mz-" + context.getPackageName() + "-" + appId));
    }

    public static void unRegister(Context context, String appId, String appKey) {
        registered = false;
        send(context, new Intent().putExtra(MzPushMessageReceiver.EXTRA_UNREGISTERED, true));
    }

    /** Test hook: delivers a pass-through message to the app, if registered. */
    public static void postTestMessage(Context context, String message) {
        if (registered) {
            send(context, new Intent().putExtra(MzPushMessageReceiver.EXTRA_MESSAGE, message));
        }
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setAction(MzPushMessageReceiver.ACTION).setPackage(context.getPackageName()));
    }
}
