package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 类功能描述：新推送相关接口
 */
public abstract class JCNewPush {
    /**
     * 小米推送
     */
    public static final int MI = 0;
    /**
     * 华为推送
     */
    public static final int HMS = 1;
    /**
     * Google推送
     */
    public static final int FCM = 2;
    /**
     * 魅族Flyme推送
     */
    public static final int FLYME = 3;
    /**
     * OPPO推送
     */
    public static final int OPPO = 4;
    /**
     * Vivo推送
     */
    public static final int VIVO = 5;

    /** xiaotiancai push */
    public static final int XTC = 6;

    /**
     * 模板类型：使用指定的模板ID
     */
    public static final int TEMPLATE_TYPE_ID = 0;

    /**
     * updatePushInfo失败原因
     * 无错误
     */
    public static final int REASON_NONE = 0;
    /**
     * 需要更换模板ID
     */
    public static final int REASON_TEMPLATE_REQUIRED = 1;
    /**
     * 远程值班请求失败
     */
    public static final int REASON_AGENT_ERROR = 2;
    /**
     * 其他错误
     */
    public static final int REASON_OTHER_ERROR = 3;

    /**
     * These annotations have source retention: they mark int parameters for tooling and are absent
     * from the compiled class.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PUSH_TYPE {
    }

    /**
     * 模版类型
     * */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TEMPLATE_TYPE {
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface PushReason {}

    /**
     * JCNewPush
     *
     * @param client 实例对象
     * @param callback 回调对象
     */
    public static JCNewPush create(JCClient client, JCNewPushCallback callback) {
        // Singleton: while an instance exists, later calls return it and ignore the new client and
        // callback.
        if (sPush != null) {
            return sPush;
        }
        sPush = new JCNewPushImpl(client, callback);
        return sPush;
    }

    public static void destroy() {
        if (sPush != null) {
            // Teardown is posted to the client thread. Until it runs, sPush stays set and create
            // still returns the old instance.
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sPush != null) {
                        sPush.destroyObj();
                        sPush = null;
                    }
                }
            });
        }
    }

    /**
     * 初始化模版类型
     *
     * @param type 初始化模版类型
     * @param tId  模版 id
     * @return boolean返回结果init是否成功
     * @note
     * 1. 在调用updateToken接口前必须调用该接口
     * 2. 接口内部将调用openNewPush
     */
    public abstract boolean init(@TEMPLATE_TYPE int type, String tId);

    /**
     * SDK反初始化
     * @return boolean类型 true，false
     */
    public abstract boolean uninit();


    /**
     * updateToken:
     * 更新推送token
     *
     * @param type  type 推送类型
     * @param pid   pid 推送AppId/senderId
     * @param token token 推送token
     * @return int类型 本次更新的cookie，失败返回-1
     * @note 调用updateToken前，应先调用init设置模板类型
     */
    public abstract int updateToken(@PUSH_TYPE int type, String pid, String token);

    /**
     * 类功能描述：处理 Notification Message
     *
     * @param data         传递的参数
     * @param domain       模块名
     * @param functionName 功能名
     */
    public abstract void dealNotify(String data, int domain, String functionName);

    /**
     * 销毁对象
     */
    protected abstract void destroyObj();

    private static JCNewPush sPush;

}
