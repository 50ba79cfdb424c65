/* Stand-in for the Huawei HMS Account Kit: hands out the sign-in service and reads the result of
   the sign-in screen. A result without an account in it is the cancelled sign-in, status 2012. */
package com.huawei.hms.support.account;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Tasks;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.support.account.request.AccountAuthParams;
import com.huawei.hms.support.account.result.AuthAccount;
import com.huawei.hms.support.account.service.AccountAuthService;
import com.huawei.hms.support.api.client.Status;

public class AccountAuthManager {

    public static AccountAuthService getService(Activity activity, AccountAuthParams params) {
        return new AccountAuthService();
    }

    public static Task<AuthAccount> parseAuthResultFromIntent(Intent data) {
        String accessToken = data == null ? null : data.getStringExtra("accessToken");
        if (accessToken == null) {
            return Tasks.fromException(new ApiException(new Status(2012, "sign in cancelled")));
        }
        return Tasks.fromResult(new AuthAccount(accessToken));
    }
}
