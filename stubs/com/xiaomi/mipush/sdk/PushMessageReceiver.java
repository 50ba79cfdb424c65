/* Stand-in for the Xiaomi MiPush SDK: the app's receiver of messages and command results, reached
   by broadcasts with action com.xiaomi.mipush.RECEIVE_MESSAGE (the manifest must declare it so). */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(KEY_MESSAGE)) {
            onReceivePassThroughMessage(context, (MiPushMessage) intent.getSerializableExtra(KEY_MESSAGE));
        } else if (intent.hasExtra(KEY_COMMAND)) {
            onCommandResult(context, (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
