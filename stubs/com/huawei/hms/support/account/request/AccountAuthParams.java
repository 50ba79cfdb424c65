/* Stand-in for the Huawei HMS Account Kit: the options of a HUAWEI ID sign-in. */
package com.huawei.hms.support.account.request;

public class AccountAuthParams {

    public static final AccountAuthParams DEFAULT_AUTH_REQUEST_PARAM = new AccountAuthParams(false);

    private final boolean accessToken;

    AccountAuthParams(boolean accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isAccessTokenRequested() {
        return accessToken;
    }
}
