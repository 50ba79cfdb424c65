/*
 * Starts and stops Meizu push on Meizu devices. start reads the app id and key from string
 * resources found by name, registers with the Meizu push SDK, and initialises PushManager2 with
 * the push language; stop undoes both and clears the credentials. Once the SDK reports a push id,
 * MzPushMsgReceiver calls reportPushId. That registers the id with PushManager2 under type 3 and
 * passes an integrated-push flag to MtcCli. appId and appKey are static state shared by all these
 * methods.
 */
package com.zenrimex.cyvabex.push.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.push.PushLocaleHelper;
import com.zenrimex.cyvabex.push.PushManager2;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcCli;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;

import org.json.JSONObject;

public class MzPushHelper {

    public static boolean isMeizuDevice(Context context) {
        return MzSystemUtils.isMeizu(context);
    }

    private static String appId;
    private static String appKey;

    public static boolean start(Context context) {
        // Non-Meizu devices never start. A non-empty appId marks a started session: a repeated
        // call registers nothing again and still claims the device, so no other vendor starts.
        if (!isMeizuDevice(context)) return false;
        if (!TextUtils.isEmpty(appId)) return true;
        // getIdentifier returns 0 when no resource has that name, and getString(0) then throws
        // Resources.NotFoundException.
        appId = context.getString(context.getResources().getIdentifier("mz_app_id", "string", context.getPackageName()));
        appKey = context.getString(context.getResources().getIdentifier("mz_app_key", "string", context.getPackageName()));
        String lan = PushLocaleHelper.getPushLanguage(context);
        PushManager.register(context, appId, appKey);
        PushManager2.getInstance().init(lan);
        log("start:" + lan);
        return true;
    }

    public static boolean stop(Context context) {
        // A stop without an earlier start, or a second stop, does nothing and returns false.
        if (TextUtils.isEmpty(appId)) return false;
        PushManager.unRegister(context, appId, appKey);
        PushManager2.getInstance().release();
        log("stop");
        appId = null;
        appKey = null;
        return true;
    }

    static void reportPushId(String pushId) {
        // Type 3 is the value used here for Meizu ids; the Xiaomi helper passes 0 and the Vivo
        // receiver passes 5.
        PushManager2.getInstance().register(3, appId, pushId);
        JSONObject parserJson = new JSONObject();
        try {
            parserJson.put("Notify.IntegratedPush", "1");
        } catch (Exception e) {
            e.printStackTrace();
            // If building the JSON fails, nothing is sent to MtcCli, though the PushManager2
            // registration above has already happened.
            return;
        }
        MtcCli.Mtc_CliSetPushParm(parserJson.toString());
    }

    private static void log(String msg) {
        Logger.info("MzPush", msg);
    }
}
