/*
 * Collects the options for inviting a SIP party into a conference and turns them into the
 * key/value JSON that buildSipParam returns.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceSipInviteInfo {
    /**
     * 主叫号码
     */
    public String callerNum;
    /**
     * 显示的名称
     */
    public String displayName;
    /**
     * 是否使用视频
     */
    public boolean video;
    /**
     * 被叫是否为SIP Uri
     */
    public boolean sipUri;
    /**
     * 是否通过SIP Uri路由
     */
    public boolean route;
    /**
     * 是否使用mcu
     */
    public boolean mcu;
    /**
     * DTMF密码
     */
    public String dtmfPassowrd;
    public String userId;
    public String coreNetwork;

    /**
     * The display name and DTMF password are added only when non-empty, and the conf2 mode key is
     * always true. callerNum, userId and coreNetwork are not written. Returns null if building the
     * JSON fails.
     */
    public String buildSipParam(){
        try {
            JSONObject object = new JSONObject();
            object.put("MtcSgwDeliIsCalleeSipUriKey", sipUri);
            object.put("MtcSgwDeliIsRoutedBySipUriKey", route);
            object.put("MtcSgwDeliConf2ModeKey", true);
            if (!TextUtils.isEmpty(displayName)) {
                object.put("MtcSgwDeliCalleeDisplayNameKey", displayName);
            }
            object.put("MtcSgwDeliIsMcuKey", mcu);
            object.put("MtcSgwDeliIsVideoKey", video);
            if (!TextUtils.isEmpty(dtmfPassowrd)) {
                object.put("MtcSgwDeliDtmfPwdKey", dtmfPassowrd);
            }
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
