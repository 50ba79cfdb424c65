/* Stand-in for the WeChat OpenSDK. WeChat counts as installed when its package (com.tencent.mm) is,
   as a test may arrange through the package manager; otherwise nothing can be sent. A sent request
   is answered as a user who cancels (ERR_USER_CANCEL) unless a test sets another answer: the
   answer starts the app's <package>.wxapi.WXPayEntryActivity (payments) or
   <package>.wxapi.WXEntryActivity (shares), whose handleIntent call hands it to onResp.
   Test hook: setTestAnswer(errCode), e.g. BaseResp.ErrCode.ERR_OK for a payment made. */
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    private static final String EXTRA_TYPE = "standin_wx_type";
    private static final String EXTRA_ERR_CODE = "standin_wx_err_code";
    private static final String EXTRA_TRANSACTION = "standin_wx_transaction";

    private static volatile int testAnswer = BaseResp.ErrCode.ERR_USER_CANCEL;

    private WXAPIFactory() {
    }

    /** Test hook: the error code WeChat answers the next requests with. */
    public static void setTestAnswer(int errCode) {
        testAnswer = errCode;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext());
    }

    private static final class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? 0x28000000 : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            String entry = req.getType() == ConstantsAPI.COMMAND_PAY_BY_WX ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent()
                    .setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + entry))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, req.getType())
                    .putExtra(EXTRA_ERR_CODE, testAnswer)
                    .putExtra(EXTRA_TRANSACTION, req.transaction);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            Resp resp = new Resp(intent.getIntExtra(EXTRA_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
