package com.zenrimex.cloud;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Map;

/**
 * 会议的抽象类，提供会议的创建，加入、离开、销毁等操作，以及一些会议的控制，如：静音、闭音等。
 */
public abstract class JCConference {

    /**
     * 参会者类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceParticipantType {
    }

    /**
     * 参会者
     */
    public static final int PARTICIPANT_TYPE_NORMAL = 0;

    /**
     * 观众
     */
    public static final int PARTICIPANT_TYPE_AUDIENCE = 1;


    /**
     * 会议状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceState {
    }

    /**
     * 空闲
     */
    public static final int STATE_IDLE = 0;

    /**
     * 加入中
     */
    public static final int STATE_JOINING = 1;

    /**
     * 已加入
     */
    public static final int STATE_JOINED = 2;

    /**
     * 离开中
     */
    public static final int STATE_LEAVING = 3;


    /**
     * 用户身份类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceUserIdType {
    }

    /**
     * username 登录
     */
    public static final int Id_TYPE_USERNAME = 0;

    /**
     * email登录
     */
    public static final int Id_TYPE_EMAIL = 1;

    /**
     * 图片大小
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferencePictureSize {
    }

    /**
     * 不欲获取用户画面
     */
    public static final int PICTURESIZE_NONE = 0;

    /**
     * 缩略图
     */
    public static final int PICTURESIZE_MIN = 1;

    /**
     * 小图
     */
    public static final int PICTURESIZE_SMALL = 2;

    /**
     * 大图
     */
    public static final int PICTURESIZE_LARGE = 3;

    /**
     * 原图
     */
    public static final int PICTURESIZE_MAX = 4;

    /**
     * 会议操作错误类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceReason {
    }

    /**
     * 正常操作
     */
    public static final int REASON_NONE = 0;

    /**
     * 未登录
     */
    public static final int REASON_NOT_LOGIN = 1;

    /**
     * 超时
     */
    public static final int REASON_TIMEOUT = 2;

    /**
     * 网络异常
     */
    public static final int REASON_NETWORK = 3;

    /**
     * 接口调用失败
     */
    public static final int REASON_CALL_FUNCTION_ERROR = 4;

    /**
     * 已加入
     */
    public static final int REASON_ALREADY_JOINED = 5;

    /**
     * 被踢
     */
    public static final int REASON_KICKED = 6;

    /**
     * 下线
     */
    public static final int REASON_OFFLINE = 7;

    /**
     * 主动退出
     */
    public static final int REASON_QUIT = 8;

    /**
     * 会议已结束
     */
    public static final int REASON_OVER = 9;

    /**
     * 会议参会者已满
     */
    public static final int REASON_FULL = 10;

    /**
     * 会议密码不匹配
     */
    public static final int REASON_INVALID_PASSWORD = 11;

    /**
     * 会议已锁
     */
    public static final int REASON_LOCK = 12;

    /**
     * 群组通话已存在
     */
    public static final int REASON_GROUP_CONF_EXIST = 13;

    /**
     * 会议号下无会议
     */
    public static final int REASON_NO_CONF_IN_GROUP = 14;

    /**
     * 会议号对应的会议不存在
     */
    public static final int REASON_CONF_NUMBER_NOT_FOUND = 15;

    /**
     * 会议号已存在
     */
    public static final int REASON_CONF_NUMBER_EXIST = 16;

    /**
     * 其他错误
     */
    public static final int REASON_OTHER = 100;


    /**
     * 媒体类型
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceMediaType {
    }

    /**
     * 音频
     */
    public static final int MEDIA_TYPE_AUDIO = 0;

    /**
     * 视频
     */
    public static final int MEDIA_TYPE_VIDEO = 1;


    /**
     * 最大分辨率
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceMaxResolution {
    }

    /**
     * 360p
     */
    public static final int MAX_RESOLUTION_360p = 0;

    /**
     * 720p
     */
    public static final int MAX_RESOLUTION_720p = 1;

    /**
     * 1080p
     */
    public static final int MAX_RESOLUTION_1080p = 2;


    /**
     * Allowed values for the state argument of queryReservedConf. Like the other marker
     * annotations in this file it has no members and only source retention, so nothing checks the
     * int passed. CONF_STATE_ALL is -1 and lies outside the 0 to 3 range of the real states, so it
     * cannot collide with one.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceConfState {
    }

    /**
     * 预约会议-未开始
     */
    public static final int CONF_STATE_RESERVE = 0;

    /**
     * 预约会议-进行中
     */
    public static final int CONF_STATE_STARTED = 1;

    /**
     * 预约会议-取消
     */
    public static final int CONF_STATE_CANCELED = 2;

    /**
     * 预约会议-已结束
     */
    public static final int CONF_STATE_ENDED = 3;

    /**
     * 预约会议-全部
     */
    public static final int CONF_STATE_ALL = -1;


    /**
     * Network quality scale from 0 (disconnected) up to 5 (very good). The values rise with
     * quality, so comparing levels with less-than or greater-than holds as long as that order is
     * kept.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NetStatus {
    }

    /**
     * 断开连接
     */
    public static final int NET_STATUS_DISCONNECTED = 0;

    /**
     * 质量非常差
     */
    public static final int NET_STATUS_VERY_BAD = 1;

    /**
     * 劣
     */
    public static final int NET_STATUS_BAD = 2;

    /**
     * 中等
     */
    public static final int NET_STATUS_NORMAL = 3;

    /**
     * 优
     */
    public static final int NET_STATUS_GOOD = 4;

    /**
     * 质量非常好
     */
    public static final int NET_STATUS_VERY_GOOD = 5;

    /**
     * Configuration key strings. Keys are matched as exact text and case matters. Some keys here
     * start in lower case (cdn, capacity), while others further down start in upper case
     * (VideoSquare, SmoothMode), so a key cannot be rebuilt by changing case.
     */
    public static final String CONFIG_CDN = "cdn";

    public static final String CONFIG_PART_TYPE = "partType";

    public static final String CONFIG_PART_DISPLAYNAME = "partDisplayName";

    public static final String CONFIG_CAPACITY = "capacity";

    /**
     * Spelled maxSender with an upper-case S. JCConferenceInfo reads the conference JSON key
     * maxsender in all lower case, so the two strings are not interchangeable.
     */
    public static final String CONFIG_MAX_SENDER = "maxSender";

    public static final String CONFIG_PART_UPLOAD_VIDEO = "partUploadVideo";

    public static final String CONFIG_PART_UPLOAD_AUDIO = "partUploadAudio";

    public static final String CONFIG_PART_EXPAND = "partExpand";

    public static final String CONFIG_CONF_EXPAND = "confExpand";

    public static final String CONFIG_TITLE = "title";

    /**
     * Marks String parameters that should hold one of the CONFIG_ keys. With source retention and
     * no members it is gone after compilation and enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceConfigKey {
    }

    /**
     * 会议密码 / 入会密码 String
     */
    public static final String CONFIG_PASSWORD = "password";
    /**
     * 是否打开录像功能 Boolean
     */
    public static final String CONFIG_RECORD = "record";
    /**
     * 会议视频宫格屏 Boolean
     */
    public static final String CONFIG_VIDEO_SQUARE = "VideoSquare";
    /**
     * 最大分辨率 Integer
     */
    public static final String CONFIG_MAX_RESOLUTION = "maxResolution";
    /**
     * 流畅模式 Boolean
     */
    public static final String CONFIG_SMOOTH_MODE = "SmoothMode";
    /**
     * 会议当只剩自己时是否关闭 Boolean
     */
    public static final String CONFIG_CONF_CLOSE_WHEN_ALONE = "ConfCloseWhenAlone";
    /**
     * 入会时是否自动索要会议信息（参会人信息以及会议消息）Boolean
     */
    public static final String CONFIG_CONF_MORE_INFO = "ConfMoreInfo";

    /**
     * 按群组ID查询，需要在confNumber前拼接groupId:，该三条API才有效，这三条API都是获取群组的会议列表
     */
    public static final String QUERY_BY_GROUP_ID = "groupId:";

    /**
     * Package-private log tag shared by classes in this package.
     */
    static final String TAG = "JCConference";

    /**
     * The one instance handed out by both create overloads. It is set only by create and cleared
     * only by destroy.
     */
    private static JCConference sConference;

    /**
     * 创建会议实例，当前为单例模式
     *
     * @param client     客户端实例
     * @param device  当前使用的媒体设备类
     * @param callback 会议回调接口
     * @return 会议实例
     */
    public static JCConference create(JCClient client, JCMediaDevice device, JCConferenceCallback callback) {
        // Once an instance exists, later calls return it and ignore the new client, device and
        // callback. To bind different ones, call destroy first.
        if (sConference != null) {
            return sConference;
        }

        sConference = new JCConferenceImpl(client, device, callback);
        return sConference;
    }

    /**
     * Shares the same single slot as the three-argument overload. Whichever overload runs first
     * decides which constructor built the instance, and the other overload then returns that same
     * object.
     */
    public static JCConference create(JCConferenceCallback callback) {
        if (sConference != null) {
            return sConference;
        }

        sConference = new JCConferenceImpl(callback);
        return sConference;
    }

    /**
     * Does nothing when no instance exists. Afterwards the next create call builds a fresh
     * instance.
     */
    public static void destroy() {
        if (sConference != null) {
            // destroyObj runs while the field still points at the instance. If it throws, the
            // field is not cleared and create keeps returning the old object.
            sConference.destroyObj();
            sConference = null;
        }
    }

    /**
     * Release hook for subclasses. In this class it is called only from destroy, just before the
     * singleton field is cleared.
     */
    protected abstract void destroyObj();

    /**
     * 开始会议
     *
     * @param confNumber 会议号
     * @param video      是否开启视频
     * @param params     加入会议的参数map;
     * @return true 成功
     * false 失败
     */
    public abstract boolean start(String confNumber, boolean video, Map<String, String> params);

    /**
     * 加入会议
     *
     * @param confNumber 会议号
     * @param video      是否开启视频
     * @param params     加入会议的参数map;
     * @return true 成功
     * false 失败
     */
    public abstract boolean join(String confNumber, boolean video, Map<String, String> params);

    /**
     * 会议中邀请用户加入，回调结果{@link JCConferenceCallback#onInviteResult}
     *
     * @param userIds 用户的userId列表，userId详细说明见{@link JCClient#setLoginInfo}
     * @return 批量邀请的Id
     */
    public abstract int invite(List<String> userIds);

    /**
     * 批量邀请用户加入，回调结果{@link JCConferenceCallback#onInviteResult}
     *
     * @param inviteInfos 邀请信息列表
     * @return 批量邀请的Id
     */
    public abstract int inviteEx(List<JCConferenceInviteInfo> inviteInfos);

    /**
     * 邀请sip用户加入，回调结果{@link JCConferenceCallback#onInviteSipUserResult}
     *
     * @param info sip用户信息
     * @return 邀请的Id
     */
    public abstract int inviteSipUser(JCConferenceSipInviteInfo info);

    /**
     * 要求其他人推送音视频到相关服务器（可以通过JCConferenceInfo的CDN状态进行判断）
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean enableUploadVideoStream(boolean enable);

    /**
     * 要求其他人推送音视频到相关服务器（可以通过JCConferenceInfo的CDN状态进行判断）
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean enableUploadAudioStream(boolean enable);

    /**
     * 要求与会者转发到cdn
     *
     * @return
     */
    public abstract boolean enableCdn();

    /**
     * 要求全员录制
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean enableRecord();

    /**
     * 离开会议
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean leave();

    /**
     * 结束会议
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean stop();

    /**
     * 获取当前会议的状态
     *
     * @return JCConferenceState 会议的状态
     */
    public abstract
    @JCConferenceState
    int getState();

    /**
     * 获取当前会议的数据
     *
     * @return JCConferenceInfo 会议的数据
     */
    public abstract JCConferenceInfo getConferenceInfo();

    /**
     * 获取当前会议质量信息
     *
     * @return 当前会议质量信息
     */
    public abstract String getStatistics();

    /**
     * 开启/关闭音频输出
     *
     * @param enable true 开启
     *               false 关闭
     * @return true 成功
     * false 失败
     */
    public abstract boolean enableAudioOutput(boolean enable);

    /**
     * 发送订阅音频流
     *
     * @param userId    用户id
     * @param subscribe true 订阅
     *                  false 退订
     * @return
     */
    public abstract boolean subscribeUserAudio(String userId, boolean subscribe);

    /**
     * 全员静音
     *
     * @param mute true 静音
     *             false 取消静音
     * @return true 调用成功
     * false 调用失败
     */
    public abstract boolean muteAll(boolean mute);

    /**
     * 单人静音
     *
     * @param mute true 静音
     *             false 取消静音
     * @return true 调用成功
     * false 调用失败
     */
    public abstract boolean mute(boolean mute, JCConferenceParticipant participant);

    /**
     * 请求对方视频
     *
     * @return true 调用成功 回调结果见 JCConferenceCallback#onConferenceParticipantUpdate
     * false 调用失败
     */
    public abstract boolean requestVideo(JCConferenceParticipant participant,
                                         @JCConferencePictureSize int type);

    /**
     * 请求对方屏幕共享视频
     *
     * @return true 调用成功 回调结果见 JCConferenceCallback#onConferenceParticipantUpdate
     * false 调用失败
     */
    public abstract boolean requestScreenVideo(String renderId, @JCConferencePictureSize int type);

    /**
     * 解锁会议
     *
     * @return true 成功
     * false 失败
     */
    public abstract boolean lock();

    /**
     * 踢人
     *
     * @param toKicks 被踢的参会者列表
     * @return true 成功
     * false 失败
     */
    public abstract boolean kick(List<JCConferenceParticipant> toKicks);

    /**
     * 更换主持人
     *
     * @param participant 被选为主持人的参会者
     * @return true 成功
     * false 失败
     */
    public abstract int changeChairman(JCConferenceParticipant participant);

    /**
     * 赋予/收回操作权限
     *
     * @param userId 用户id
     * @param op     主讲人、发言人、观众有不同的操作权限，
     *               选择主讲人后，即可对麦克风和视频等外部设备选用和操作
     *               选择发言人后，即可对麦克风操作
     *               选择观众后，将取消麦克风和视频的操作
     * @return true 成功
     * false 失败
     */
    public abstract boolean setParticipantRole(String userId, int op);

    /**
     * 重新赋予/收回操作权限
     *
     * @param userId          用户id
     * @param operationRights 与会者角色标记，1：参会观众，2：参会用户，4：操作会议者，该类型可以为多类型
     * @param modalType       与会者角色类型，0或-1：保持旧的类型（保持旧类型会取消掉用户原来所具有的的角色标记，以入会时指定的参会者类型为主），1：观众，2：普通参会者，3：主讲人
     * @return result true 成功
     * false 失败
     */
    public abstract boolean setParticipantRoleEx(String userId, int operationRights, int modalType);

    /**
     * 举手/取消举手
     *
     * @param userIds 用户id列表
     * @param handup  true 举手
     *                fasle 取消举手
     * @return true 成功
     * false 失败
     */
    public abstract boolean handUpParticipant(List<String> userIds, boolean handup);

    /**
     * 请求关注指定参与人
     *
     * @param userIds 关注指定参与人的用户id列表
     * @return
     */
    public abstract boolean focusParticipant(List<String> userIds);

    /**
     * 更新本地视频渲染空间
     *
     * @param videoStreamInfo 镜像设置、显示内容设置
     * @return true 成功
     * false 失败
     */
    public abstract boolean setVideoStream(String videoStreamInfo);

    /**
     * 调整会议结束时间
     *
     * @param delayTime 增加的时间（分钟）
     * @return true 成功
     * false 失败
     */
    public abstract int delay(int delayTime);

    /**
     * 开启、关闭本地屏幕共享
     *
     * @param enable true 开启
     *               false 关闭
     * @return
     */
    public abstract boolean enableScreenShare(boolean enable);

    /**
     * 启动本地录制
     *
     * @param path 录制文件保存路径（.mp4文件）
     * @return
     */
    public abstract boolean enableLocalRecord(String path);

    /**
     * 发送信息
     *
     * @param toUserId 用户id，若userid为‘ * ’,则消息将会被转发到整个会议
     * @param type     消息类型
     * @param data     消息内容
     * @return true 调用成功
     * false 调用失败
     */
    public abstract boolean sendMessage(String toUserId, String type, String data);

    /**
     * 推送控制命令
     *
     * @param command 命令的json字符串
     * @param userId  用户Id
     * @return true 调用成功
     * false 调用失败
     */
    public abstract boolean sendCommand(String userId, String command);

    /**
     * 刷新预约会议列表
     *
     * @param modifyTime 上一次刷新清单的会议时间,该字段参照会议号预约的时间戳
     * @return 请求id
     */
    public abstract int refreshReservedConf(long modifyTime);

    /**
     * 分页查询预约会议信息
     *
     * @param page  当前的页数
     * @param size  每页显示的大小
     * @param state 当前的会议类型
     * @return 请求id
     */
    public abstract int queryReservedConf(int page, int size, @JCConferenceConfState int state);

    /**
     * 预约会议
     *
     * @param confInfo 预约会议参数的构造SDK的JCConferenceReserveInfo
     * @return 请求id
     */
    public abstract int reserve(JCConferenceReserveInfo confInfo);

    /**
     * 编辑预约会议
     *
     * @param confInfo 预约会议参数的构造SDK的JCConferenceReserveInfo
     * @return 请求id
     */
    public abstract int editReserve(JCConferenceReserveInfo confInfo);

    /**
     * 更新参会人扩展信息
     *
     * @param extraInfo 待更新的会员扩展信息
     * @return 请求id
     */
    public abstract int updateParticipantExpandInfo(String extraInfo);

    /**
     * 根据会议号查询指定正在召开的会议
     *
     * @param confNumber 会议号
     * @return 请求id
     */
    public abstract int queryGoingConf(String confNumber);

    /**
     * 运行状态将不支持查询
     * 根据会议号查询指定的会议，只能查询指定会议信息，如果是普通会议，仅保留会议号，创建者及创建时间、id、标题、类型字段
     *
     * @param confNumber 会议号
     * @return 请求id
     */
    public abstract int querySingleConf(String confNumber);

    /**
     * 取消预约会议
     *
     * @param confNumber 会议号
     * @return 请求id
     */
    public abstract int cancelReserve(String confNumber);

    /**
     * 设置会议自定义属性
     *
     * @param key
     * @param val
     * @return true:成功 false:失败
     */
    public abstract boolean setCustomProperty(String key, String val);

    /**
     * 获取会议自定义属性
     *
     * @param key
     * @return 属性值
     */
    public abstract String getCustomProperty(String key);

    /**
     * 拒绝入会
     *
     * @param candidateId - 候选者id
     * @return - 请求Id
     */
    public abstract int rejectCandidate(String candidateId);

    /**
     * 批量处理入会请求
     *
     * @param candidates - 候选者id列表
     * @param op         - 处理方式
     * @return - 请求Id
     */
    public abstract int importCandidates(List<JCConferenceCandidate> candidates, String op);

    /**
     * Entry point for engine notifications: a command name, an integer error code and a parameter
     * string. Each implementation decides which callback, if any, the notification reaches.
     */
    public abstract void dealNotify(String cmd, int err, String param);

}
