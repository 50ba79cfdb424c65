/*
 * Mutable holder that travels through LoginFlow.verifyAccount. It carries the phone number,
 * verification code and account id for the query, plus the verify type that chooses between the
 * Mtc query (1) and the server request (any other value). The Mtc path writes the query's reason
 * code into status.
 */
package com.zenrimex.cyvabex.login.account;

public class LoginParams {
    private String phoneNumber;
    private String verifyCode;
    private int accountId;
    /**
     * Written by LoginFlow's Mtc notification handler; this class offers no getter for it.
     */
    private int status;
    // 1 用 mtc 接口验证, 其他用服务器接口验证
    private int verifyType = 1;

    public LoginParams(int verifyType, String phoneNumber, String verifyCode, int accountId) {
        // The constructor argument replaces the field's default of 1.
        setVerifyType(verifyType);
        setPhoneNumber(phoneNumber);
        setVerifyCode(verifyCode);
        setAccountId(accountId);
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(int verifyType) {
        this.verifyType = verifyType;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
