/*
 * Hooks the HeyTap push SDK into the conference push client. init checks device support, loads the
 * app key and secret from string resources, starts a conference PushManager2 with the saved push
 * language and registers with the HeyTap SDK; the token returned in onRegister is handed to the
 * conference client. All state is static, and a non-empty appKey marks the manager as running
 * until stop tears both sides down and clears it.
 */
package com.zenrimex.cyvabex.push.oppo;

import android.content.Context;
import android.text.TextUtils;

import com.heytap.mcssdk.callback.PushCallback;
import com.heytap.mcssdk.mode.SubscribeResult;
import com.zenrimex.conference.PushManager2;
import com.zenrimex.cyvabex.push.PushLocaleHelper;
import com.zenrimex.cyvabex.utils.Logger;

import java.util.List;

public class OppoPushManager {

    /**
     * Non-empty exactly while the manager is started; init and stop both test it.
     */
    private static String appKey;
    private static String appSecret;
    private static PushManager2 pushClient;

    public static boolean isPushSupported(Context context) {
        return com.heytap.mcssdk.PushManager.isSupportPush(context);
    }

    public static boolean init(Context context) {
        // Only the first call on a supported device initialises. Later calls still claim the
        // device until stop() clears appKey, so no other vendor starts.
        if (TextUtils.isEmpty(appKey)) {
            if (isPushSupported(context)) {
                // Looked up by resource name at runtime; getIdentifier returns 0 when the name is
                // missing, and getString then throws Resources.NotFoundException.
                appKey = context.getString(context.getResources().getIdentifier(
                        "oppo_app_key", "string", context.getPackageName()));
                appSecret = context.getString(context.getResources().getIdentifier(
                        "oppo_app_secret", "string", context.getPackageName()));
                String language = PushLocaleHelper.getPushLanguage(context);
                // A client from getOrCreate whose token results go to onTokenUpdate, which only
                // logs them.
                pushClient = PushManager2.getOrCreate(null, OppoPushManager::onTokenUpdate);
                pushClient.init(0, language);

                com.heytap.mcssdk.PushManager.getInstance().register(context, appKey, appSecret, new PushCallback() {
                    @Override
                    public void onRegister(int code, String token) {
                        logMessage("onRegister:" + code + ", " + token);
                        // Forwards the HeyTap token to the conference client under type 4 together
                        // with the app key.
                        pushClient.register(4, appKey, token);
                    }

                    @Override
                    public void onUnRegister(int code) {
                        logMessage("onUnRegister:" + code);
                    }

                    @Override
                    public void onGetPushStatus(int code, int ret) {

                    }

                    @Override
                    public void onGetAliases(int code, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onGetNotificationStatus(int code, int p1) {

                    }

                    @Override
                    public void onSetPushTime(int code, String p1) {

                    }

                    @Override
                    public void onSetAliases(int code, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onUnsetAliases(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onGetTags(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onSetTags(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onUnsetTags(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onGetUserAccounts(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onSetUserAccounts(int i, List<SubscribeResult> list) {

                    }

                    @Override
                    public void onUnsetUserAccounts(int i, List<SubscribeResult> list) {

                    }
                });
                logMessage("start:" + language);
                return true;
            }
        }
        // Reached when appKey was already set or the device lacks support; in the latter case
        // appKey is still empty and false is returned.
        return !TextUtils.isEmpty(appKey);
    }

    private static void onTokenUpdate(int code, boolean registered, int extra) {
        logMessage("onPushUpdateTokenResult:" + registered + ", " + code + ", " + extra);
    }

    /**
     * Returns true only if init had started the manager; otherwise nothing is touched.
     */
    public static boolean stop() {
        if (!TextUtils.isEmpty(appKey)) {
            // The conference client is uninitialised and dropped before unregistering from HeyTap,
            // and clearing appKey last lets a later init start over with a fresh client.
            pushClient.uninit();
            pushClient = null;
            com.heytap.mcssdk.PushManager.getInstance().unRegister();
            logMessage("stop");
            appKey = null;
            appSecret = null;
            return true;
        }
        return false;
    }

    private static void log(String msg) {
        Logger.info("OppoPush", msg);
    }

    /**
     * Package-visible entry so other code in this package logs under the OppoPush tag.
     */
    static void logMessage(String msg) {
        log(msg);
    }
}
