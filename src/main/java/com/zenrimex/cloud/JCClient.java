package com.zenrimex.cloud;

import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

/**
 * Process-wide client. Only one instance exists at a time, managed through create and destroy.
 */
public abstract class JCClient {

    static final String TAG = "JCClient";

    /**
     * Marks keys for the extra map of create. With SOURCE retention it is only a marker and is not
     * kept at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CreateExtra{}

    /**
     * 自定义sdk运行目录
     */
    public static final String CREATE_EXTRA_SDK_INFO_DIR = "create_extra_sdk_info_dir";

    /**
     * 是否需要加载库
     */
    public static final String CREATE_EXTRA_IS_NEED_LOAD_LIBRARY = "create_extra_is_need_load_Library";

    private static JCClient sClient;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ConfigKey{}

    /** get/setConfig 参数key,服务器地址 */
    public static final String CONFIG_KEY_SERVER_ADDRESS = "config_key_server_address";

    /** get/setConfig 参数key,用户自定义deviceid */
    public static final String CONFIG_KEY_DEVICE_ID = "config_key_device_id";

    /** get/setConfig 参数key,https代理 */
    public static final String CONFIG_KEY_HTTPS_PROXY = "config_key_https_proxy";

    /** get/setConfig 设置appkey,必须在login前调用,才可以生效,appkey错误会导致登录失败  */
    public static final String CONFIG_KEY_APPKEY = "config_key_appkey";


    /**
     * These values are ordered. logout compares mState > STATE_IDLE, so changing their numbers
     * changes which states may log out.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientState{}

    /** 状态 尚未进行初始化 */
    public static final int STATE_NOT_INIT = 0;

    /** 状态 已初始化尚未进行登陆 */
    public static final int STATE_IDLE = 1;

    /** 状态 尝试登陆 */
    public static final int STATE_LOGINING = 2;

    /** 状态 已登陆 */
    public static final int STATE_LOGINED = 3;

    /** 状态 尝试登出 */
    public static final int STATE_LOGOUTING = 4;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ClientReason{}

    /** REASON 无 */
    public static final int REASON_NONE = 0;

    /** REASON SDK未初始化 */
    public static final int REASON_SDK_NOT_INIT = 1;

    /** REASON 参数无效 */
    public static final int REASON_INVALID_PARAM = 2;

    /** REASON 调用函数错误 */
    public static final int REASON_CALL_FUNCTION_ERROR = 3;

    /** REASON 不可登陆 */
    public static final int REASON_STATE_CANNOT_LOGIN = 4;

    /** REASON 超时 */
    public static final int REASON_TIMEOUT = 5;

    /** REASON 无网络 */
    public static final int REASON_NETWORK = 6;

    /** REASON appkey错误 */
    public static final int REASON_APPKEY = 7;

    /** REASON 用户授权失败 */
    public static final int REASON_AUTH = 8;

    /** REASON 账号不存在 */
    public static final int REASON_NOUSER = 9;

    /** REASON 服务器强制登出 */
    public static final int REASON_SERVER_LOGOUT = 10;

    /** REASON 其他 */
    public static final int REASON_OTHER = 100;

    public String displayName;

    /**
     * 创建客户端
     * @param context 上下文
     * @param appKey 在视频通话平台申请的应用唯一标识
     * @param callback 异步回调
     * @param extra 额外参数
     * @return 客户端对象,需稍后通过destroy进行销毁
     */
    @SuppressWarnings("unchecked")
    public static JCClient create(Context context, String appKey, JCClientCallback callback, @CreateExtra Map<String, String> extra) {
        // Returns the existing instance, and the new arguments are ignored, including appKey and
        // callback.
        if (sClient != null) {
            return sClient;
        }
        sClient = new JCClientImpl(context, appKey, callback, extra);
        return sClient;
    }

    /**
     * 销毁客户端
     */
    public static void destroy() {
        // Teardown runs later on the client thread. Until that task runs, sClient is still set, so
        // create returns the old instance.
        if (sClient != null) {
            JCClientThreadImpl.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    if (sClient != null) {
                        sClient.destroyObj();
                        sClient = null;
                    }
                }
            });
        }
    }

    /**
     * 设置是否处于前台
     * @param foreground true 前台 false 后台
     */
    abstract public void setForeground(boolean foreground);

    /**
     * 获取用户id
     * @return 用户id
     */
    abstract public String getUserId();

    /**
     * 设置配置项的值
     * @param key 键
     * @param value 值
     * @return 是否设置成功
     */
    abstract public boolean setConfig(@ConfigKey String key, String value);

    /**
     * 获取配置项的值
     * @param key 键
     * @return 值
     */
    abstract public String getConfig(@ConfigKey String key);



    /**
     * 获取状态
     * @return 状态 ClientState
     */
    abstract public int getState();

    abstract protected Context getContext();

    /**
     * 使用用户的userid登录
     * @param userId 用户的userid
     * @param password 密码
     * @return 调用是否成功 登陆结果以异步回调形式返回
     */
    abstract public boolean login(String userId, String password);

    /**
     * 使用用户提供的帐号密码登录
     * @param autoLogin 是否自动登陆
     * @param accountType 账号类型
     * @param account 用户帐号
     * @param password 密码
     * @return 调用是否成功 登陆结果以异步回调形式返回
     */
    abstract public boolean login(boolean autoLogin, String accountType, String account, String password);

    /**
     * 登出
     * @return 调用是否成功 登出结果以异步回调形式返回
     */
    abstract public boolean logout();

    abstract protected void addCallback(JCClientCallback callback);
    abstract protected void removeCallback(JCClientCallback callback);

    /**
     * Called only from the task posted by destroy, before sClient is cleared.
     */
    abstract protected void destroyObj();
}
