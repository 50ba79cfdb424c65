/*
 * Sends push tokens to the core engine's push update call, one request at a time. init stores the
 * push type and template id. register wraps a token in JSON and queues it under a new cookie, and
 * sendNextToken sends the queue head when nothing is in flight and the provider allows it.
 * onNotification receives the results, stores the returned stub, reports each cookie's outcome to
 * the listener and sends the next token.
 */
package com.zenrimex.conference;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcPushConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManagerImpl extends PushManager2 implements ConferenceApi, SdkCoreEngine.NotificationListener,MtcPushConstants {
    static final String TAG = "t";

    private ConfConfig provider;
    private String templateId;
    private String stub;

    private int pushType;

    /**
     * True while one update awaits its notification, which keeps requests strictly one at a time.
     */
    private boolean updating = false;
    private List<PushTokenEntry> pendingTokens = new ArrayList<>();
    /**
     * Cookies start at 1 and grow by one for each queued token, so the listener can match results
     * to register calls.
     */
    private int cookieSeq = 0;
    private PushTokenListener listener;
    /**
     * Attaches to the provider when one is given and subscribes to core-engine notifications;
     * destroy undoes both.
     */
    PushManagerImpl(ConfConfig provider, PushTokenListener listener) {
        if (null != provider) {
            this.provider = provider;
            this.provider.attach(this);
        }

        this.listener =listener;
        SdkCoreEngine.getInstance().addListener(this);
    }
    @Override
    public void destroy() {
        if (null != provider) {
            provider.detach(this);
            provider = null;
        }

        SdkCoreEngine.getInstance().removeListener(this);
        SdkCoreEngine.getInstance().destroyCli();
    }

    @Override
    public boolean init(int pushType, String notifyAppID) {
        this.pushType = pushType;
        this.templateId = notifyAppID;

        ConfMessages.ConfResponse response = new ConfMessages.ConfResponse();
        response.ok = true;

        // Returns the ok flag the engine gives back for the integrated-push request.
        return SdkCoreEngine.getInstance().setIntegratedPush(response).ok;
    }

    @Override
    public boolean uninit() {
        // The stub arrives only with a successful update notification, so uninit cannot proceed
        // before one.
        if (TextUtils.isEmpty(this.stub)) {
            Logger.error(TAG, "uninit 失败 Stub为空");
            return false;
        }

        ApiResult result = SdkCoreEngine.getInstance().checkOutPush(this.stub);
        Logger.info(TAG, "uninit");
        // Clearing the template id makes register fail until init runs again; updating and
        // cookieSeq keep their values.
        this.stub = null;
        this.templateId = null;
        pendingTokens.clear();
        return result.ok;
    }

    @Override
    public int register(int pushType, String identity, String token) {
        // init must have set a non-empty template id first.
        if (TextUtils.isEmpty(this.templateId)) {
            Logger.error(TAG, "未init");
            return -1;
        }
        String tokenTemplate = buildTokenJson(pushType, identity, token);
        if (!TextUtils.isEmpty(tokenTemplate)) {
            PushTokenEntry newEntry = new PushTokenEntry();
            newEntry.cookie = ++cookieSeq;
            newEntry.token = tokenTemplate;

            pendingTokens.add(newEntry);
            sendNextToken();

            // cookieSeq still equals the new entry's cookie here. If the immediate update call
            // fails, the listener hears about this cookie before the caller receives it.
            return cookieSeq;
        }

        return -1;
    }

    @Override
    public void dispatchPush(String identity, int rule, String content) {
        // Only identities prefixed MtcPush reach the engine; all others are dropped.
        if (identity.startsWith("MtcPush")) {
            SdkCoreEngine.getInstance().onNotification(identity, rule, content);
        }
    }

    private void sendNextToken() {
        if (updating || pendingTokens.size() <= 0)
            return;

        // tokens are only sent while the provider is in state 3
        if (null != provider && provider.getState() != 3) {
            return;
        }

        updating = true;
        int nextCookie;
        String nextToken;

        // Takes the oldest entry, so tokens go out in register order.
        PushTokenEntry entry = pendingTokens.get(0);
        pendingTokens.remove(0);
        nextCookie = entry.cookie;
        nextToken = entry.token;

        String message = String.format("tokenTemplate: %s\r\ntemplateID: %s\r\n cookie: %d\r\nstub: %s",
                nextToken, this.templateId, nextCookie, this.stub);
        Logger.info("updatePushInfo",message);

        ApiResult result = SdkCoreEngine.getInstance().updatePush(nextToken, this.templateId, this.stub, nextCookie);
        // A synchronous failure brings no notification, so the flag is cleared here, the failure
        // is reported with code 3, and the next token is tried at once; this recursion drains the
        // queue while calls keep failing.
        if (!result.ok) {
            updating = false;
            listener.onPushUpdateTokenResult(nextCookie, false,3);
            Logger.info(TAG, "updatePushInfo 调用失败");
            sendNextToken();
        }
    }

    private class PushTokenEntry {
        int cookie;
        String token;
    }

    private String buildTokenJson(int pushType, String identity, String token) {
        JSONObject rootObj = new JSONObject();
        JSONArray tokens = new JSONArray();
        JSONObject tokenObj = new JSONObject();
        try {
            // Push types 0 to 6 each name a service; any other value leaves out the type key. The
            // output has the form {"tokens":[{"type":…,"id":…,"token":…}]} with a single entry.
            if (pushType == 0) {
                tokenObj.put("type", "MiPush");
            } else if (pushType == 1) {
                tokenObj.put("type", "HmsPush");
            } else if (pushType == 2) {
                tokenObj.put("type", "FcmPush");
            } else if (pushType == 3) {
                tokenObj.put("type", "FlymePush");
            }else if (pushType == 4) {
                tokenObj.put("type", "OPPOPush");
            }
            else if (pushType == 5) {
                tokenObj.put("type", "VivoPush");
            }
            else if (pushType == 6) {
                tokenObj.put("type", "XtcPush");
            }
            tokenObj.put("id", identity);
            tokenObj.put("token", token);
            tokens.put(tokenObj);
            rootObj.put("tokens", tokens);

            Logger.info(TAG, "Token :" + rootObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();

            Logger.error(TAG, "生成TokenTemplate失败");
            // An empty string makes register return -1.
            return "";
        }

        return rootObj.toString();
    }

    @Override
    public void onNotification(MtcNotification notification) {

        // Only type 7 notifications are handled. Subtype 2 reports success and carries the stub;
        // subtype 3 reports failure. Both clear updating and move on to the next queued token.
        if (notification.type == 7) {

            if (notification.pushNotification.type == 0) {
                Logger.info(TAG, "push checkIn ok");

            } else if (notification.pushNotification.type == 1) {
                Logger.info(TAG, "push checkOut fail");

            } else if (notification.pushNotification.type == 2) {
                stub = notification.pushNotification.info.stub;
                updating = false;
                listener.onPushUpdateTokenResult(notification.index, true,0);
                sendNextToken();
            } else if (notification.pushNotification.type == 3) {
                updating = false;
                listener.onPushUpdateTokenResult(notification.index, false,mapErrorCode(notification.pushNotification.info.reasonCode));
                sendNextToken();

            }

        }

    }

    /**
     * Reason codes 2000, 2001 and 2002 become 3, 2 and 1; any other code gives 3, the same value
     * used for synchronous failures. For example, reason 2001 is reported as 2.
     */
    private int mapErrorCode(int natErrorCode) {
        switch (natErrorCode) {
            case 2000: return 3;
            case 2001: return 2;
            case 2002: return 1;
        }

        return 3;
    }
}
