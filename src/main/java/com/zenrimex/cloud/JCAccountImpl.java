/*
 * Implements the account API by turning each request into a JCParam object and handing it to the
 * MtcEngine singleton. It returns the engine's cookie as the operation id, or -1 when local
 * validation or the engine call fails. Results come back asynchronously through onNotify, which
 * this object receives because it registers itself as an engine listener on construction. onNotify
 * decodes the account sub-type, maps engine status and reason codes onto the JCAccount constants,
 * and fans the result out to every registered callback, passing the cookie through so callers can
 * match replies to requests.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class JCAccountImpl extends JCAccount implements MtcEngine.MtcNotifyListener {
    /**
     * Every notify method iterates this list. Nothing stops the same callback from being added
     * twice, in which case it gets each event twice. remove drops only the first occurrence.
     */
    private List<JCAccountCallback> mCallbacks =
            new ArrayList<>();

    /**
     * Rejects a null callback up front. Registering with the engine here is what makes onNotify
     * receive account results, so an instance is live as soon as it is constructed.
     */
    JCAccountImpl(JCAccountCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCAccountCallback cannot be null!");
        }
        mCallbacks.add(callback);

        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    protected void destroyObj() {
        mCallbacks.clear();

        MtcEngine.getInstance().removeMtcNotifyListener(this);
    }


    /**
     * Unlike the other operations, this returns the cookie even when the engine call fails. In
     * that case a failure callback with the same cookie and a null list is also queued, so callers
     * must handle both the return value and the callback.
     */
    public int queryUserStatus(final List<String> userIdList) {
        JCParam.queryUserStatus queryUserStatus = new JCParam.queryUserStatus();
        queryUserStatus.userIdList = userIdList;
        JCResult res = MtcEngine.getInstance().queryUserStatus(queryUserStatus);
        if (res.succ) {
            JCLog.info(TAG, "查询用户状态，操作号:%d", res.cookie);
        } else {
            JCLog.error(TAG, "查询用户失败，操作号:%d", res.cookie);
            notifyQueryUserStatus(res.cookie, false, null);
        }

        return res.cookie;
    }

    /**
     * No duplicate or null check. The callback simply joins the fan-out list used by every notify
     * method.
     */
    protected void addCallback(JCAccountCallback callback) {
        mCallbacks.add(callback);
    }

    protected void removeCallback(JCAccountCallback callback) {
        mCallbacks.remove(callback);
    }

    @Override
    public int queryAccount(String account, String accountTypeS) {

        if (TextUtils.isEmpty(account)) {
            JCLog.error(TAG, "账户不能为空");
            return -1;
        }
        JCParam.AuthCode authCode = new JCParam.AuthCode();
        authCode.accountTypeS = accountTypeS;//类别
        authCode.account = account;

        JCResult jcResult = MtcEngine.getInstance().queryAccountX(authCode);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    @Override
    public int requestAuthCode(int type, String accountTypeS, String account, String templates) {
        if (account.isEmpty()) {
            JCLog.error(TAG, "账户不能为空");
            return -1;
        }
        if (templates.isEmpty()) {
            templates = "您请求的验证码为%s。";
        }
        JCParam.AuthCode authCode = new JCParam.AuthCode();
        authCode.type = type;//类别
        authCode.accountTypeS = accountTypeS;
        authCode.account = account;
        authCode.templates = templates;

        JCResult jcResult = MtcEngine.getInstance().requestAuthCodeX(authCode);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    @Override
    public int registerAccount(String accountTypeS,
                               String authCode,
                               String account,
                               String password) {
        if (authCode.isEmpty()) {
            JCLog.error(TAG, "验证码不能为空");
            return -1;
        }
        if (account.isEmpty()) {
            JCLog.error(TAG, "账号不能为空");
            return -1;
        }

        if (password.isEmpty()) {
            JCLog.error(TAG, "密码不能为空");
            return -1;
        }

        JCParam.Register register = new JCParam.Register();
        register.accountTypeS = accountTypeS;
        register.account = account;
        register.authCode = authCode;
        register.password = password;

        JCResult jcResult = MtcEngine.getInstance().registerAccountX(register);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    @Override
    public int resetPassword(String accountTypeS, String authCode, String account, String password) {
        if (authCode.isEmpty()) {
            JCLog.error(TAG, "验证码不能为空");
            return -1;
        }
        if (account.isEmpty()) {
            JCLog.error(TAG, "账号不能为空");
            return -1;
        }

        if (password.isEmpty()) {
            JCLog.error(TAG, "密码不能为空");
            return -1;
        }
        JCParam.ResetPassword resetPassword = new JCParam.ResetPassword();
        resetPassword.accountTypeS = accountTypeS;
        resetPassword.account = account;
        resetPassword.authCode = authCode;
        resetPassword.password = password;

        JCResult jcResult = MtcEngine.getInstance().resetPasswordX(resetPassword);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    /**
     * Takes no account or verification code and sends only the old and new passwords. Both must be
     * non-null and non-empty, or the method returns -1.
     */
    public int changePassword(String oldPassword, String rnewPassword) {
        if (oldPassword.isEmpty()) {
            JCLog.error(TAG, "旧密码不能为空");
            return -1;
        }
        if (rnewPassword.isEmpty()) {
            JCLog.error(TAG, "新密码不能为空");
            return -1;
        }

        JCParam.changePassword changePassword = new JCParam.changePassword();
        changePassword.oldPassword = oldPassword;
        changePassword.rnewPassword = rnewPassword;

        JCResult jcResult = MtcEngine.getInstance().changePasswrod(changePassword);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }


    /**
     * No password is sent. On success the password arrives later in onFetchPassword, taken from
     * the engine's fetch-password success payload.
     */
    public int fetchPassword(String accountTypeS, String authCode, String account) {
        if (authCode.isEmpty()) {
            JCLog.error(TAG, "验证码不能为空");
            return -1;
        }
        if (account.isEmpty()) {
            JCLog.error(TAG, "账号不能为空");
            return -1;
        }
        JCParam.FetchPassword fetchPassword = new JCParam.FetchPassword();
        fetchPassword.accountTypeS = accountTypeS;
        fetchPassword.account = account;
        fetchPassword.authCode = authCode;

        JCResult jcResult = MtcEngine.getInstance().fetchPasswordX(fetchPassword);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    /**
     * key and value go to the engine without any checks. Only the engine's success flag decides
     * between returning the cookie and returning -1.
     */
    public int setAccountProperty(String key, String value) {
        JCParam.AccountProperty property = new JCParam.AccountProperty();
        property.key = key;
        property.value = value;

        JCResult jcResult = MtcEngine.getInstance().setAccountProperty(property);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }

    /**
     * The property value is not returned here. It arrives later through onGetAccountProperty,
     * tagged with the returned cookie.
     */
    public int getAccountProperty(String key) {
        JCParam.AccountProperty property = new JCParam.AccountProperty();
        property.key = key;
        JCResult jcResult = MtcEngine.getInstance().getAccountProperty(property);
        if (jcResult.succ) {
            return jcResult.cookie;
        } else {
            return -1;
        }
    }


    @Override
    public void onNotify(JCNotify notify) {
        switch (notify.type) {
            // 帐号相关通知
            case 6: {
                JCNotify.Account accountNotify = notify.accountNotify;
                // Sub-types 1 to 16 come in pairs, with the odd value meaning success and the even
                // one failure, for status query, auth code, register, reset, change, fetch, set
                // property and get property. Success passes reason -1, and failure passes the
                // translated reason code. For example, type 4 with reasonCode 3 becomes
                // onRequestAuthCode(cookie, false, 3). Sub-types 17 and 18 handle account queries.
                if (accountNotify.type == 1) {
                    // 查询成功
                    List<JCAccountItem> accountList = new ArrayList<>();
                    // Builds the whole converted list before notifying, mapping each engine status
                    // into a JCAccount user-status value.
                    for (JCNotify.Account.QueryUserStatusItem item : accountNotify.queryUserStatus.resultList) {
                        JCAccountItem accountItem = new JCAccountItem();
                        accountItem.userId = item.userId;
                        accountItem.status = this.translateFromMtcStatus(item.status);
                        accountList.add(accountItem);
                    }

                    notifyQueryUserStatus(notify.cookie, true, accountList);
                } else if (accountNotify.type == 2) {
                    notifyQueryUserStatus(notify.cookie, false, null);
                } else if (accountNotify.type == 17) {
                    // The account query reverses the usual pattern. Success carries the translated
                    // reason code, while failure carries -1.
                    notifyQueryAccount(notify.cookie, true, translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 18) {
                    notifyQueryAccount(notify.cookie, false, -1);
                } else if (accountNotify.type == 3) {
                    notifyRequestAuthCode(notify.cookie, true, -1);
                } else if (accountNotify.type == 4) {
                    notifyRequestAuthCode(notify.cookie, false,
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 5) {
                    notifyRegister(notify.cookie, true, -1);
                } else if (accountNotify.type == 6) {
                    notifyRegister(notify.cookie, false,
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 7) {
                    notifyResetPassword(notify.cookie, true, -1);
                } else if (accountNotify.type == 8) {
                    notifyResetPassword(notify.cookie, false,
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 9) {
                    notifyChangePassword(notify.cookie, true, -1);
                } else if (accountNotify.type == 10) {
                    notifyChangePassword(notify.cookie, false,
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 11) {
                    notifyFetchPassword(notify.cookie, true, accountNotify.fetchPasswordSuccess.password, -1);
                } else if (accountNotify.type == 12) {
                    // Failure paths pass an empty string, not null, for the password or property
                    // value, so callbacks can use it without a null check.
                    notifyFetchPassword(notify.cookie, false, "",
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 13) {
                    notifySetAccountProperty(notify.cookie, true, -1);
                } else if (accountNotify.type == 14) {
                    notifySetAccountProperty(notify.cookie, false,
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                } else if (accountNotify.type == 15) {
                    notifyGetAccountProperty(notify.cookie, true, accountNotify.getPropertySuccess.value, -1);
                } else if (accountNotify.type == 16) {
                    notifyGetAccountProperty(notify.cookie, false, "",
                            translateFromMtcUeReason(accountNotify.reason.reasonCode));
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * This is the only notify method that posts to the client thread. The others call the
     * callbacks directly on whatever thread delivers onNotify.
     */
    private void notifyQueryUserStatus(final int operationId, final boolean queryResult, final List<JCAccountItem> accountItemList) {
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (JCAccountCallback item : mCallbacks) {
                    item.onQueryUserStatusResult(operationId, queryResult, accountItemList);
                }
            }
        });
    }

    private void notifyQueryAccount(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onQueryAccount(operationId, success, queryReason);
        }
    }

    private void notifyRequestAuthCode(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onRequestAuthCode(operationId, success, queryReason);
        }
    }

    private void notifyRegister(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onRegister(operationId, success, queryReason);
        }
    }

    private void notifyResetPassword(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onResetPassword(operationId, success, queryReason);
        }
    }

    private void notifyChangePassword(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onChangePassword(operationId, success, queryReason);
        }
    }

    private void notifyFetchPassword(final int operationId, final boolean success, final String password, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onFetchPassword(operationId, success, password, queryReason);
        }
    }

    private void notifySetAccountProperty(final int operationId, final boolean success, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onSetAccountProperty(operationId, success, queryReason);
        }
    }

    private void notifyGetAccountProperty(final int operationId, final boolean success, final String value, final int queryReason) {
        for (JCAccountCallback item : mCallbacks) {
            item.onGetAccountProperty(operationId, success, value, queryReason);
        }
    }

    /**
     * Values -1 to 3 map onto the matching JCAccount status constant. For example, engine status 3
     * becomes ONLINE (3), and an unknown status such as 7 becomes ERR (-1).
     */
    private int translateFromMtcStatus(int mtcStatus) {
        switch (mtcStatus) {
            case -1:
                return JCAccount.ACCOUNT_USER_STATUS_ERR;
            case 0:
                return JCAccount.ACCOUNT_USER_STATUS_NOT_FOUND;
            case 1:
                return JCAccount.ACCOUNT_USER_STATUS_OFFLINE;
            case 2:
                return JCAccount.ACCOUNT_USER_STATUS_PUSH;
            case 3:
                return JCAccount.ACCOUNT_USER_STATUS_ONLINE;
            default:
                return JCAccount.ACCOUNT_USER_STATUS_ERR;
        }
    }

    /**
     * Codes 0 to 9 map to the reason constant with the same value. Anything else, such as 42,
     * becomes UNKOWN_REASON (6), so callbacks only ever see values from 0 to 9.
     */
    private int translateFromMtcUeReason(int reason) {
        switch (reason) {
            case 0:
                return JCAccount.ACCOUNT_REASON_EXIST;
            case 1:
                return JCAccount.ACCOUNT_REASON_NOTEXIST;
            case 2:
                return JCAccount.ACCOUNT_REASON_AUTHCODE_ERROR;
            case 3:
                return JCAccount.ACCOUNT_REASON_AUTHCODE_EXPIRED;
            case 4:
                return JCAccount.ACCOUNT_REASON_TOO_MANY_TIMES;
            case 5:
                return JCAccount.ACCOUNT_REASON_AUTH_BLOCKED;
            case 6:
                return JCAccount.ACCOUNT_REASON_UNKOWN_REASON;
            case 7:
                return JCAccount.ACCOUNT_REASON_NOUSER_ENTRY;
            case 8:
                return JCAccount.ACCOUNT_REASON_NOT_FOUND;
            case 9:
                return JCAccount.ACCOUNT_REASON_PASSWORD_ERROR;
            default:
                return JCAccount.ACCOUNT_REASON_UNKOWN_REASON;
        }
    }
}
