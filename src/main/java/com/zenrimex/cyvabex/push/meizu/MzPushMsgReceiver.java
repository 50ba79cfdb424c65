/*
 * Receives callbacks from the Meizu push SDK. A registration result is the only event acted on:
 * its push id goes to MzPushHelper.reportPushId. The receiver also sets the status-bar icon for
 * notifications the SDK builds, and logs notification arrivals and unregistration. The message,
 * switch-status, click, tag, alias and deletion callbacks have empty bodies.
 */
package com.zenrimex.cyvabex.push.meizu;

import android.content.Context;

import com.zenrimex.cyvabex.utils.Logger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public class MzPushMsgReceiver extends MzPushMessageReceiver {

    @Override
    public void onMessage(Context context, String message) {

    }

    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // The icon comes from the com.cyvabex.res resource class, not from the app's own R.
        pushNotificationBuilder.setmStatusbarIcon(com.cyvabex.res.R.drawable.mz_push_notification_small_icon);
    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Hands the push id from the register status to MzPushHelper, which reports it to
        // PushManager2 and MtcCli.
        log("onRegisterStatus, registerStatus=[" + registerStatus.toString() + "]");
        MzPushHelper.reportPushId(registerStatus.getPushId());
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        log("onUnRegisterStatus, unRegisterStatus=[" + unRegisterStatus.toString() + "]");
    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
        log("onNotificationArrived, mzPushMessage=[" + mzPushMessage.toString() + "]");
    }

    @Override
    public void onNotificationDeleted(Context context, MzPushMessage mzPushMessage) {

    }

    @Override
    @Deprecated
    public void onRegister(Context context, String pushid) {
        log("onRegister, pushid=[" + pushid + "]");
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean success) {
        log("onUnRegister, success=[" + success + "]");
    }

    /**
     * Uses its own log tag, separate from MzPushHelper's "MzPush".
     */
    private static void log(String msg) {
        Logger.info("MzPushMsgReceiver", msg);
    }
}
