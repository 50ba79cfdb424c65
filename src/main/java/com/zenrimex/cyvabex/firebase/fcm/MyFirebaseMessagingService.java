package com.zenrimex.cyvabex.firebase.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.base.PushNotifier;
import com.zenrimex.cyvabex.bean.JsonUtils;
import com.zenrimex.cyvabex.utils.LogUtil;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        LogUtil.log("JusPush.GCM", "onMessageReceived");

        // Pushes are dropped while no account uid is set.
        if (TextUtils.isEmpty(AccountSession.getUid())) return;

        // Only messages where b() is null and a() is non-empty are handed on.
        if (message.b() != null) {
            return;
        }
        Map<String, String> data = message.a();
        if (data.size() <= 0) {
            return;
        }
        PushNotifier.handlePush(this, "JusPush.GCM", JsonUtils.fromMap(data), 1);
    }

    @Override
    public void b(String s) {
        super.b(s);
        // Token registration runs only with a signed-in uid. Its exceptions are swallowed, so this
        // callback never throws.
        if (TextUtils.isEmpty(AccountSession.getUid())) return;
        try {
            FcmPushManager.registerToken(this);
        } catch (Exception e) {
        }
    }

}
