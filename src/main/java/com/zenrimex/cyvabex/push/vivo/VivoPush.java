/*
 * A Vivo push receiver plus static start and stop methods. start runs only when nothing has
 * started yet and isSupport returns true for the context. It then creates a conference-package
 * PushManager2 that logs token-update results, initialises the Vivo PushClient, and turns push on.
 * On state 0 it registers the client's reg id under type 5 with APP_ID, and onReceiveRegId makes
 * the same registration. The static fields are shared by the receiver callbacks, start and stop.
 */
package com.zenrimex.cyvabex.push.vivo;

import android.content.Context;

import com.zenrimex.conference.PushManager2;
import com.zenrimex.cyvabex.push.PushLocaleHelper;
import com.zenrimex.cyvabex.utils.Logger;
import com.vivo.push.PushClient;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class VivoPush extends OpenClientPushMessageReceiver {
    private static final String TAG = "VivoPush";

    private static final String APP_ID = "11059";

    private static boolean isStart = false;
    private static PushManager2 mNewPush;
    private static PushClient mPushClient;

    @Override
    public void onReceiveRegId(Context context, String regId) {
        // Uses the static PushManager2 set by start; this is the same registration the turnOnPush
        // callback makes.
        mNewPush.register(5, APP_ID, regId);
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public static boolean isSupport(Context context) {
        return false;
    }

    public static boolean start(Context context) {
        // A repeated start returns false without building anything.
        if (isStart || !isSupport(context)) {
            return false;
        }
        String lanCode = PushLocaleHelper.getPushLanguage(context);
        mNewPush = PushManager2.getOrCreate(null, (type, success, errorCode) ->
                log("onPushUpdateTokenResult:" + success + ", " + type + ", " + errorCode));
        mNewPush.init(0, lanCode);
        mPushClient = PushClient.getInstance(context);
        mPushClient.initialize();
        mPushClient.turnOnPush(state -> {
            log("turnOnPush.onStateChanged:" + state);
            // State 0 counts as success; any other state is only logged.
            if (state == 0) {
                String regId = mPushClient.getRegId();
                mNewPush.register(5, APP_ID, regId);
            }
        });
        log("start:" + lanCode);
        isStart = true;
        return true;
    }

    /**
     * Stops in this order: uninit PushManager2, then turn push off with no callback. The fields
     * are cleared so a later start rebuilds both objects.
     */
    public static boolean stop() {
        if (!isStart) {
            return false;
        }
        mNewPush.uninit();
        mNewPush = null;
        mPushClient.turnOffPush(null);
        mPushClient = null;
        isStart = false;
        return true;
    }

    private static void log(String msg) {
        Logger.info(TAG, msg);
    }
}
