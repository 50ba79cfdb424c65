/* Stand-in for the Vivo push SDK: turning push on succeeds (reported on the main thread) and hands
   out a reg id made from the package name, also sent to the app's OpenClientPushMessageReceiver. */
package com.vivo.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PushClient {

    private final Context context;
    private volatile String regId;

    private PushClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public static PushClient getInstance(Context context) {
        return new PushClient(context);
    }

    public void initialize() {
    }

    public void turnOnPush(final IPushActionListener listener) {
        regId = "vivo-" + context.getPackageName();
        context.sendBroadcast(new Intent("com.vivo.pushclient.action.RECEIVE")
                .setPackage(context.getPackageName())
                .putExtra("standin_reg_id", regId));
        answer(listener);
    }

    public void turnOffPush(final IPushActionListener listener) {
        regId = null;
        answer(listener);
    }

    public String getRegId() {
        return regId;
    }

    private static void answer(final IPushActionListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onStateChanged(0));
        }
    }
}
