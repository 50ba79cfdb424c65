/*
 * Receives results that the WeChat app returns to this app and records them as analytics events.
 * onCreate and onNewIntent both pass the intent to a freshly created IWXAPI, which calls onResp
 * back on this activity. The activity finishes after reporting, or at once if the intent is not
 * handled.
 */
package com.zenrimex.cyvabex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The app id comes from the wx_app_id string resource; a new API object is built for each
        // intent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        boolean isInvite = false;
        String from = "";
        boolean moments = false;
        try {
            // resp.transaction carries JSON with isInvite, from and moments; if parsing fails, the
            // defaults false, empty and false are kept and the result is still tracked.
            JSONObject jsonObject = new JSONObject(resp.transaction);
            isInvite = jsonObject.optBoolean("isInvite");
            from = jsonObject.optString("from");
            moments = jsonObject.optBoolean("moments");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.info("BaseWXEntryActivity", "from: " + from + " errCode: " + resp.errCode + " errStr: " + resp.errStr);
        // The event is inviteResult or shareResult and the target is moments or wechat; only a
        // send failure adds the error string. Example: ERR_OK with isInvite false and moments true
        // logs shareResult, to moments, result ok.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                EventTracker.trackEventPairs(this, isInvite ? "inviteResult" : "shareResult",
                        new String[]{"from", from, "to", moments ? "moments" : "wechat", "result", "ok"});
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                EventTracker.trackEventPairs(this, isInvite ? "inviteResult" : "shareResult",
                        new String[]{"from", from, "to", moments ? "moments" : "wechat", "result", "cancel"});
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                EventTracker.trackEventPairs(this, isInvite ? "inviteResult" : "shareResult",
                        new String[]{"from", from, "to", moments ? "moments" : "wechat", "result", "fail", "error",
                                resp.errStr});
                break;
            // Other error codes record no event.
            default:
                break;
        }
        // Finishes in every case so the activity does not stay open.
        finish();
    }

}
