package com.zenrimex.cyvabex.login;

/**
 * The outcome of a sign-in with a social account: its type ("facebook", "google", "huawei") and
 * the access token that the account service checks.
 */
public class LoginResult {

    private final String accountType;
    private final String accessToken;

    public LoginResult(String accountType, String accessToken) {
        this.accountType = accountType;
        this.accessToken = accessToken;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
