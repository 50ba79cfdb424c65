/* Stand-in for the Huawei HMS Account Kit: builds the options of a HUAWEI ID sign-in. */
package com.huawei.hms.support.account.request;

public class AccountAuthParamsHelper {

    private boolean accessToken;

    public AccountAuthParamsHelper(AccountAuthParams params) {
        accessToken = params.isAccessTokenRequested();
    }

    public AccountAuthParamsHelper setAccessToken() {
        accessToken = true;
        return this;
    }

    public AccountAuthParams createParams() {
        return new AccountAuthParams(accessToken);
    }
}
