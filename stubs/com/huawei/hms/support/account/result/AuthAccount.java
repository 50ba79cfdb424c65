/* Stand-in for the Huawei HMS Account Kit: a signed-in HUAWEI ID. */
package com.huawei.hms.support.account.result;

public class AuthAccount {

    private final String accessToken;

    public AuthAccount(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
