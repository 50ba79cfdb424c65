/*
 * Starts and stops Xiaomi push and reports the registration id. start reads the app id and key
 * from named string resources, initialises PushManager2 with the push language, then enables and
 * registers MiPushClient; stop releases PushManager2, unregisters and disables the client, and
 * clears the credentials. reportRegId, called by MiPushMessageReceiver after a successful
 * register, registers the id under type 0, keyed by package name. It then builds a JSON of the app
 * id, the reg id and per-message-type settings with one TTL value for MtcCli.
 */
package com.zenrimex.cyvabex.push.mi;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.base.PushHandler;
import com.zenrimex.cyvabex.push.PushLocaleHelper;
import com.zenrimex.cyvabex.push.PushManager2;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcCli;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONObject;

public class MiPushHelper {

    private static String appId;
    private static String appKey;

    public static boolean start(Context context) {
        // A repeated start returns false. This helper checks no device type, unlike the Meizu one.
        if (!TextUtils.isEmpty(appId)) return false;
        appId = context.getString(context.getResources().getIdentifier("mipush_app_id", "string", context.getPackageName()));
        // A missing resource name makes getIdentifier return 0, and getString then throws
        // Resources.NotFoundException.
        appKey = context.getString(context.getResources().getIdentifier("mipush_app_key", "string", context.getPackageName()));
        String lan = PushLocaleHelper.getPushLanguage(context);
        PushManager2.getInstance().init(lan);
        MiPushClient.enablePush(context);
        MiPushClient.registerPush(context, appId, appKey);
        log("start");
        return true;
    }

    public static boolean stop(Context context) {
        if (TextUtils.isEmpty(appId)) return false;
        // Shuts down in the reverse order of start: PushManager2 first, then the client is
        // unregistered and disabled.
        PushManager2.getInstance().release();
        MiPushClient.unregisterPush(context);
        MiPushClient.disablePush(context);
        log("stop");
        appId = null;
        appKey = null;
        return true;
    }

    static void reportRegId(Context context, String regId) {
        PushManager2.getInstance().register(0, context.getPackageName(), regId);
        JSONObject parserJson = new JSONObject();
        // The same TTL string, "1209600", goes to each of the five PushHandler config helpers
        // below.
        long ttl = 1209600L;
        try {
            parserJson.put("Notify.MiPush.AppId", context.getPackageName());
            parserJson.put("Notify.MiPush.RegId", regId);
            // Each helper receives the same JSON object to add its entries to, along with the
            // "MiPush" channel name.
            PushHandler.putInviteConfig(context, parserJson, "MiPush", String.valueOf(ttl));
            PushHandler.putMessageTextConfig(context, parserJson, "MiPush", String.valueOf(ttl));
            PushHandler.putMessageInfoConfig(context, parserJson, "MiPush", String.valueOf(ttl));
            PushHandler.putGroupUpdateConfig(context, parserJson, "MiPush", String.valueOf(ttl));
            PushHandler.putSystemInfoConfig(context, parserJson, "MiPush", String.valueOf(ttl));
            parserJson.put("Notify.IntegratedPush", "1");
        } catch (Exception e) {
            // Any failure while filling the JSON drops the report silently, so MtcCli gets
            // nothing; the PushManager2 registration above has already happened.
            return;
        }
        MtcCli.Mtc_CliSetPushParm(parserJson.toString());
    }

    private static void log(String msg) {
        Logger.info("MiPush", msg);
    }
}
