package com.zenrimex.cyvabex.huawei;

import android.app.Activity;
import android.content.Context;

import com.huawei.hms.support.account.AccountAuthManager;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.request.AccountAuthParamsHelper;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.zenrimex.cyvabex.hmspush.HmsPushManager;

/**
 * The HUAWEI ID sign-in service, asking for an access token. The service of the last sign-in is
 * kept so that signOut signs that ID out.
 */
public class HuaweiSdkHelper {

    private static final HuaweiSdkHelper INSTANCE = new HuaweiSdkHelper();

    private AccountAuthService service;

    public static HuaweiSdkHelper getInstance() {
        return INSTANCE;
    }

    /**
     * HUAWEI ID sign-in needs HMS Core on the device.
     */
    public static boolean isAvailable(Context context) {
        return HmsPushManager.isHmsAvailable(context);
    }

    AccountAuthService getService(Activity activity) {
        AccountAuthParams params = new AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM)
                .setAccessToken()
                .createParams();
        service = AccountAuthManager.getService(activity, params);
        return service;
    }

    public void signOut() {
        if (service != null) {
            service.signOut();
        }
    }
}
