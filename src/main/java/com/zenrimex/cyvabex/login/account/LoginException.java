/*
 * Unchecked exception carrying a login failure category in code and a finer reason in subCode; the
 * one-argument constructor sets subCode to 0.
 */
package com.zenrimex.cyvabex.login.account;

public class LoginException extends RuntimeException {

    private int code;
    private int subCode;

    public LoginException(int code) {
        this(code, 0);
    }

    public LoginException(int code, int subCode) {
        this.code = code;
        this.subCode = subCode;
    }

    public int getCode() {
        return code;
    }

    public int getSubCode() {
        return subCode;
    }
}
