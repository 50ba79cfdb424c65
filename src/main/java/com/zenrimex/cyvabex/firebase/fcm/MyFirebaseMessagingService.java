/*
 * Handles Firebase Cloud Messaging callbacks and acts only while an account id is set. Data-only
 * messages are turned into JSON and passed to PushNotifier. A new token triggers
 * FcmPushManager.registerToken, and any exception from it is swallowed.
 */
package com.zenrimex.cyvabex.firebase.fcm;

import com.zenrimex.cyvabex.utils.Logger;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.base.PushNotifier;
import com.zenrimex.cyvabex.bean.GsonUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger.info("JusPush.GCM", "onMessageReceived");

        // No account id, whether null or empty, means the message is dropped after logging.
        if (TextUtils.isEmpty(AccountSession.getAccountId())) return;

        // Only messages where getNotification() is null and getData() is non-empty are handed on.
        if (message.getNotification() != null) {
            return;
        }
        Map<String, String> data = message.getData();
        if (data.size() <= 0) {
            return;
        }
        // The data map goes on as one JSON string, tagged with the same name used for logging.
        PushNotifier.handlePush(this, "JusPush.GCM", GsonUtils.toJson(data), 1);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        // The base callback runs first, even when no account is set.
        if (TextUtils.isEmpty(AccountSession.getAccountId())) return;
        try {
            FcmPushManager.registerToken(this);
        } catch (Exception e) {
        }
    }

}
