package com.zenrimex.cyvabex.firebase.fcm;

import android.content.Context;
import android.text.TextUtils;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.ui.MtcDelegate;

import org.json.JSONObject;

/**
 * Firebase Cloud Messaging: hands the current token and the push templates to the engine as push
 * parameters, as the vendor push helpers do.
 */
public class FcmPushManager {

    private static final String TAG = "JusPush.GCM";

    private static boolean isStart = false;

    /**
     * False when this build has no Firebase app (no Firebase config) or push is already started.
     */
    public static boolean start(Context context) {
        if (isStart || FirebaseApp.getApps(context).isEmpty()) {
            return false;
        }
        isStart = true;
        registerToken(context);
        log("start");
        return true;
    }

    public static boolean stop() {
        if (!isStart) {
            return false;
        }
        isStart = false;
        // Deleting the instance id is blocking I/O, so it runs off the caller's thread.
        new Thread(() -> {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId();
            } catch (Exception e) {
                log("deleteInstanceId fail:" + e.getMessage());
            }
        }).start();
        log("stop");
        return true;
    }

    /**
     * The token arrives later through the task listener; without a login nothing is sent.
     */
    public static void registerToken(Context context) {
        final Context appContext = context.getApplicationContext();
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(result -> saveToken(appContext, result.getToken()))
                .addOnFailureListener(e -> log("getInstanceId fail:" + e.getMessage()));
    }

    private static void saveToken(Context context, String token) {
        if (TextUtils.isEmpty(token) || !MtcDelegate.isLoggedIn()) {
            return;
        }
        String lifetime = String.valueOf(1209600);
        JSONObject obj = new JSONObject();
        try {
            obj.put("Notify.GCM.AppId", FirebaseApp.getInstance().getOptions().getApplicationId());
            obj.put("Notify.GCM.Token", token);
            PushHandler.putInviteConfig(context, obj, "GCM", lifetime);
            PushHandler.putMessageTextConfig(context, obj, "GCM", lifetime);
            PushHandler.putMessageInfoConfig(context, obj, "GCM", lifetime);
            PushHandler.putGroupUpdateConfig(context, obj, "GCM", lifetime);
            PushHandler.putSystemInfoConfig(context, obj, "GCM", lifetime);
        } catch (Exception e) {
            return;
        }
        MtcCli.Mtc_CliSetPushParm(obj.toString());
    }

    private static void log(String msg) {
        Logger.info(TAG, msg);
    }
}
