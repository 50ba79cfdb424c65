package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

/**
 * Shared call facade. Its create() and destroy() follow the same single-instance rules as
 * JCAccount.
 */
public abstract class JCCall {
    /**
     * 通话状态
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallState {
    };
    /**
     * States 0 to 3 are in progress. States 4 to 8 each describe how the call ended.
     */
    public static final int STATE_INIT = 0;        ///< 默认状态
    public static final int STATE_PENDING = 1;     ///< 呼叫中
    public static final int STATE_CONNECTING = 2;  ///< 通话建立中
    public static final int STATE_TALKING = 3;     ///< 通话中
    public static final int STATE_OK = 4;          ///< 通话正常结束
    public static final int STATE_CANCEL = 5;      ///< 通话取消
    public static final int STATE_CANCELED = 6;    ///< 通话被对端取消
    public static final int STATE_MISSED = 7;      ///< 通话未接
    public static final int STATE_ERROR = 8;       ///< 通话错误

    /**
     * 通话原因
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallReason {
    };

    /**
     * REASON_NONE is 0, so an int reason that was never set reads as no reason.
     */
    public static final int REASON_NONE = 0;               ///< 默认
    public static final int REASON_NOT_LOGIN = 1;          ///< 未登录
    public static final int REASON_CALL_FUNCTION_ERROR = 2; ///< 调用函数失败
    public static final int REASON_TIMEOUT = 3;            ///< 超时
    public static final int REASON_NETWORK = 4;            ///< 网络错误
    public static final int REASON_OVER_LIMIT = 5;         ///< 路数超限
    public static final int REASON_TERM_BY_SELF = 6;       ///< 自己挂断
    public static final int REASON_ANSWER_FAIL = 7;        ///< 接听失败
    public static final int REASON_BUSY = 8;               ///< 忙
    public static final int REASON_DECLINE = 9;            ///< 拒绝
    public static final int REASON_USER_OFFLINE = 10;      ///< user offline
    public static final int REASON_NOT_FOUND = 11;         ///< 没找到
    /**
     * This sits outside the 0 to 11 run, so range checks written for the other reasons do not
     * cover it.
     */
    public static final int REASON_OTHER = 100;

    /**
     * 通话方向
     * @hide
     *
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallDirection {
    };

    /**
     * DIRECTION_IN is 0, so a direction field that was never set reads as incoming.
     */
    public static final int DIRECTION_IN = 0;   ///< 呼入
    public static final int DIRECTION_OUT = 1;  ///< 呼出

    /**
     * 网络状态
     * @hide
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {};
    /**
     * Ordered by quality from -3 (disconnected) to 2 (very good). A higher value always means a
     * better network, even though the constants are declared out of numeric order.
     */
    public static final int NET_STATUS_GOOD = 1;         ///< 网络良好
    public static final int NET_STATUS_NORMAL = 0;       ///< 网络正常
    public static final int NET_STATUS_BAD = -1;         ///< 网络质量差
    public static final int NET_STATUS_VERY_GOOD = 2;    ///< 网络质量很好
    public static final int NET_STATUS_VERY_BAD = -2;    ///< 网络质量很差
    public static final int NET_STATUS_DISCONNECTED = -3;///< 网络掉线

    static final String TAG = "JCCall";

    private static JCCall sCall;

    public int maxCallNum = 5;

    /**
     * Only the first call builds the instance. Later arguments, including the callback, are
     * ignored.
     */
    public static JCCall create(JCClient client,
                                JCMediaDevice mediaDevice,
                                JCCallCallback callback) {
        if (sCall != null) {
            return sCall;
        }

        sCall = new JCCallImpl(client, mediaDevice, callback);

        return sCall;
    }

    /**
     * sCall is cleared only when the posted task runs on the client thread. Until then, create()
     * returns the instance being torn down.
     */
    public static void destroy() {
        if (sCall != null) {
            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (sCall != null) {
                        sCall.destroyObj();
                        sCall = null;
                    }
                }
            });
        }
    }

    /**
     * 获取呼叫项列表
     *
     * @return 呼叫项列表
     */
    public abstract List<JCCallItem> getCallItems();

    /**
     * 事件回调对象
     *
     * @param callback 回调
     */
    protected abstract void addCallback(JCCallCallback callback);
    /**
     * This is the counterpart of addCallback. Being protected, it lets only this package and
     * subclasses change the callback list.
     */
    protected abstract void removeCallback(JCCallCallback callback);

    /**
     * 拨打电话
     *
     * @param user  号码或蜂窝号
     * @param video 是否是视频
     * @param extra extra
     *              callback:
     *              成功：onStateChanged
     *              失败： onStateChanged
     */
    public abstract boolean call(String user, boolean video, String extra);

    /**
     * 挂断
     *
     * @param callItem 呼叫项
     * @param reason   REASON_NONE：表示挂断  REASON_DECLINE:表示拒绝
     *                 callback:
     *                 成功：onStateChanged
     *                 失败：onStateChanged
     */
    public abstract boolean term(JCCallItem callItem, int reason, String content);

    /**
     * 接听
     *
     * @param callItem 呼叫项
     * @param inConf   暂时不可用
     *                 callback:
     *                 成功：onStateChanged
     *                 失败：onStateChanged
     */
    public abstract boolean answer(JCCallItem callItem, boolean inConf);

    /**
     * 保持或切换
     *
     * @param callItem 呼叫项
     *                 callback:
     *                 成功：onStateChanged
     *                 失败：onStateChanged
     */
    public abstract boolean hold(JCCallItem callItem);

    /**
     * 恢复
     *
     * @param callItem 呼叫项
     *                 callback:
     *                 成功：onStateChanged
     *                 失败：onStateChanged
     */
    public abstract boolean becomeActive(JCCallItem callItem);

    /**
     * 静音选项
     *
     * @param callItem 呼叫项
     *                 callback:
     *                 成功：onStateChanged
     *                 失败：onStateChanged
     */
    public abstract boolean mute(JCCallItem callItem);

    /**
     * 开启关闭录音
     *
     * @param callItem 呼叫项
     * @param on       开关
     * @param fileName 指定录音保存路径
     */
    public abstract boolean audioRecord(JCCallItem callItem, boolean on, String fileName);

    /**
     * 开启关闭录像
     *
     * @param callItem 呼叫项
     * @param on       开关
     */
    public abstract boolean videoRecord(JCCallItem callItem, boolean on, boolean camera, int width, int height, String fileName);

    /**
     * send message
     * */

    public abstract boolean sendMessage(JCCallItem jcCallItem, String mime, String text);

    public abstract String getStatistics();

    /**
     * 指定主显示的画面
     */
    public abstract boolean enableUploadVideoStream(JCCallItem callItem);

    /**
     * 获得本次呼叫内部支持的会议状态
     */
    public abstract boolean getConference();

    /**
     * 设置本次呼叫内部支持的会议状态
     */
    public abstract void setConference(boolean on);

    protected abstract void destroyObj();
}
