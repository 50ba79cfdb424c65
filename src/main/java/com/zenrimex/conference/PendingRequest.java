/*
 * Tracks one outstanding group refresh, keyed by cookie, and turns the native notifications for it
 * into a single result. After a refresh succeeds it asks for the group properties with the same
 * cookie and stores the refresh JSON in jsonResult. It builds the final result from that stored
 * JSON once the properties arrive. Any failure along the way is turned into a
 * MtcGroupRefreshDidFailNotification, so the engine forwards one notification per request.
 */
package com.zenrimex.conference;

import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pending request.
 */
class PendingRequest {
    /**
     * Cookie passed to the native calls; match compares against it, and the properties request
     * reuses it so that reply is routed here too.
     */
    int cookie;
    /**
     * Only mode 0, group refresh, is handled; any other mode never matches.
     */
    int mode;
    ConfMessages.ConfTitleHolder params;
    /**
     * Notification the engine forwards once matched is true; it stays null for names this request
     * does not recognise.
     */
    MtcNotification result;
    /**
     * True once the request has finished, which tells the engine to forward result and drop the
     * request.
     */
    boolean matched;
    /**
     * Refresh JSON saved between the refresh reply and the properties reply.
     */
    String jsonResult;

    /**
     * Returns true whenever the cookie matches in mode 0, even when the request has not finished,
     * so the engine swallows the intermediate notification instead of forwarding it.
     */
    boolean match(int cookie, String name, String info) {
        if (this.cookie != cookie) {
            return false;
        }
        // 目前仅仅支持处理 刷新群组
        if (mode == 0) {
            matched = handleGroupNotification(name, info);
            return true;
        }
        return false;
    }

    /**
     * 刷新群组得到通知后处理
     *
     * @return 是否已终结
     */
    private boolean handleGroupNotification(String name, String info) {
        if ("MtcGroupRefreshOkNotification".equals(name)) {
            // 请求群组属性以补充名称
            int ret = MtcGroup.Mtc_GroupGetProperties(cookie, params.name);
            if (Mtc.ZOK != ret) {
                // 强制回调刷新失败
                failWith(2002);
                return true;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("MtcGroupRefreshOkNotification", info);
                jsonResult = jsonObject.toString();
                // Returns false because the request is not finished until the properties reply
                // arrives.
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                // 强制回调刷新失败
                failWith(2002);
                return true;
            }
        } else {
            if ("MtcGroupRefreshDidFailNotification".equals(name)) {
                result = MtcNotification.create(name, cookie, info);
            } else if ("MtcGroupGetPropertiesOkNotification".equals(name)) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    // The refresh info was stored as a string value, so it is parsed a second time
                    // here to get an object that can be edited.
                    JSONObject jsonRefresh = new JSONObject(jsonObject.optString("MtcGroupRefreshOkNotification"));
                    JSONObject jsonGroup = new JSONObject(info).optJSONObject("Properties");
                    jsonRefresh.put("DisplayName", jsonGroup.optString("Name"));
                    result = MtcNotification.create("MtcGroupRefreshOkNotification", cookie,
                            jsonRefresh.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 强制回调刷新失败
                    failWith(2002);
                    return true;
                }
            } else if ("MtcGroupGetPropertiesDidFailNotification".equals(name)) {
                result = MtcNotification.create("MtcGroupRefreshDidFailNotification", cookie, info);
            }
            // Any other name under this cookie also ends the request, with result left unchanged.
            return true;
        }
    }

    /**
     * 强制回调刷新失败
     */
    private void failWith(int reasonCode) {
        // The payload is always built, even if a put fails, so the engine still has a failure
        // notification to forward.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("RidType", 0);
            jsonObject.put("Rid", params.name);
            jsonObject.put("ReasonCode", reasonCode);
            jsonObject.put("ReasonDetail", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = MtcNotification.create("MtcGroupRefreshDidFailNotification",
                cookie, jsonObject.toString());
    }
}
