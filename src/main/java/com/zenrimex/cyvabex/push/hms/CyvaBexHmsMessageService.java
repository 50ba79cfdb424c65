/*
 * Receives HMS push callbacks. Incoming messages are passed to PushNotifier only when a signed-in
 * account exists, and new tokens go to HmsPushHelper.
 */
package com.zenrimex.cyvabex.push.hms;

import com.zenrimex.cyvabex.utils.Logger;
import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.base.PushNotifier;

public class CyvaBexHmsMessageService extends HmsMessageService {

    private static final String TAG = "JusPush.HMS";

    /**
     * @param remoteMessage 远程消息体
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            CyvaBexHmsMessageService.logMessage("Received message entity is null!");
            return;
        }
        // Without an account id, the message is dropped silently, with nothing logged.
        if (TextUtils.isEmpty(AccountSession.getAccountId())) {
            return;
        }
        // 获取消息内容
        PushNotifier.handlePushMessage(this, TAG, remoteMessage.getData(), 1);
    }

    @Override
    public void onNewToken(String token) {
        logMessage("received refresh token:" + token);
        // 判断token是否为空
        if (!TextUtils.isEmpty(token)) {
            HmsPushHelper.handleNewToken(this, token);
        }
    }

    private static void logMessage(String content) {
        Logger.info(TAG, content);
    }
}
