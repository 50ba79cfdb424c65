/*
 * Receives WeChat payment results, forwards each response to RxBus subscribers as a
 * BaseRespHolder, then closes without animation. The IWXAPI is created once in onCreate and reused
 * for new intents, so onNewIntent depends on onCreate having run.
 */
package com.zenrimex.cyvabex.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zenrimex.cyvabex.holder.BaseRespHolder;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.rx.RxBus;
import com.cyvabex.R;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wx_app_id));
        api.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this latest intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.info("BaseWXPayEntryActivity", "type:" + resp.getType() + ", openId:" + resp.openId + ", transaction:" + resp.transaction + ", errCode:" + resp.errCode + ", errStr:" + resp.errStr);
        assert resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX;
        // Only subscribers already observing BaseRespHolder receive this, since the bus keeps no
        // past events.
        RxBus.getInstance().post(new BaseRespHolder(resp));
        finish();
        // Zero animations make the close instant.
        overridePendingTransition(0, 0);
    }
}
