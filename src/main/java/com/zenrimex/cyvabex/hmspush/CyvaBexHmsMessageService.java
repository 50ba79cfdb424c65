/*
 * Receives HMS push callbacks: each incoming message is counted in analytics and, when a user is
 * logged in, its data map is handed to PushHandler; refreshed tokens go to
 * HmsPushManager.saveToken.
 */
package com.zenrimex.cyvabex.hmspush;

import android.text.TextUtils;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;

public class CyvaBexHmsMessageService extends HmsMessageService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage == null) {
            logMessage("Received message entity is null!");
            return;
        }

        // The event is recorded before the login check, so messages that arrive with no logged-in
        // user are still counted.
        AnalyticsHelper.onEvent(this, "huaweipush_receive_msg", null);

        if (TextUtils.isEmpty(AppPrefs.getLoginedUser(this))) {
            return;
        }

        PushHandler.handleThroughMsg(this, "HMSPush", remoteMessage.getData());
    }

    @Override
    public void onNewToken(String token) {
        logMessage("received refresh token:" + token);

        // Empty tokens are dropped here; saveToken also skips registration unless the client
        // reports a login.
        if(!TextUtils.isEmpty(token)) {
            HmsPushManager.saveToken(this, token);
        }
    }

    private static void logMessage(String msg){
        Logger.info("HMSPush", msg);
    }
}
