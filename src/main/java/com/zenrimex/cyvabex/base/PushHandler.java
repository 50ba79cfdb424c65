/*
 * Builds the push templates sent to the server for calls, text messages, info messages, group
 * updates and system messages, and handles pass-through pushes that arrive on the device. Each put
 * method writes keys of the form Notify.<notifyId>.<kind> into a JSONObject supplied by the
 * caller: a Payload template, Expiration, resend settings and a pass-through flag. Every payload
 * ends with the logged-in user's to and toUid. handleThroughMsg later compares that to value
 * against the current user before dispatching on MtcImInfoTypeKey and, for calls and conferences,
 * waking the client to reconnect.
 */
package com.zenrimex.cyvabex.base;

import android.content.Context;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.bean.ConfContentInfo;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.im.MessageManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.push.PushNotificationManager;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.RomChecker;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.WakeLockHelper;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHandler {
    private static final String PREFIX = "Notify";

    /**
     * Writes the invite template; with notifyId "A" the keys become Notify.A.Invite.Payload,
     * Notify.A.Invite.Expiration and so on. Placeholders such as ${Caller} are written literally
     * into the payload string.
     */
    public static void putInviteConfig(Context context, JSONObject json, String notifyId, String ttl) {
        try {
            String prefix = PREFIX + "." + notifyId + ".Invite";
            // The payload keys match the fields dispatchPushMessage reads back for calls: callId,
            // callerUid, caller and MtcImInfoTypeKey.
            json.put(prefix + ".Payload", "{"
                    + "\"callType\":\"${MediaType}\","
                    + "\"caller\":\"${Caller}\","
                    + "\"callId\":\"${CallId}\","
                    + "\"callerUid\":\"${CallerUid}\","
                    + "\"createTime\":\"${CreateTime}\","
                    + "\"MtcImInfoTypeKey\":\"Call\","
                    + buildUserParams(context)
                    + ",\"resend\":\"${ResendIndex}\""
                    + "}");
            json.put(prefix + ".Expiration", ttl);
            json.put(prefix + ".ResendCount", "10");
            json.put(prefix + ".ResendTimeout", "10");
            json.put(prefix + ".PassThrough", "1");
        } catch (JSONException e) {
            // A JSON failure is only logged; keys written before it stay in json.
            Logger.errorWithException(notifyId, "put json invite fail", e);
        }
    }

    public static void putMessageTextConfig(Context context, JSONObject json, String notifyId, String ttl) {
        try {
            String prefix = PREFIX + "." + notifyId + ".Message.Text";
            json.put(prefix + ".Payload", "{"
                    + "\"MtcImDisplayNameKey\":\"${Sender}\","
                    + "\"MtcImSenderUidKey\":\"${SenderUid}\","
                    + "\"MtcImMsgIdKey\":\"${MsgIdx}\","
                    + "\"MtcImImdnIdKey\":\"${ImdnId}\","
                    + "\"MtcImTextKey\":\"${Text}\","
                    + "\"MtcImLabelKey\":\"${Box}\","
                    + "\"MtcImTimeKey\":\"${Time}\","
                    + "\"MtcImUserDataKey\":\"${ImUserData}\","
                    + "\"MtcImInfoTypeKey\":\"Text\","
                    + buildUserParams(context)
                    + ",\"resend\":\"${ResendIndex}\""
                    + "}");
            json.put(prefix + ".Expiration", ttl);
            json.put(prefix + ".ResendCount", "5");
            json.put(prefix + ".ResendTimeout", "20");
            json.put(prefix + ".PassThrough", "1");
        } catch (JSONException e) {
            Logger.errorWithException(notifyId, "put json message text fail", e);
        }
    }

    public static void putMessageInfoConfig(Context context, JSONObject json, String notifyId, String ttl) {
        try {
            // Writes one template for each entry of commonInfoTypes, each under its own
            // Message.Info.<type> prefix, with the type written into the payload instead of a
            // placeholder.
            for (String infoType : MessageManager.commonInfoTypes) {
                String prefix = PREFIX + "." + notifyId + ".Message.Info." + infoType;
                json.put(prefix + ".Payload", "{"
                        + "\"MtcImDisplayNameKey\":\"${Sender}\","
                        + "\"MtcImSenderUidKey\":\"${SenderUid}\","
                        + "\"MtcImMsgIdKey\":\"${MsgIdx}\","
                        + "\"MtcImImdnIdKey\":\"${ImdnId}\","
                        + "\"MtcImInfoContentKey\":\"${Text}\","
                        + "\"MtcImInfoTypeKey\":\"" + infoType + "\","
                        + "\"MtcImLabelKey\":\"${Box}\","
                        + "\"MtcImTimeKey\":\"${Time}\","
                        + "\"MtcImUserDataKey\":\"${ImUserData}\","
                        + buildUserParams(context)
                        + ",\"resend\":\"${ResendIndex}\""
                        + "}");
                json.put(prefix + ".Expiration", ttl);
                json.put(prefix + ".ResendCount", "5");
                json.put(prefix + ".ResendTimeout", "20");
                json.put(prefix + ".PassThrough", "1");
            }
        } catch (JSONException e) {
            Logger.errorWithException(notifyId, "put json message info fail", e);
        }
    }

    public static void putGroupUpdateConfig(Context context, JSONObject json, String notifyId, String ttl) {
        try {
            String prefix = PREFIX + "." + notifyId + ".Group.Update";
            json.put(prefix + ".Payload", "{"
                    + "\"command\":\"Group.Update\","
                    + buildUserParams(context)
                    + ",\"resend\":\"${ResendIndex}\""
                    + "}");
            json.put(prefix + ".Expiration", ttl);
            // Group updates use a resend count of 1, against 5 for messages and 10 for invites.
            json.put(prefix + ".ResendCount", "1");
            json.put(prefix + ".ResendTimeout", "20");
            json.put(prefix + ".PassThrough", "1");
        } catch (JSONException e) {
            Logger.errorWithException(notifyId, "put json group update fail", e);
        }
    }

    public static void putSystemInfoConfig(Context context, JSONObject json, String notifyId, String ttl) {
        try {
            // Follows the same per-type pattern as putMessageInfoConfig, but over
            // systemMessageTypes and with a payload that carries only the sender and the type
            // besides the user params.
            for (String infoType : MessageManager.systemMessageTypes) {
                String prefix = PREFIX + "." + notifyId + ".Message.System.Info." + infoType;
                json.put(prefix + ".Payload", "{"
                        + "\"sender\":\"${Sender}\","
                        + "\"MtcImInfoTypeKey\":\"" + infoType + "\","
                        + buildUserParams(context)
                        + ",\"resend\":\"${ResendIndex}\""
                        + "}");
                json.put(prefix + ".Expiration", ttl);
                json.put(prefix + ".ResendCount", "5");
                json.put(prefix + ".ResendTimeout", "20");
                json.put(prefix + ".PassThrough", "1");
            }
        } catch (JSONException e) {
            Logger.errorWithException(notifyId, "put json system info fail", e);
        }
    }

    // client handler
    public static boolean handleThroughMsg(Context context, String notifyId, String info) {
        Logger.info(notifyId, "onHandleThroughMsg:" + info);
        // Order matters: the target check guards both dispatch and refresh. False is returned only
        // when the push is for someone else or cannot be read; dispatch failures are logged inside
        // and still return true.
        if (!isValidPushTarget(context, notifyId, info)) {
            Logger.reportNonFatal("Invalid through msg pushType=" + notifyId + ", info=" + info);
            return false;
        }
        dispatchPushMessage(context, notifyId, info);
        refreshAfterPush(context, info);
        return true;
    }

    private static boolean isValidPushTarget(Context context, String notifyId, String info) {
        // Starts empty so the log line below has a value when info is not valid JSON.
        String to = "";
        try {
            JSONObject jsonObject = new JSONObject(info);
            to = jsonObject.optString("to");
            // Accepts the push if to equals the logged-in user, the profile id, or a valid user
            // URI whose user id is the profile id; any parse error falls through to false.
            if (TextUtils.equals(to, AppPrefs.getLoginedUser(context))) {
                return true;
            }
            if (TextUtils.equals(to, ProfileManager.getInstance(context).getId())) {
                return true;
            }
            if (UserIdUtils.isValidUri(to) && TextUtils.equals(UserIdUtils.getUserId(to), ProfileManager.getInstance(context).getId())) {
                return true;
            }
        } catch (Exception e) {
            // Ignored
        }
        Logger.error(notifyId, "Invalid push info, to=" + to + ", MyLoggedUser=" + AppPrefs.getLoginedUser(context) + ", MyUeId=" + ProfileManager.getInstance(context).getId());
        return false;
    }

    private static void dispatchPushMessage(Context context, String notifyId, String info) {
        try {
            JSONObject jsonObject = new JSONObject(info);
            // Pushes without an info type are dropped. Types other than Text, Conf, Call and the
            // commonInfoTypes fall through every branch and are dropped as well.
            String infoType = jsonObject.optString("MtcImInfoTypeKey");
            if (TextUtils.isEmpty(infoType)) {
                return;
            }
            if ("Text".equals(infoType)) {
                // Text
                MessageManager.receiveTextMessage(context, info, false);
            } else if ("Conf".equals(infoType)) {
                // conf
                JSONObject infoContent = new JSONObject(jsonObject.optString("MtcImInfoContentKey"));
                // The content field inside MtcImInfoContentKey is itself a JSON string, which is
                // parsed a second time once shouldIgnoreConf accepts it.
                String content = infoContent.optString("content");
                if (shouldIgnoreConf(content)) {
                    return;
                }
                JSONObject contentJson = new JSONObject(content);
                String from = jsonObject.optString("MtcImLabelKey");
                String confNumber = contentJson.optString("MtcConfNumberKey");
                // Strips an Org/ prefix from the label, so Org/abc becomes abc before the show
                // check.
                if (!TextUtils.isEmpty(from) && from.startsWith("Org/")) {
                    from = from.substring(4);
                }
                // A conference notification is raised only if PushNotificationManager agrees for
                // this label and conference number.
                if (PushNotificationManager.getInstance().shouldShowConf(from, confNumber)) {
                    String confName = contentJson.optString("MtcConfDisplayNameKey");
                    String displayName = jsonObject.optString("MtcImDisplayNameKey");
                    PushNotificationManager.getInstance().notifyConf(context, from, confNumber, confName, displayName, notifyId);
                }
            } else if ("Call".equals(infoType)) {
                // call
                String callId = jsonObject.optString("callId");
                String callerUid = jsonObject.optString("callerUid");
                String displayName = jsonObject.optString("caller");

                // Looks the caller up through the friend store so the notification uses the stored
                // display name; the caller field from the push stays when no friend comes back.
                Realm realm = RealmHelper.getRealm();
                try {
                    ServerFriend friend = BuddyRelationSync.findOrCreateFriend(realm, callerUid, null, false, displayName, null, null);
                    if (friend != null) {
                        displayName = friend.getDisplayName();
                    }
                } finally {
                    // Closed in finally so the Realm instance is released even if the lookup
                    // throws.
                    if (realm != null) {
                        realm.close();
                    }
                }
                if (PushNotificationManager.getInstance().shouldShowCall(callerUid, callId, displayName)) {
                    PushNotificationManager.getInstance().notifyCall(context, callerUid, callId, displayName, notifyId);
                }
            } else if (MessageManager.commonInfoTypes.contains(infoType)) {
                // other
                MessageManager.receiveInfoMessage(context, info, false);
            }
        } catch (Exception e) {
            Logger.errorWithException(notifyId, "onMessageReceived fail", e);
        }
    }


    private static void refreshAfterPush(Context context, String pushMsg) {
        // Nothing is refreshed before the Mtc layer is initialized.
        if (!MtcDelegate.isInitialized()) {
            return;
        }
        String content = null;
        String infoType = null;
        try {
            JSONObject jsonObject = new JSONObject(pushMsg);
            infoType = jsonObject.optString("MtcImInfoTypeKey");
            JSONObject infoContent = new JSONObject(jsonObject.optString("MtcImInfoContentKey"));
            content = infoContent.optString("content");
        } catch (Exception e) {
            // Ignored
        }
        // Only a call, or a conference start that includes the current user, wakes the client; a
        // parse failure leaves infoType null, so the next check returns.
        if ("Conf".equals(infoType) && shouldIgnoreConf(content)) {
            return;
        }
        if (!"Conf".equals(infoType) && !"Call".equals(infoType)) {
            return;
        }
        // Wakes the client, reports background state and holds a wake lock before any reconnect is
        // attempted.
        UserIdUtils.wakeUp(true, 0, "pushRefresh");
        App.maybeReportBackground(context);
        WakeLockHelper.acquireWakeLock(context);
        // Reconnects only when there is no active session and the network check passes.
        if (!GlobalManager.getInstance().hasActiveSession() && MtcDelegate.checkNet(context)) {
            App.reconnectIfNeeded(context);
        }
    }

    private static String buildUserParams(Context context) {
        // This to value is what isValidPushTarget compares against AppPrefs.getLoginedUser when
        // the push comes back.
        return "\"to\":\"" + AppPrefs.getLoginedUser(context) + "\",\"toUid\":\"" + ProfileManager.getInstance(context).getUid() + "\"";
    }

    private static boolean shouldIgnoreConf(String content) {
        // Ignores empty content, content that parses to null, any conference event other than
        // confStart, and a conference that does not include the current user.
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        ConfContentInfo confInfo = GsonUtils.fromJson(content, ConfContentInfo.class);
        return confInfo == null || !"confStart".equals(confInfo.getMtcConfInfoContentKey())
                || !confInfo.includeMyself();
    }

    public static boolean isPushSupported() {
        // Requires API 23 or later and one of four ROM types recognised by RomChecker.
        return AndroidVersion.isApi23OrLater() && (RomChecker.isRomTypeD() || RomChecker.isRomTypeC() || RomChecker.isRomTypeH() || RomChecker.isRomTypeB());
    }
}
