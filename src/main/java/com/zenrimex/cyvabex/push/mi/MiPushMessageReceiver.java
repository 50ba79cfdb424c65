/*
 * Handles callbacks from the Xiaomi push SDK. A pass-through message is counted in analytics,
 * clears existing Xiaomi notifications, and has its content handed to PushHandler on
 * MtcDelegate.handler; it is dropped if no user is logged in. A successful register command sets
 * the profile id as the alias when one exists, then reports the reg id through MiPushHelper.
 */
package com.zenrimex.cyvabex.push.mi;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.cyvabex.ui.MtcDelegate;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Holds the application context, which outlives this callback, because the task runs later on
     * the handler.
     */
    private class PassThroughTask implements Runnable {

        private Context appContext;
        private String content;

        PassThroughTask(Context context, String content) {
            appContext = context.getApplicationContext();
            this.content = content;
        }

        @Override
        public void run() {
            // Login is checked when the task runs, not when the message arrives.
            if (TextUtils.isEmpty(AppPrefs.getLoginedUser(appContext))) {
                return;
            }
            PushHandler.handleThroughMsg(appContext, "MiPush", content);
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        AnalyticsHelper.onEvent(context, "mipush_receive_msg", null);
        MiPushClient.clearNotification(context);
        // Defers handling to whatever thread MtcDelegate.handler is bound to instead of running it
        // inside the callback.
        MtcDelegate.handler.post(new PassThroughTask(context, message.getContent()));
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage commandMessage) {
        String command = commandMessage.getCommand();
        if ("register".equals(command)) {
            // Result code 0 is taken as success. The first command argument is used as the reg id;
            // missing, null or empty arguments skip both the alias and the report.
            if (commandMessage.getResultCode() == 0) {
                List<String> arguments = commandMessage.getCommandArguments();
                String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
                if (!TextUtils.isEmpty(cmdArg1)) {
                    // The alias is set only when the profile has a non-empty id; the reg id is
                    // reported either way.
                    if (!TextUtils.isEmpty(ProfileManager.getInstance(context).getId())) {
                        MiPushClient.setAlias(context, ProfileManager.getInstance(context).getId(), null);
                    }
                    MiPushHelper.reportRegId(context, cmdArg1);
                }
            }
        }
    }

}
