/*
 * Registers this device's HMS push token with the messaging client. startPush checks for an app id
 * and HMS availability, then on a new thread fetches the token, stores it through saveToken and
 * calls turnOffPush; stopPush deletes the token on a new thread. saveToken puts the app id and
 * token into one JSON object, passes that object through several PushHandler calls, then hands its
 * text to MtcCli. The app id is read from the AGConnect configuration and cached in a static field
 * that the methods share.
 */
package com.zenrimex.cyvabex.hmspush;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.push.HmsMessaging;
import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;

import org.json.JSONObject;

public class HmsPushManager {
    /**
     * Set by the first getAppId call that gets a non-null value, then reused whatever context
     * later calls pass.
     */
    private static String appId;

    /**
     * Returns true once the background work is scheduled, not when it finishes; the token outcome
     * shows only in the log.
     */
    public static boolean startPush(final Context context) {
        if (TextUtils.isEmpty(getAppId(context))) {
            logMessage("sAppId is empty");
            return false;
        }

        if(isHmsAvailable(context)){
            logMessage("start");
            // A failure in fetchToken is logged and replaced by the context, so turnOffPush still
            // runs whether or not the token fetch threw.
            Observable.just(context)
                    .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .doOnNext(HmsPushManager::fetchToken)
                    .doOnError(HmsPushManager::onTokenError)
                    .onErrorReturnItem(context)
                    .doOnNext(HmsPushManager::turnOffPush)
                    .subscribe();
            return true;
        } else {
            // HMS is unavailable
            logMessage("NO HMS Push");
            return false;
        }
    }

    private static void fetchToken(Context context) throws Exception {
        // Runs on the thread created by observeOn in startPush, so the caller is not held up; a
        // throw here reaches onTokenError.
        String token = HmsInstanceId.getInstance(context).getToken(getAppId(context), "HCM");
        logMessage("get token:" + token);

        if(!TextUtils.isEmpty(token)) {
            saveToken(context, token);
        }
    }

    private static void onTokenError(Throwable e) throws Exception {
        logMessage("get token failed, isApiException:" + (e instanceof ApiException)
                        + ", error:" + e.getMessage());
    }

    private static void turnOffPush(final Context context) throws Exception {
        // The outcome arrives later through the task listener and is only logged.
        HmsMessaging.getInstance(context).turnOffPush().addOnCompleteListener(new OnCompleteListener<Void>() {
            public void onComplete(Task<Void> task) {
                onTurnOffResult(task);
            }
        });
    }

    private static void onTurnOffResult(Task<Void> task){
        if (task.isSuccessful()) {
            logMessage("turnOffPush Complete");
        } else {
            logMessage("turnOffPush failed: ret=" + task.getException().getMessage());
        }
    }

    /**
     * The success log runs only when deleteToken did not throw. Errors are logged and swallowed,
     * so stopPush never reports failure to its caller.
     */
    public static void stopPush(Context context) {
        logMessage("stop");
        // observeOn(newThread) moves deleteToken off the calling thread, so stopPush returns
        // before the token is removed.
        Observable.just(context)
                .observeOn(io.reactivex.schedulers.Schedulers.newThread())
                .doOnNext(HmsPushManager::deleteToken)
                .doOnNext(HmsPushManager::onDeleteTokenSuccess)
                .doOnError(HmsPushManager::onDeleteTokenError)
                .onErrorReturnItem(context)
                .subscribe();
    }

    private static void deleteToken(Context context) throws Exception {
        // Uses the same app id and "HCM" scope as fetchToken.
        HmsInstanceId.getInstance(context).deleteToken(getAppId(context), "HCM");
    }

    private static void onDeleteTokenSuccess(Context context) throws Exception {
        logMessage("deleteToken success.");
    }

    private static void onDeleteTokenError(Throwable e) throws Exception {
        logMessage("deleteToken failed, isApiException:" + (e instanceof ApiException)
                        + ", error:" + e.getMessage());
    }

    public static boolean isHmsAvailable(Context context) {
        HuaweiApiAvailability availability = HuaweiApiAvailability.getInstance();
        // A result of 0 means success and returns true directly; any other value is checked below.
        int result = availability.isHuaweiMobileServicesAvailable(context, 40001300);
        if (result != 0) {
            // user-resolvable errors other than 1 still count as available
            return availability.isUserResolvableError(result) && result != 1;
        }
        return true;
    }

    public static void saveToken(Context context, String token) {
        // Nothing is registered while the client reports no login, so a token that arrives before
        // login is dropped here.
        if (!MtcDelegate.isLoggedIn()) {
            return;
        }
        // One lifetime string and the "HMSPush" tag are passed unchanged to all five PushHandler
        // calls below.
        String lifetime = String.valueOf(1209600);
        JSONObject obj = new JSONObject();
        // The token and app id keys go in first, and the same JSON object is then passed to each
        // PushHandler call in turn.
        try {
            obj.put("Notify.HMSPush.AppId", getAppId(context));
            obj.put("Notify.HMSPush.Token", token);

            PushHandler.putInviteConfig(context, obj, "HMSPush", lifetime);
            PushHandler.putMessageTextConfig(context, obj, "HMSPush", lifetime);
            PushHandler.putMessageInfoConfig(context, obj, "HMSPush", lifetime);
            PushHandler.putGroupUpdateConfig(context, obj, "HMSPush", lifetime);
            PushHandler.putSystemInfoConfig(context, obj, "HMSPush", lifetime);
        } catch (Exception ignored) {
            return;
        }
        MtcCli.Mtc_CliSetPushParm(obj.toString());
    }

    public static String getAppId(Context context) {
        // A null lookup leaves the cache empty, so the configuration is read again on the next
        // call; startPush treats null or empty as missing.
        if(appId == null) {
            appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
        }
        return appId;
    }

    private static void logMessage(String msg){
        Logger.info("HMSPush", msg);
    }
}
