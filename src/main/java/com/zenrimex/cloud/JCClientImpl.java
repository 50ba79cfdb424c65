/*
 * Implements the client as a state machine over the STATE_* constants, on top of MtcEngine and
 * JCNet. The constructor validates its arguments and initializes the engine; only on success does
 * it move to IDLE, register the first callback and subscribe to engine notifications and network
 * changes. The login methods validate input and start an engine login, moving to LOGINING.
 * onNotify later turns engine notifications into login and logout results and state changes. Every
 * callback is posted to the JCClientThreadImpl thread rather than run in the caller's thread.
 * destroyObj unsubscribes and uninitializes the engine and network layer.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcCliConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class JCClientImpl extends JCClient implements MtcCliConstants, MtcEngine.MtcNotifyListener, JCNetCallback{

    private String mUserId;
    private String mServer;
    private String mDeviceId;
    private String mUid;
    private String mAppKey;
    private String mHttpsProxy;

    /**
     * Holds one of the STATE_* values. After construction it changes only through setState, so
     * every change is reported through onClientStateChange.
     */
    private int mState;

    /**
     * The constructor's callback is the first entry. Each notify method iterates the whole list
     * when its posted runnable runs, not when it was posted.
     */
    private List<JCClientCallback> mCallbacks = new ArrayList<>();

    Context mContext;

    JCClientImpl(Context context, String appKey, JCClientCallback callback, @CreateExtra Map<String, String> extra) {
        JCLog.info(TAG, "创建");
        // Each invalid argument throws before any engine work, so no client is built from a null
        // context, an empty app key or a null callback.
        if (context == null) {
            throw new RuntimeException("JCClient Context cannot be null!");
        }
        if (TextUtils.isEmpty(appKey)) {
            throw new RuntimeException("JCClient app key cannot be empty!");
        }
        if (callback == null) {
            throw new RuntimeException("JCClient callback cannot be null!");
        }

        // Stores the application context, so the long-lived client does not hold on to the
        // component that was passed in.
        mContext = context.getApplicationContext();
        // If engine initialization fails, the state stays NOT_INIT, and every later login reports
        // REASON_SDK_NOT_INIT.
        mState = STATE_NOT_INIT;

        JCParam.Init input = new JCParam.Init();
        input.context = mContext;

        if (extra != null && extra.containsKey(CREATE_EXTRA_SDK_INFO_DIR)) {
            input.sdkInfoDir = extra.get(CREATE_EXTRA_SDK_INFO_DIR);
        }

        // The flag is parsed as an integer and means true when greater than zero: "1" gives true
        // and "0" gives false. A non-numeric value makes Integer.valueOf throw
        // NumberFormatException. When the key or the whole map is absent, the default is true.
        if (extra != null && extra.containsKey(CREATE_EXTRA_IS_NEED_LOAD_LIBRARY)) {
            input.needLoadLibrary = Integer.valueOf(extra.get(CREATE_EXTRA_IS_NEED_LOAD_LIBRARY)) > 0;
        } else {
            input.needLoadLibrary = true;
        }

        // Only on success is the callback added and the client subscribed. After a failure, no
        // callback is ever invoked, because the list stays empty.
        if (MtcEngine.getInstance().initialize(input).succ) {
            JCLog.info(TAG, "SDK初始化成功");
            // This is the default server address. setConfig with CONFIG_KEY_SERVER_ADDRESS
            // replaces it, and the replacement is used by the next login.
            mServer = "http:cn.router.justalkcloud.com:8080";
            mState = STATE_IDLE;
            mCallbacks.add(callback);
            mAppKey = appKey;
            MtcEngine.getInstance().appkey = mAppKey;
            // getConfig returns the mServer assigned just above, so the engine starts with the
            // default address.
            MtcEngine.getInstance().server = getConfig(CONFIG_KEY_SERVER_ADDRESS);
            MtcEngine.getInstance().addMtcNotifyListener(this);
            JCNet.getInstance().initialize(mContext);
            JCNet.getInstance().addCallback(this);
        } else {
            JCLog.error(TAG, "SDK初始化失败");
        }
    }

    @Override
    protected void destroyObj() {
        // Clearing the list first means any notification runnable that runs after this point
        // reaches no callback.
        mCallbacks.clear();
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        JCNet.getInstance().removeCallback(this);
        JCNet.getInstance().uninitialize();
        MtcEngine.getInstance().uninitialize();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setForeground(final boolean foreground) {
        // Runs on the client thread after a 1000 ms delay, refreshing the network type before
        // passing the foreground flag to the engine.
        JCClientThreadImpl.getInstance().postDelayed(new Runnable() {

            @Override
            public void run() {
                JCNet.getInstance().updateNetType();
                MtcEngine.getInstance().setForeground(foreground);
            }
        }, 1000L);
    }

    @Override
    public String getUserId() {
        return mUserId;
    }

    @Override
    public boolean setConfig(@ConfigKey String key, String value) {
        // The key must be non-null. An unknown key returns false and changes nothing. The server
        // and app key are pushed to the engine at once, while the device id and proxy are only
        // stored until the next login reads them.
        if (key.equals(CONFIG_KEY_SERVER_ADDRESS)) {
            mServer = value;
            MtcEngine.getInstance().server = mServer;
        } else if (key.equals(CONFIG_KEY_DEVICE_ID)) {
            mDeviceId = value;
        } else if (key.equals(CONFIG_KEY_HTTPS_PROXY)) {
            mHttpsProxy = value;
        } else if (key.equals(CONFIG_KEY_APPKEY)) {
            mAppKey = value;
            MtcEngine.getInstance().appkey = value;
        } else {
            return false;
        }
        return true;
    }

    @Override
    public String getConfig(@ConfigKey String key) {
        if (key.equals(CONFIG_KEY_SERVER_ADDRESS)) {
            return mServer;
        } else if (key.equals(CONFIG_KEY_DEVICE_ID)) {
            // An unset or empty custom device id falls back to the engine's own id. An unknown key
            // yields "" rather than null.
            return TextUtils.isEmpty(mDeviceId) ? MtcEngine.getInstance().getDeviceId() : mDeviceId;
        } else if (key.equals(CONFIG_KEY_HTTPS_PROXY)) {
            return mHttpsProxy;
        } else if (key.equals(CONFIG_KEY_APPKEY)) {
            return mAppKey;
        }
        return "";
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public boolean login(String userId, String password) {
        // Dispatches on the current state. It returns true only when the engine accepted the login
        // or the client is already logged in. Each failing branch also posts onLogin(false,
        // reason). LOGINING and LOGOUTING fall to the last branch and report
        // REASON_STATE_CANNOT_LOGIN.
        if (mState == STATE_NOT_INIT) {
            JCLog.info(TAG, "login SDK未初始化");
            notifyLogin(false, REASON_SDK_NOT_INIT);
        } else if (mState == STATE_IDLE) {
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
                JCLog.error(TAG, "账号密码内容无效");
                notifyLogin(false, REASON_INVALID_PARAM);
                return false;
            }

            // 无网络
            if (JCNet.getInstance().getNetType() == 0) {
                notifyLogin(false, REASON_NETWORK);
                return false;
            }

            // Examples: "a" fails because it is too short, "ab" and "+12" pass, and "_ab" fails
            // because of its first character. The longest accepted id is 65 characters.
            if (!userId.matches("^[A-Za-z0-9+][A-Za-z0-9_+.-]{1,64}$")) { //2位以上，由字母、数字及_+.-组成，以字母、数字或+开头
                JCLog.error(TAG, "账号不符合规则");
                notifyLogin(false, REASON_INVALID_PARAM);
                return false;
            }
            // The user id is recorded before the engine call, so it remains even if that call
            // fails.
            mUserId = userId;

            JCParam.Login input = new JCParam.Login();
            input.account = userId;
            input.password = password;
            input.server = mServer;
            input.appkey = mAppKey;
            input.deviceId = mDeviceId;
            input.autoCreate = true;
            input.proxy = mHttpsProxy;

            if (MtcEngine.getInstance().login(input).succ) {
                JCLog.info(TAG, "进行登录");
                // The final outcome arrives later through onNotify, which posts onLogin and moves
                // the state to LOGINED or IDLE.
                setState(STATE_LOGINING);
                return true;
            } else {
                JCLog.info(TAG, "登陆调用失败");
                notifyLogin(false, REASON_CALL_FUNCTION_ERROR);
            }
        } else if (mState == STATE_LOGINED) {
            JCLog.info(TAG, "已登录");
            // Already logged in: onLogin(true) is posted again without contacting the engine.
            notifyLogin(true, REASON_NONE);
            return true;
        } else {
            JCLog.info(TAG, "当前状态不允许进行登录");
            notifyLogin(false, REASON_STATE_CANNOT_LOGIN);
        }
        return false;
    }

    @Override
    public boolean login(boolean autoLogin, String accountType, String account, String password) {
        JCLog.info(TAG, "login autologin:%b accountType:%s account:%s"
                , autoLogin, accountType, account);
        if (mState == STATE_NOT_INIT) {
            JCLog.info(TAG, "login SDK未初始化");
            notifyLogin(false, REASON_SDK_NOT_INIT);
        } else if (mState == STATE_IDLE) {
            // Here only the account is checked, for being non-empty and at most 64 characters.
            // Unlike the other login, there is no pattern check, and autoCreate is false.
            if (TextUtils.isEmpty(account) || account.length() > 64) {
                JCLog.error(TAG, "账号无效");
                notifyLogin(false, REASON_INVALID_PARAM);
                return false;
            }

            // 无网络
            if (JCNet.getInstance().getNetType() == 0) {
                notifyLogin(false, REASON_NETWORK);
                return false;
            }

            mUserId = account;
            JCParam.Login input = new JCParam.Login();
            input.accountType = accountType;
            input.account = account;
            input.password = password;
            input.server = mServer;
            input.appkey = mAppKey;
            input.deviceId = mDeviceId;
            input.proxy = mHttpsProxy;
            input.autoCreate = false;
            input.autoLogin = autoLogin;

            if (MtcEngine.getInstance().login(input).succ) {
                JCLog.info(TAG, "进行登录");
                setState(STATE_LOGINING);
                return true;
            } else {
                JCLog.info(TAG, "登陆调用失败");
                notifyLogin(false, REASON_CALL_FUNCTION_ERROR);
            }
        } else if (mState == STATE_LOGINED) {
            JCLog.info(TAG, "已登录");
            notifyLogin(true, REASON_NONE);
            return true;
        } else {
            JCLog.info(TAG, "当前状态不允许进行登录");
            notifyLogin(false, REASON_STATE_CANNOT_LOGIN);
        }
        return false;
    }

    @Override
    public boolean logout() {
        // Any state above IDLE (LOGINING, LOGINED or LOGOUTING) asks the engine to log out. The
        // state is not changed here; it returns to IDLE when the engine's logout notification
        // reaches onNotify. If the engine call fails, onLogout(REASON_NONE) is posted at once. The
        // method always returns true.
        if (mState > STATE_IDLE) {
            JCParam.Logout input = new JCParam.Logout();
            if (MtcEngine.getInstance().logout(input).succ) {
                JCLog.info(TAG, "登出");
            } else {
                notifyLogout(REASON_NONE);
            }
        } else {
            JCLog.info(TAG, "当前已登出");
            notifyLogout(REASON_NONE);
        }
        return true;
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only notifications of type 0 are handled. Subtype 1 stores the uid and reports success.
        // Subtype 2 reports failure with a translated code. Subtypes 3 and 4 report a logout with
        // REASON_NONE or a translated code. Each of these is followed by a state change, so
        // onLogin or onLogout is posted before onClientStateChange. Subtypes 5 and 6 only move the
        // state, with no login callback.
        if (notify.type == 0) {
            //客户端
            if (notify.cliNotify.type == 1) {
                mUid = notify.cliNotify.loginOk.uid;
                notifyLogin(true, REASON_NONE);
                setState(STATE_LOGINED);
            } else if (notify.cliNotify.type == 2) {
                notifyLogin(false, translateFromMtc(notify.cliNotify.loginFail.statusCode));
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 3) {
                notifyLogout(REASON_NONE);
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 4) {
                notifyLogout(translateFromMtc(notify.cliNotify.logouted.statusCode));
                setState(STATE_IDLE);
            } else if (notify.cliNotify.type == 5) {
                setState(STATE_LOGINING);
            } else if (notify.cliNotify.type == 6) {
                setState(STATE_LOGINED);
            }
        }
    }

    @Override
    public void onNetChange(int newType, int oldType) {
        JCLog.info(TAG, "onNetChange");

        // Both network types are translated before being passed to the engine, and input.type is
        // always 0.
        JCParam.Net input = new JCParam.Net();
        input.type = 0;
        input.newNetType = translateToMtcNetType(newType);
        input.oldNetType = translateToMtcNetType(oldType);
        MtcEngine.getInstance().netChange(input);
    }

    @Override
    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void addCallback(JCClientCallback callback) {
        mCallbacks.add(callback);
    }

    @Override
    protected void removeCallback(JCClientCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Posting means a caller never receives onLogin synchronously, even for failures detected
     * inside login.
     */
    void notifyLogin(final boolean result, final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                JCLog.info(TAG, "登陆结果:%b 原因:%d", result, reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogin(result, reason);
                }
            }
        });
    }

    void notifyLogout(final int reason) {
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                JCLog.info(TAG, "登出原因:%d", reason);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onLogout(reason);
                }
            }
        });
    }

    void notifyStateChange(final int newState, final int oldState) {
        JCClientThreadImpl.getInstance().post(new Runnable() {

            @Override
            public void run() {
                JCLog.info(TAG, "状态 %d->%d", oldState, newState);
                for (JCClientCallback callback : mCallbacks) {
                    callback.onClientStateChange(newState, oldState);
                }
            }
        });
    }

    /**
     * Setting the current state again does nothing, so a repeated subtype-6 notification while
     * LOGINED posts no duplicate onClientStateChange.
     */
    void setState(int state) {
        if (mState == state) {
            return;
        }
        int previousState = mState;
        mState = state;
        notifyStateChange(mState, previousState);
    }

    // JCNet 网络类型转换为 Mtc 网络类型
    private int translateToMtcNetType(int netType) {
        // Maps JCNet types to engine values, so 2 becomes 0 and 1 becomes 256. Any other type,
        // including 0, becomes -2.
        if (netType == 2) {
            return 0;
        } else if (netType == 1) {
            return 256;
        } else if (netType == 3) {
            return 2304;
        } else {
            return -2;
        }
    }

    // Mtc 状态码转换为 REASON
    int translateFromMtc(int errorCode) {
        // For example, 57603 becomes REASON_AUTH (8), and any unlisted code becomes REASON_OTHER
        // (100).
        switch (errorCode) {
            case 57600:
                return REASON_NONE;
            case 57603:
                return REASON_AUTH;
            case 57604:
                return REASON_NOUSER;
            case 57605:
                return REASON_TIMEOUT;
            case 57611:
                return REASON_NETWORK;
            case 57612:
                return REASON_SERVER_LOGOUT;
            case 57619:
                return REASON_APPKEY;
            default:
                return REASON_OTHER;
        }
    }
}
