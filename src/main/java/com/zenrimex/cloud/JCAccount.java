/*
 * Provides the account API: query user presence and accounts, request verification codes,
 * register, reset, change or fetch passwords, and read or write account properties. Most
 * operations return an int operation id at once, and the outcome arrives later through
 * JCAccountCallback with that same id. A single shared instance is kept in sAccount. create builds
 * it on first use and returns it unchanged afterwards, and destroy tears it down later on the
 * client thread.
 */
package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public abstract class JCAccount {
    /**
     * Reason codes reported to callbacks. Success callbacks pass -1 (NONE), and the values 0 to 9
     * line up one-to-one with the engine reason codes in JCAccountImpl.translateFromMtcUeReason,
     * where any unmatched code falls back to UNKOWN_REASON.
     */
    public static final int ACCOUNT_REASON_NONE = -1;
    public static final int ACCOUNT_REASON_EXIST = 0;//帐号已经存在
    public static final int ACCOUNT_REASON_NOTEXIST = 1; //帐号不存在
    public static final int ACCOUNT_REASON_AUTHCODE_ERROR = 2; //验证码不正确
    public static final int ACCOUNT_REASON_AUTHCODE_EXPIRED = 3; //验证码已经过期
    public static final int ACCOUNT_REASON_TOO_MANY_TIMES = 4; //验证码重复请求过多
    public static final int ACCOUNT_REASON_AUTH_BLOCKED = 5; //验证次数太多验证码被封鎖
    public static final int ACCOUNT_REASON_UNKOWN_REASON = 6; //未知原因
    public static final int ACCOUNT_REASON_NOUSER_ENTRY = 7;
    public static final int ACCOUNT_REASON_NOT_FOUND = 8;
    public static final int ACCOUNT_REASON_PASSWORD_ERROR = 9;

    public static final String ACCOUNT_TYPE_PHONE = "phone"; //电话号码
    public static final String ACCOUNT_TYPE_EMAIL = "email"; //邮箱
    public static final String ACCOUNT_TYPE_WECHAT = "wechat"; //微信
    public static final String ACCOUNT_TYPE_UID = "uid"; //UID
    public static final String ACCOUNT_TYPE_QQ = "qq";
    public static final String ACCOUNT_TYPE_WEIBO = "weibo";
    public static final String ACCOUNT_TYPE_FACEBOOK = "facebook";
    public static final String ACCOUNT_TYPE_TWITTER = "twitter";
    public static final String ACCOUNT_TYPE_SNAPCHAT = "snapchat";
    public static final String ACCOUNT_TYPE_INSTAGRAM = "instagram";
    public static final String ACCOUNT_TYPE_USERNAME = "username";

    /**
     * Presence values reported per user. The values -1 to 3 match the engine status values in
     * JCAccountImpl.translateFromMtcStatus, and any other engine value becomes ERR.
     */
    public static final int ACCOUNT_USER_STATUS_ERR = -1; //未知状态
    public static final int ACCOUNT_USER_STATUS_NOT_FOUND = 0; //离线（"没找到该用户"）
    public static final int ACCOUNT_USER_STATUS_OFFLINE = 1; //离线
    public static final int ACCOUNT_USER_STATUS_PUSH = 2; //以通过其他应用的消息通道登录,ip push
    public static final int ACCOUNT_USER_STATUS_ONLINE = 3; //上线

    /**
     * Request kinds for the type argument of requestAuthCode, which is copied as-is into the
     * engine request.
     */
    public static final int ACCOUNT_FETCH_PASSWORD = 0; //取回密码
    public static final int ACCOUNT_RESET_PASSWORD = 1; //重新设置密码，必须再校对原密码
    public static final int ACCOUNT_CREATE_ACCOUNT = 2; //创建给别人设置的帐号。
    public static final int ACCOUNT_ADD_RELATIONSHIP = 3; //添加与该帐号的关系

    /**
     * These source-retention annotations have empty bodies and only tag parameters and fields.
     * They add no check the compiler or runtime performs, so any int or String is still accepted.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface UserStatus {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestAuthCodeType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountType {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountReason {
    }

    static final String TAG = "JCAccount";

    /**
     * Shared instance set by create and cleared only inside the task posted by destroy, so it can
     * stay non-null for a while after destroy returns.
     */
    private static JCAccount sAccount;


    /**
     * When an instance already exists, the callback passed here is ignored rather than added, so a
     * second caller receives no events through it. Use addCallback for extra listeners.
     */
    public static JCAccount create(JCAccountCallback callback) {
        if (sAccount != null) {
            return sAccount;
        }

        sAccount = new JCAccountImpl(callback);

        return sAccount;
    }

    public static void destroy() {
        if (sAccount != null) {
            // Teardown runs on the client thread. The null check is repeated inside the task
            // because two destroy calls can both post before either task runs, and only the first
            // task should call destroyObj.
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sAccount != null) {
                        sAccount.destroyObj();
                        sAccount = null;
                    }
                }
            });
        }
    }

    protected abstract void destroyObj();

    public abstract int queryUserStatus(List<String> userIdList);

    protected abstract void addCallback(JCAccountCallback callback);

    protected abstract void removeCallback(JCAccountCallback callback);

    public abstract int queryAccount(String account,
                                     @AccountType String accountTypeS);

    public abstract int requestAuthCode(
            @RequestAuthCodeType int type,
            @AccountType String accountTypeS,
            String account,
            String templates);

    public abstract int registerAccount(
            @AccountType String accountTypeS,
            String authCode,
            String account,
            String password);

    public abstract int resetPassword(
            @AccountType String accountTypeS,
            String authCode,
            String account,
            String password);

    public abstract int changePassword(
            String oldPassword,
            String newPassword);

    public abstract int fetchPassword(
            @AccountType String accountTypeS,
            String authCode,
            String account);

    public abstract int setAccountProperty(String key, String value);

    public abstract int getAccountProperty(String key);
}
