/*
 * Registers a device push token with MtcEngine one request at a time and reports each outcome to a
 * single JCNewPushCallback. init stores the template type and id and opens new push. updateToken
 * turns a push type, app id and token into a JSON token template, queues it under a new cookie and
 * tries to start. startUpdateToken sends the head of the queue only when nothing is in flight and
 * the client state is 3 or there is no client. A result notify clears the in-flight flag and moves
 * on, and the stub from a successful update feeds later updates and uninit.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcPushConstants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类功能描述：新推送实现类
 */
public class JCNewPushImpl extends JCNewPush implements MtcEngine.MtcNotifyListener, JCClientCallback, MtcPushConstants {

    static final String TAG = JCNewPushImpl.class.getSimpleName();
    /**
     * These names become the "type" value inside each token template.
     */
    private static final String SERVICE_NAME_MI = "MiPush";
    private static final String SERVICE_NAME_HMS = "HmsPush";
    private static final String SERVICE_NAME_FCM = "FcmPush";
    private static final String SERVICE_NAME_FLYME = "FlymePush";
    private static final String SERVICE_NAME_OPPO = "OPPOPush";
    private static final String SERVICE_NAME_VIVO = "VivoPush";
    private static final String SERVICE_NAME_XTC = "XtcPush";

    private JCClient mClient;
    private JCNewPushCallback mCallback;

    private String mTemplateId;
    private int mTemplateType;
    private String mStub; // 更新token成功后mtc返回的参数，卸载token时使用


    /**
     * Set from the moment a template is sent until a push notify of subtype 2 or 3, or an
     * immediate send failure, so only one request is outstanding.
     */
    private boolean mIsUpdate = false;  //是否正在注册token
    private List<TokenTemplate> mTokenTemplatesList = new ArrayList<TokenTemplate>(); // 待注册的TokenTemplate队列
    /**
     * Pre-incremented, so the first updateToken returns 1 and the next 2; -1 is kept for
     * rejection.
     */
    private int mCookie = 0;

    /**
     * 构造函数
     *
     * @param client   客户端对象
     * @param callback 推送结果回调
     */
    JCNewPushImpl(JCClient client, JCNewPushCallback callback) {
        // 添加注册成功的回调
        if (client != null) {
            // The client is optional; without one, startUpdateToken treats the state as online.
            mClient = client;
            mClient.addCallback(this);
        }

        mCallback = callback;
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    public void destroyObj() {
        if (mClient != null) {
            mClient.removeCallback(this);
            mClient = null;
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        // Besides unregistering, this uninitializes the whole MtcEngine.
        MtcEngine.getInstance().uninitialize();
    }

    @Override
    public boolean init(@TEMPLATE_TYPE int type, String tId) {
        // The template is stored even if openNewPush fails; only the open result is returned.
        mTemplateType = type;
        mTemplateId = tId;
        JCParam.Push openPush = new JCParam.Push();
        openPush.enable = true;
        JCResult result = MtcEngine.getInstance().openNewPush(openPush);
        return result.succ;
    }

    @Override
    public boolean uninit() {
        // uninit needs a stub from an earlier successful update; otherwise it returns false and
        // changes nothing. Past this check, state is cleared whatever checkout returns, and
        // updateToken returns -1 until init is called again.
        if (TextUtils.isEmpty(mStub)) {
            JCLog.error(TAG, "uninit 失败 Stub为空");
            return false;
        }
        JCResult result = MtcEngine.getInstance().checkout(mStub);
        JCLog.info(TAG, "uninit");
        mStub = null;
        mTemplateId = null;
        mTokenTemplatesList.clear();
        return result.succ;
    }

    @Override
    public int updateToken(int type, String id, String token) {
        if (TextUtils.isEmpty(mTemplateId)) {
            JCLog.error(TAG, "未init");
            return -1;
        }
        String tokenTemplate = buildToken(type, id, token);
        if (TextUtils.isEmpty(tokenTemplate)) {
            return -1;
        }
        TokenTemplate tt = new TokenTemplate();
        // The cookie is returned at once even if sending is deferred; the outcome later arrives
        // through onPushUpdateTokenResult with that cookie.
        tt.cookie = ++mCookie;
        tt.template = tokenTemplate;
        mTokenTemplatesList.add(tt);
        startUpdateToken();
        return mCookie;
    }

    @Override
    public void dealNotify(String data, int domain, String functionName) {
        // Only data starting with "MtcPush" is forwarded; anything else is ignored.
        if (data.startsWith("MtcPush")) {
            MtcEngine.getInstance().dealNotify(data, domain, functionName);
        }
    }

    private void startUpdateToken() {
        if (mIsUpdate) {
            return;
        }
        if (mTokenTemplatesList.size() <= 0) {
            return;
        }
        // 无客户端时视为在线
        int state = mClient == null ? 3 : mClient.getState();
        // While offline, entries stay queued until onClientStateChange reports state 3.
        if (state != 3) {
            return;
        }
        mIsUpdate = true;

        // The entry leaves the queue before sending, so a failed entry is reported once and not
        // retried.
        TokenTemplate tt = mTokenTemplatesList.get(0);
        mTokenTemplatesList.remove(0);
        JCLog.info("updatePushInfo", "tokenTemplate: " + tt.template +
                "\r\ntemplateID: " + mTemplateId + "\r\n cookie: " + tt.cookie + "\r\nstub: " + mStub);
        JCResult result = MtcEngine.getInstance().updatePushInfo(tt.template, mTemplateId, mStub, tt.cookie);
        // A synchronous failure is reported with result.cookie and REASON_OTHER_ERROR, then the
        // next queued entry is tried at once.
        if (!result.succ) {
            mIsUpdate = false;
            mCallback.onPushUpdateTokenResult(result.cookie, false,
                    JCNewPush.REASON_OTHER_ERROR);
            JCLog.info(TAG, "updatePushInfo 调用失败");
            startUpdateToken();
        }
    }

    /**
     * buildToken:
     *
     * @param type  类型
     * @param pid   pid 推送AppId/senderId
     * @param token token 推送token
     * @return 返回String类型，返回值为TokenTemplate字符串
     */
    private String buildToken(int type, String pid, String token) {
        // {"tokens":[{"type":"MiPush","id":"","token":""}]}
        JSONObject object = new JSONObject();
        JSONArray tokens = new JSONArray();
        JSONObject json = new JSONObject();
        try {
            if (type == JCNewPush.MI) {
                // 小米
                json.put("type", SERVICE_NAME_MI);
            } else if (type == JCNewPush.HMS) {
                // 华为
                json.put("type", SERVICE_NAME_HMS);
            } else if (type == JCNewPush.FCM) {
                // FCM
                json.put("type", SERVICE_NAME_FCM);
            } else if (type == JCNewPush.FLYME) {
                // FLYME
                json.put("type", SERVICE_NAME_FLYME);
            } else if (type == JCNewPush.OPPO) {
                // OPPO
                json.put("type", SERVICE_NAME_OPPO);
            } else if (type == JCNewPush.VIVO) {
                // VIVO
                json.put("type", SERVICE_NAME_VIVO);
            } else if (type == JCNewPush.XTC) {
                // An unlisted type writes no "type" key, but the template is still built and
                // queued.
                json.put("type", SERVICE_NAME_XTC);
            }
            json.put("id", pid);
            json.put("token", token);
            tokens.put(json);
            object.put("tokens", tokens);
            JCLog.info(TAG, "Token :" + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            JCLog.error(TAG, "生成TokenTemplate失败");
            return "";
        }
        return object.toString();
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only notify type PUSH carries pushNotify. Subtypes 0 and 1 are only logged.
        if (notify.type != JCNotify.PUSH) {
            return;
        }
        if (notify.pushNotify.type == 0) {
            JCLog.info(TAG, "push checkIn ok");
        } else if (notify.pushNotify.type == 1) {
            JCLog.info(TAG, "push checkOut fail");
        } else if (notify.pushNotify.type == 2) {
            // Subtype 2 saves the returned stub for the next update and for uninit, then advances
            // the queue; subtype 3 reports the mapped reason and also advances.
            mStub = notify.pushNotify.update.stub;
            mIsUpdate = false;
            mCallback.onPushUpdateTokenResult(notify.cookie, true, JCNewPush.REASON_NONE);
            startUpdateToken();
        } else if (notify.pushNotify.type == 3) {
            mIsUpdate = false;
            mCallback.onPushUpdateTokenResult(notify.cookie, false, translateFromMtc(notify.pushNotify.update.reason));
            startUpdateToken();
        }
    }

    @Override
    public void onLogin(boolean succ, int errorCode) {

    }

    @Override
    public void onClientStateChange(int newState, int oldState) {
        // Reaching state 3 releases any templates queued while offline.
        if (newState == 3) {
            // 上线
            startUpdateToken();
        }
    }

    @Override
    public void onLogout(int reason) {

    }

    /**
     * 2002 maps to REASON_TEMPLATE_REQUIRED, 2001 to REASON_AGENT_ERROR, and any other code to
     * REASON_OTHER_ERROR.
     */
    private int translateFromMtc(int reason) {
        switch (reason) {
            case 2002:
                return JCNewPush.REASON_TEMPLATE_REQUIRED;
            case 2001:
                return JCNewPush.REASON_AGENT_ERROR;
            default:
                return JCNewPush.REASON_OTHER_ERROR;
        }
    }

    private class TokenTemplate {
        int cookie;
        String template;
    }
}
