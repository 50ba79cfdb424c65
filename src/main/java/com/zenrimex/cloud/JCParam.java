/*
 * Plain parameter holders carried between the SDK's layers for startup, login, calls, conferences,
 * groups, messages and call-center requests; almost every nested type only groups public or
 * package-private fields, so callers fill an instance and hand it on. Only two types have
 * behaviour: Login.setMtcDbConfig writes the login fields into the Mtc stores, and
 * Conf2Join.setConfig lays a string map over its defaults. The int constant groups come with
 * @IntDef annotations of SOURCE retention, which lint checks at build time; no value is checked at
 * run time, so any int can still be stored. Fields with no initializer start at the Java defaults
 * of 0, false or null.
 */
package com.zenrimex.cloud;

import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import androidx.annotation.IntDef;

import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcCliDb;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUeDb;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参数定义
 */
class JCParam {
    /**
     * 初始化参数
     */
    public static class Init {
        /**
         * 上下文
         */
        public Context context;

        /**
         * 是否需要加载库
         */
        public boolean needLoadLibrary;

        /**
         * SDK信息存储目录
         */
        public String sdkInfoDir;
    }

    /**
     * 推送参数
     */
    public static class Push {
        /**
         * 数据
         */
        public String data;
        /**
         * 是否可用
         */
        public boolean enable;
    }

    /**
     * 网络参数
     */
    public static class Net {
        /**
         * 网络状态改变
         */
        public static final int CHANGE = 0;
        /**
         * The allowed set has just one value, CHANGE (0), so a fresh instance's type already
         * equals CHANGE; with SOURCE retention the annotation is dropped at compile time and gives
         * no run-time check.
         */
        @IntDef({CHANGE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface NetType {}
        /**
         * 网络类型
         */
        @NetType
        public int type;
        /**
         * 旧网络
         */
        public int oldNetType;
        /**
         * 新网络
         */
        public int newNetType;
    }

    /**
     * 登录参数
     */
    public static class Login {
        /**
         * 服务器地址
         */
        public String server;
        /**
         * 服务器代理地址
         */
        public String proxy;
        /**
         * AppKey
         */
        public String appkey;
        /**
         * 推送令牌
         */
        public String deviceId;
        /**
         * 帐号
         */
        public String account;
        /**
         * 帐号类型
         */
        public String accountType = "username";
        /**
         * 密码
         */
        public String password;
        /**
         * 自动登录
         */
        public boolean autoLogin;
        /**
         * 超时时间（秒）
         */
        public int timeout = 60;
        /**
         * 自动创建
         */
        public boolean autoCreate = true;


        /**
         * 设置数据库参数
         */
        public void setMtcDbConfig() {
            // Writes the fields in a fixed order: app key, server, then the type string, then the
            // account under a setter picked by accountType. accountType must not be null, because
            // the branch below calls accountType.equals and a null throws NullPointerException
            // before any account, password, device or client-db step runs. The app key and server
            // are already written at that point.
            MtcUeDb.Mtc_UeDbSetAppKey(appkey);
            MtcUeDb.Mtc_UeDbSetNetwork(server);
            // The raw type string is stored as well as the account, so even an unknown type that
            // drops into the Udid branch below is still written here unchanged.
            MtcUeDb.Mtc_UeDbSetIdTypeX(accountType);
            // String.equals is case-sensitive, so "Email" or "PHONE" match no branch and reach the
            // final else. For example, accountType "phone" with account "123" calls only
            // Mtc_UeDbSetPhone("123").
            if (accountType.equals("username")) {
                // Matches the field's initial value, so a Login whose accountType was never
                // changed stores account as a user name.
                MtcUeDb.Mtc_UeDbSetUserName(account);
            } else if (accountType.equals("email")) {
                MtcUeDb.Mtc_UeDbSetEmail(account);
            } else if (accountType.equals("phone")) {
                MtcUeDb.Mtc_UeDbSetPhone(account);
            } else if (accountType.equals("uid")) {
                // "uid" and "udid" are distinct here: only the exact string "uid" reaches this
                // setter, while "udid" or any other unmatched value goes to Mtc_UeDbSetUdid below.
                MtcUeDb.Mtc_UeDbSetUid(account);
            } else if (accountType.equals("facebook")) {
                MtcUeDb.Mtc_UeDbSetFacebook(account);
            } else if (accountType.equals("twitter")) {
                MtcUeDb.Mtc_UeDbSetTwitter(account);
            } else if (accountType.equals("snapchat")) {
                MtcUeDb.Mtc_UeDbSetSnapchat(account);
            } else if (accountType.equals("instagram")) {
                MtcUeDb.Mtc_UeDbSetInstagram(account);
            } else if (accountType.equals("weibo")) {
                MtcUeDb.Mtc_UeDbSetWeibo(account);
            } else if (accountType.equals("wechat")) {
                MtcUeDb.Mtc_UeDbSetWechat(account);
            } else if (accountType.equals("qq")) {
                MtcUeDb.Mtc_UeDbSetQq(account);
            } else {
                // Catch-all branch: any accountType not listed above, including an empty string,
                // stores the account through the Udid setter.
                MtcUeDb.Mtc_UeDbSetUdid(account);
            }
            // With autoLogin true, the password field is ignored and this call writes no password;
            // with it false, the field is written even if it is null.
            if (autoLogin == false) {
                MtcUeDb.Mtc_UeDbSetPassword(password);
            }
            // Only a null deviceId is skipped; an empty string still passes this test and is
            // applied.
            if (deviceId != null) {
                MtcCli.Mtc_CliApplyDevId(deviceId);
            }
            // The force-login flag is set before Mtc_CliDbApplyAll and Mtc_ProfSaveProvision, so
            // it is already in place when those two calls run.
            MtcCliDb.Mtc_CliDbSetForceLogin(true);
            // Runs after every MtcUeDb setter above and after the force-login flag, so all values
            // written so far in this method are in place when it is called.
            MtcCliDb.Mtc_CliDbApplyAll();
            // Comes after the apply step; the proxy below is not yet set when this call runs.
            MtcProf.Mtc_ProfSaveProvision();
            // The proxy is set last, after the apply and save calls, and is passed as it is, null
            // included.
            MtcCliDb.Mtc_CliDbSetHttpProxy(proxy);
        }
    }

    /**
     * 登出参数
     */
    public static class Logout {
        /**
         * 超时时间（秒）
         */
        public int timeout = 2;
    }

    /**
     * 认证码参数
     */
    public static class AuthCode {
        /**
         * 类型
         */
        public int type;
        /**
         * 帐号
         */
        public String account;
        /**
         * 帐号类型
         */
        public int accountType;
        /**
         * 帐号类型是自定义的
         */
        public String accountTypeS;
        /**
         * 消息正文模板
         */
        public String templates;
        /**
         * 过期时间（秒）
         */
        public int expireTime;
        /**
         * 重试次数
         */
        public int retryCount;
    }

    /**
     * 注册参数
     */
    public static class Register {
        /**
         * 帐号
         */
        public String account;
        /**
         * 帐号类型
         */
        public int accountType;
        /**
         * 帐号类型是自定义的
         */
        public String accountTypeS;
        /**
         * 密码
         */
        public String password;
        /**
         * 认证码
         */
        public String authCode;
    }

    /**
     * 修改密码参数
     */
    public static class changePassword {
        /**
         * 老密码
         */
        public String oldPassword;
        /**
         * 新密码
         */
        public String rnewPassword;
    }

    /**
     * 拿回密码参数
     */
    public static class FetchPassword {
        /**
         * 帐号
         */
        public String account;
        /**
         * 帐号类型
         */
        public int accountType;
        /**
         * 帐号类型是自定义的
         */
        public String accountTypeS;
        /**
         * 认证码
         */
        public String authCode;
    }

    /**
     * 重置密码参数
     */
    public static class ResetPassword {
        /**
         * 帐号
         */
        public String account;
        /**
         * 帐号类型
         */
        public int accountType;
        /**
         * 帐号类型是自定义的
         */
        public String accountTypeS;
        /**
         * 密码
         */
        public String password;
        /**
         * 认证码
         */
        public String authCode;
    }

    /**
     * 帐号属性
     */
    public static class AccountProperty {
        /**
         * 键
         */
        public String key;
        /**
         * 值
         */
        public String value;
    }

    /**
     * 查询用户参数
     */
    public static class queryUserStatus {
        /**
         * 用户uri列表
         */
        public List<String> userIdList;
    }

    /**
     * 文件处理类
     */
    public static class FileDeal {
        /**
         * 上传
         */
        public static final int UPLOAD = 0;
        /**
         * 下载
         */
        public static final int DOWNLOAD = 1;
        /**
         * 取消
         */
        public static final int CANCEL = 2;
        /**
         * UPLOAD, DOWNLOAD and CANCEL are 0, 1 and 2, so an instance whose type was never set
         * reads as UPLOAD.
         */
        @IntDef({UPLOAD, DOWNLOAD, CANCEL})
        @Retention(RetentionPolicy.SOURCE)
        public @interface FileDealType {}
        /**
         * 文件处理类型
         */
        @FileDealType
        public int type;
        /**
         * 文件路径
         */
        public String path;
        /**
         * URI
         */
        public String uri;
        /**
         * 过期时间
         */
        public int expireTime;
        /**
         * 会话ID
         */
        public int sessId;
    }

    /**
     * 呼叫参数
     */
    public static class Call {
        /**
         * 视频呼叫
         */
        public boolean video;
        /**
         * 用户id
         */
        public String userId;
        /**
         * 显示名字
         */
        public String displayName;
        /**
         * 扩展参数
         */
        public String extraParam;
    }

    /**
     * 挂断参数
     */
    public static class Term {
        /**
         * 呼叫id
         */
        public long callId;
        /**
         * 挂断原因
         */
        public long reason;
        /**
         * 挂断原因描述
         */
        public String desc;
    }

    /**
     * 接听参数
     */
    public static class Answer {
        /**
         * 呼叫id
         */
        public long callId;
        /**
         * 视频呼叫
         */
        public boolean video;
    }

    /**
     * 呼叫媒体参数
     */
    public static class CallMedia {
        /**
         * Media operation codes run 0 to 6 with no gaps; an unset type is 0, which is
         * ATTACH_CAMERA.
         */
        public static final int ATTACH_CAMERA = 0;
        public static final int MUTE = 1;
        public static final int SPEAKER_MUTE = 2;
        public static final int MIX = 3;
        public static final int UPLOAD_VIDEO_STREAM = 4;
        public static final int AUDIO_RECORD = 5;
        public static final int VIDEO_RECORD = 6;
        /**
         * Lists all seven constants above, so lint accepts exactly 0 through 6 for the annotated
         * type field.
         */
        @IntDef({ATTACH_CAMERA, MUTE, SPEAKER_MUTE, MIX, UPLOAD_VIDEO_STREAM, AUDIO_RECORD, VIDEO_RECORD})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CallMediaType {}
        /**
         * 媒体类型
         */
        @CallMediaType
        public int type;
        /**
         * 呼叫ID
         */
        public long callId;
        /**
         * 是否远端
         */
        public boolean remote;
        /**
         * 是否启用
         */
        public boolean enable;
        /**
         * 可选值
         */
        public String optionalValue;

        /**
         * Width and height in this type's video-record pair have no initializer and stay 0 unless
         * a caller sets them.
         */
        public int videoRecordWidth;
        public int videoRecordHeight;
    }

    /**
     * 呼叫消息参数
     */
    public static class CallMessage {
        /**
         * 呼叫ID
         */
        public long callId;
        /**
         * 消息类型
         */
        public String messageType;
        /**
         * 消息内容
         */
        public String content;
    }

    /**
     * 呼叫拉取参数
     */

    public static class CallFetch {

    }

    /**
     * 呼叫统计参数
     */
    public static class CallStatistics {
        /**
         * 呼叫ID
         */
        public long callId;
    }

    /**
     * 日志参数
     */
    public static class Log {
        /**
         * 日志
         */
        public static final int INFO = 0;
        /**
         * 错误
         */
        public static final int ERROR = 1;
        /**
         * 日志类型
         */
        @IntDef({INFO, ERROR})
        @Retention(RetentionPolicy.SOURCE)
        public @interface LogType {}
        /**
         * 类型
         */
        @LogType
        public int type;
        /**
         * 日志内容
         */
        public String log;
    }

    /**
     * CAMERA处理类
     */
    public static class CameraDeal {
        /**
         * 启动
         */
        public static final int START = 0;
        /**
         * 停止
         */
        public static final int STOP = 1;
        /**
         * 切换
         */
        public static final int SWITCH = 2;
        /**
         * CAMERA处理类型
         */
        @IntDef({START, STOP, SWITCH})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CameraDealType {}
        /**
         * CAMERA处理类型
         */
        @CameraDealType
        public int type;
        /**
         * CAMERA
         */
        public String camera;
        /**
         * 切换的CAMERA
         */
        public String switchedCamera;
        /**
         * 视图
         */
        public SurfaceView view;
        /**
         * 呼叫ID
         */
        public int callId;
        /**
         * 角度
         */
        public int angle;
        /**
         * 宽
         */
        public int width;
        /**
         * 高
         */
        public int height;
        /**
         * 帧率
         */
        public int framerate;
    }

    /**
     * AUDIO处理类
     */
    public static class AudioDeal {
        /**
         * 是否开始
         */
        public boolean start;
    }

    /**
     * SNAPSHOT类
     */
    public static class Snapshot {
        /**
         * 宽
         */
        int width;
        /**
         * 高
         */
        int height;
        /**
         * CAMERA id
         */
        String videoSource;
        /**
         * 文件路径
         */
        String filePath;
    }

    /**
     * RENDER处理类
     */
    public static class RenderDeal {
        /**
         * 启动
         */
        public static final int START = 0;
        /**
         * 停止
         */
        public static final int STOP = 1;
        /**
         * 替换
         */
        public static final int REPLACE = 2;
        /**
         * 旋转
         */
        public static final int ROTATE = 3;
        /**
         * RENDER处理类型
         */
        @IntDef({START, STOP, REPLACE, ROTATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface RenderDealType {}
        /**
         * RENDER处理类型
         */
        @RenderDealType
        public int type;
        /**
         * CAMERA id
         */
        public String videoSource;
        /**
         * 旧CAMERA id
         */
        public String oldVideoSource;
        /**
         * 角度
         */
        public int angle;
        /**
         * 自动旋转
         */
        public boolean autoRotate;
        /**
         * 渲染类型
         */
        public int renderType;
        /**
         * 视图
         */
        public SurfaceView view;
    }

    /**
     * 会议加入参数
     */
    public static class ConfJoin {
        /**
         * 频道ID
         */
        public String channelId;
        /**
         * 显示名字
         */
        public String displayName;
        /**
         * 容量
         */
        public int capacity;
        /**
         * 超时
         */
        public int timeout;
        /**
         * 视频
         */
        public boolean video;
        /**
         * 语音上传
         */
        public boolean localAudio;
        /**
         * 视频上传
         */
        public boolean localVideo;
        /**
         * 将channelId作为uri
         */
        public boolean joinUriMode;
        /**
         * 密码
         */
        public String password;
        /**
         * 直播
         */
        public String webCastingUri;
        /**
         * 最大分辨率
         */
        public int maxResolution;
        /**
         * 平滑
         */
        public boolean smoothMode;
        /**
         * 区域ID
         */
        public int regionId;
    }

    /**
     * 会议查询参数
     */
    public static class ConfQuery {
        /**
         * 会议ID
         */
        public String channelId;
    }

    /**
     * 会议退出参数
     */
    public static class ConfLeave {
        /**
         * 退出
         */
        public static final int LEAVE = 0;
        /**
         * 终止
         */
        public static final int TERMINATE = 1;
        /**
         * The field this set applies to is package-private and has no initializer, so it starts at
         * 0, which is LEAVE, unless code in this package sets TERMINATE.
         */
        @IntDef({LEAVE, TERMINATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * 会议ID
         */
        public int confId;
        /**
         * 退出类型
         */
        int type;
    }

    /**
     * 会议取消参数
     */
    public static class ConfCancel {
        /**
         * 会议ID
         */
        public int confId;
    }

    /**
     * 会议统计参数
     */
    public static class ConfStatistics {
        /**
         * 会议ID
         */
        public int confId;
        /**
         * URI列表
         */
        public List<String> parts = new ArrayList<String>();
    }

    /**
     * 会议GUID呼叫参数
     */
    public static class ConfJoinEx {
        /**
         * Unlike most conference types, these fields have no comments or defaults: confUri and
         * displayName start null and role starts at 0.
         */
        public String confUri;
        public String displayName;
        public int role;
    }

    /**
     * 会议呼叫参数
     */
    public static class ConfInviteSipUser {
        /**
         * 会议ID
         */
        public int channelNumber;
        /**
         * 用户id
         */
        public String userId;
        /**
         * 密码
         */
        public String password = "123456";
        /**
         * 网络ID
         */
        public String coreNetId;
        /**
         * 呼叫者号码
         */
        public String callerNum;
        /**
         * 参数
         */
        public String param;
    }

    /**
     * 会议消息参数
     */
    public static class ConfMessage {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *发送给的用户id
         */
        public String toUserID;
        /**
         *消息类型
         */
        public String type;
        /**
         *消息内容
         */
        public String content;
    }

    /**
     * 会议自定义属性
     */
    public static class ConfCustomProperty {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *属性
         */
        public Map<String,String> mapCustomProperty;
    }

    /**
     * 会议命令参数
     */
    public static class ConfCommand {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *命令名
         */
        public String name;
        /**
         *参数
         */
        public String param;
    }

    /**
     * 会议媒体参数
     */
    public static class ConfMedia {
        /**
         * Codes 0 to 8 with no gaps; these numbers are not the same as the similarly named
         * constants in Conf2Media below, so a code from one set must not be used for the other.
         */
        public static final int LOCAL_AUDIO = 0;
        public static final int LOCAL_VIDEO = 1;
        public static final int LOCAL_ALL = 2;
        public static final int REQUEST_VIDEO = 3;
        public static final int BIND_CAMERA = 4;
        public static final int LOCAL_AUDIO_OUT = 5;
        public static final int CDN = 6;
        public static final int RECORD = 7;
        public static final int SCREEN_SHARE = 8;
        /**
         * All nine constants are listed, so lint accepts 0 through 8 on the annotated type field.
         */
        @IntDef({LOCAL_AUDIO, LOCAL_VIDEO, LOCAL_ALL, REQUEST_VIDEO, BIND_CAMERA, LOCAL_AUDIO_OUT, CDN, RECORD, SCREEN_SHARE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface ConfMediaType {
        }

        /**
         * 媒体类型
         */
        @ConfMediaType
        public int type;
        /**
         * 会议ID
         */
        public int confId;

        /**
         * 是否开启
         */
        public boolean on;

        /**
         * No initializer, so it stays 0 unless a caller sets it.
         */
        public int recordResolution;
        /**
         *远端uri
         */
        public String uri;

        /**
         * 帧率
         */
        public int frameRate;
        /**
         * 图片大小
         */
        public int pictureSize;
        /**
         * 使用的CAMERA
         */
        public String camera;

        /**
         * 录制参数
         */
        public String recordParam;
    }

    /**
     * 会议加入参数
     */
    public static class Conf2Join {
        /**
         * START and JOIN are 0 and 1; the package-private type field has no initializer, so a new
         * instance reads as START.
         */
        public static final int START = 0;
        public static final int JOIN = 1;
        @IntDef({START, JOIN})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * 类型（见会议加入类型）
         */
        int type;
        /**
         * 会议号码
         */
        String confNumber;
        /**
         * 会议UUID
         */
        String confUuid;
        /**
         * 会议名称
         */
        public String title;
        /**
         * Starts at the fixed string shown; setConfig replaces it only when the map has a
         * "password" key, even if that key's value is null.
         */
        public String password = "123456";
        /**
         * Package-private, so code outside this package can only set it through setConfig's
         * "confExpand" key.
         */
        String confExpand;
        /**
         * Starts at 8; setConfig replaces it only with a value above zero.
         */
        public int capacity = 8;
        /**
         * Filled by setConfig from the key "ConfMoreInfo", spelled with capitals, not from
         * "confMoreInfo".
         */
        public String confMoreInfo;
        /**
         * Filled from the map key "cdn"; when non-empty it also becomes webCastingUri in
         * setConfig.
         */
        public String cdnUri;
        /**
         * Together with the next two flags, filled from the capitalised keys "VideoSquare",
         * "SmoothMode" and "ConfCloseWhenAlone"; each is true only when the value is exactly "1".
         */
        public boolean videoSquare;
        public boolean smoothMode;
        public boolean confCloseWhenAlone;

        /**
         * 显示名称
         */
        public String displayName;
        /**
         * Package-private and filled only by setConfig's "partExpand" key.
         */
        String partExpand;
        /**
         * Starts at 7; the only change setConfig makes is to 4, when partType is 1.
         */
        public int role = 7;
        /**
         * 本地音频
         */
        public boolean localAudio;
        /**
         * 本地视频
         */
        public boolean localVideo;
        /**
         * 视频
         */
        public boolean video;
        /**
         * 直播
         */
        public String webCastingUri;


        /**
         * 区域ID
         */
        public int regionId;
        /**
         * 超时
         */
        public int timeout;

        /**
         * Starts at 0; setConfig accepts only 1 or 2, so 0 is the one value that can come solely
         * from the initializer or a direct write.
         */
        public int maxResolution = 0;

        /**
         * Starts at 16; setConfig replaces it only with a value above zero.
         */
        public int maxSender = 16;

        /**
         * Filled from the map key "record"; when cdnUri is empty, a non-empty value here makes
         * setConfig set webCastingUri to a fixed string.
         */
        public String recordParam;

        /**
         * Lays a key/value map over the current fields: a key that is present replaces its field,
         * and an absent key leaves the field as it was. The one exception is webCastingUri, which
         * is always worked out again from cdnUri and recordParam. Keys are case-sensitive and
         * mixed in style ("cdn" but "VideoSquare"). Integer.valueOf throws NumberFormatException
         * for a non-numeric or null value under "capacity", "maxSender", "maxResolution" or
         * "partType", and fields assigned before the throw keep their new values.
         */
        protected void setConfig(Map<String,String> configs){
            // A null map returns at once, so webCastingUri is not worked out again in that case.
            if(configs == null){
                return;
            }
            // The title goes to the log as it is; the password below is logged only as a mask.
            if(configs.containsKey("title")){
                this.title = configs.get("title");
                JCLog.info("setConfig", "title:%s", this.title);
            }
            // Only the mask string is logged, so the real value never reaches JCLog from here.
            if(configs.containsKey("password")){
                this.password = configs.get("password");
                JCLog.info("setConfig", "password:%s", "******");
            }
            if(configs.containsKey("confExpand")){
                this.confExpand = configs.get("confExpand");
                JCLog.info("setConfig", "confExpand:%s", this.confExpand);
            }
            if(configs.containsKey("capacity")){
                // The value is logged before the range test, so a rejected value still appears in
                // the log. For example, "0" or "-3" is logged and capacity stays at 8, while "12"
                // sets it to 12.
                int capacity = Integer.valueOf(configs.get("capacity"));
                JCLog.info("setConfig", "capacity:%d", capacity);
                if(capacity > 0){
                    this.capacity = capacity;
                }
            }
            if(configs.containsKey("maxSender")){
                // Same rule as capacity: "20" sets 20, while "0" is logged but maxSender keeps its
                // earlier value, 16 if it was never changed.
                int maxSender = Integer.valueOf(configs.get("maxSender"));
                JCLog.info("setConfig", "maxSender:%d", maxSender);
                if(maxSender > 0){
                    this.maxSender = maxSender;
                }
            }
            if(configs.containsKey("maxResolution")){
                // Unlike capacity and maxSender, this value is not logged. Only 1 and 2 pass: "3"
                // or "0" is ignored and maxResolution keeps its earlier value.
                int maxResolution = Integer.valueOf(configs.get("maxResolution"));
                if(maxResolution > 0 && maxResolution <= 2){
                    this.maxResolution = maxResolution;
                }
            }
            // TextUtils.equals gives true only for exactly "1"; "true", "0", "" or a null value
            // give false, so a key that is present with any other value clears a flag that was
            // true before.
            if(configs.containsKey("VideoSquare")){
                this.videoSquare = TextUtils.equals((String)configs.get("VideoSquare"), "1");
            }
            if(configs.containsKey("SmoothMode")){
                this.smoothMode = TextUtils.equals((String)configs.get("SmoothMode"), "1");
            }
            if(configs.containsKey("ConfCloseWhenAlone")){
                this.confCloseWhenAlone = TextUtils.equals((String)configs.get("ConfCloseWhenAlone"), "1");
            }
            // Note the capitalised key; a lowercase "confMoreInfo" entry is ignored.
            if(configs.containsKey("ConfMoreInfo")){
                this.confMoreInfo = configs.get("ConfMoreInfo");
                JCLog.info("setConfig", "confMoreInfo:%s", this.confMoreInfo);
            }
            if(configs.containsKey("cdn")){
                this.cdnUri = configs.get("cdn");
                JCLog.info("setConfig", "cdnUri:%s", this.cdnUri);
            }
            if(configs.containsKey("record")){
                this.recordParam = configs.get("record");
                JCLog.info("setConfig", "recordParam:%s", this.recordParam);
            }

            if(!TextUtils.isEmpty(this.cdnUri)){
                this.webCastingUri = this.cdnUri;
            }
            else if(!TextUtils.isEmpty(this.recordParam)){
                this.webCastingUri = "http://record/";
            }
            else{
                // When both sources are empty, webCastingUri is cleared even if the map had
                // neither key.
                this.webCastingUri = null;
            }
            JCLog.info("setConfig", "webCastingUri:%s", this.webCastingUri);

            // Overrides displayName only when the key is present; a null value stored under it
            // sets displayName to null.
            if(configs.containsKey("partDisplayName")){
                this.displayName = configs.get("partDisplayName");
            }
            if(configs.containsKey("partExpand")){
                this.partExpand = configs.get("partExpand");
            }
            // Only the value 1 changes role, to 4. Any other number leaves role as it was and does
            // not put back 7, so a 4 from an earlier call stays.
            if(configs.containsKey("partType")){
                int partType = Integer.valueOf(configs.get("partType"));
                if(partType == 1){
                    this.role = 4;
                }
            }
            // Like the other flags, true only for "1"; a present key with any other value switches
            // local upload off.
            if(configs.containsKey("partUploadAudio")){
                this.localAudio = TextUtils.equals((String)configs.get("partUploadAudio"), "1");
            }
            if(configs.containsKey("partUploadVideo")){
                this.localVideo = TextUtils.equals((String)configs.get("partUploadVideo"), "1");
            }
        }
    }

    /**
     * 会议成员处理参数
     */
    public static class Conf2UserDeal {
        /**
         * Codes 0 to 3 for the member operation; the package-private type field starts at 0, which
         * is INVITE.
         */
        public static final int INVITE = 0;
        public static final int KICK = 1;
        public static final int MUTE = 2;
        public static final int ALL_MUTE = 3;
        @IntDef({INVITE, KICK, MUTE, ALL_MUTE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * Package-private, so only code in this package can choose the operation.
         */
        int type;
        /**
         * 会议ID
         */
        long confId;
        boolean mute;
        /**
         * Starts as an empty list, so callers can add URIs without a null check.
         */
        List<String> uris = new ArrayList<String>();

        /**
         * A static nested holder for one member's uri, display name and expand string, gathered in
         * userInfo below.
         */
        public static class Invite {
            public String uri;
            public String displayName;
            public String expand;
        }
        /**
         * Also starts empty; it is a separate list from uris, so adding to one does not change the
         * other.
         */
        List<Invite> userInfo = new ArrayList<Invite>();
    }

    /**
     * 会议改变主持人参数
     */
    public static class Conf2ChangeChairman {
        /**
         * Both fields are package-private with no defaults: confId starts at 0 and userUri at
         * null.
         */
        long confId;
        String userUri;
    }

    /**
     * 会议更新成员扩展信息参数
     */
    public static class Conf2UpdateMemberExtra {
        long confId;
        /**
         * Starts as an empty HashMap, so entries can be put straight away; HashMap keeps one value
         * per key, so a repeated key replaces the earlier value.
         */
        Map<String, String> extra = new HashMap<String, String>();
    }

    /**
     * 会议设置成员属性参数
     */
    public static class Conf2SetMemberProperty {
        /**
         * 录制
         */
        public static final int TypeRecord = 0;
        /**
         * 屏幕共享
         */
        public static final int TypeScreenShare = 1;
        /**
         * 焦点
         */
        public static final int TypeFocus = 2;
        /**
         * 举手
         */
        public static final int TypeHandUp = 3;
        /**
         * 用户URI
         */
        public List<String> userUriList = new ArrayList<String>();
        /**
         * 类型
         */
        public int type;
        /**
         * 是否开启
         */
        public boolean enable;
        /**
         * 会议ID
         */
        public int confId;
    }

    /**
     * 会议锁定参数
     */
    public static class Conf2Lock {
        /**
         * 会议ID
         */
        long confId;
        /**
         * 锁定
         */
        boolean lock;
    }

    /**
     * 会议延时参数
     */
    public static class Conf2Delay {
        /**
         * 会议ID
         */
        long confId;
        /**
         * 时长
         */
        int time;
    }

    /**
     * 会议角色参数
     */
    public static class Conf2SetRole {
        /**
         * 会议ID
         */
        public long confId;
        /**
         * URI
         */
        public String userUri;
        /**
         * 掩码
         */
        public int mask;
        /**
         * 角色
         */
        public int value;
    }

    /**
     * 会议查询单个参数
     */
    public static class Conf2SearchSingle {
        /**
         * 会议ID
         */
        String confUuid;
    }

    /**
     * 会议查询参数
     */
    public static class Conf2Search {
        /**
         * 状态
         */
        int state;
        /**
         * 页码
         */
        int page;
        /**
         * 每页个数
         */
        int count;
    }

    /**
     * 会议预约参数
     */
    public static class Conf2Reserve {
        /**
         * Codes 0 to 2 for reserve requests; the package-private type field starts at 0, which is
         * START.
         */
        public static final int START = 0;
        public static final int CANCEL = 1;
        public static final int UPDATE = 2;
        @IntDef({START, CANCEL, UPDATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * 会议ID
         */
        String confUuid;
        /**
         * 类型
         */
        int type;
        /**
         * 值
         */
        String value;
    }

    /**
     * 会议刷新参数
     */
    public static class Conf2Refresh {
        /**
         * A long with no initializer, so a fresh refresh request carries 0 unless set.
         */
        long lastUpdateTime;
    }

    /**
     * 会议离开参数
     */
    public static class Conf2Leave {
        /**
         * LEAVE and TERMINATE are 0 and 1; a fresh instance's package-private type is 0, which is
         * LEAVE.
         */
        public static final int LEAVE = 0;
        public static final int TERMINATE = 1;
        @IntDef({LEAVE, TERMINATE})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Type {}
        /**
         * 类型（0为离开，1为终止）
         */
        int type;
        /**
         * 会议ID
         */
        long confId;
    }

    /**
     * 会议统计参数
     */
    public static class Conf2Statistics {
        public int confId;
        /**
         * Starts as an empty list, ready for URIs to be added without a null check.
         */
        public List<String> uris = new ArrayList<String>();
    }

    /**
     * 会议呼叫参数
     */
    public static class Conf2InviteSipUser {
        /**
         * 用户id
         */
        public String userId;
        /**
         * 密码
         */
        public String password = "123456";
        /**
         * 网络ID
         */
        public String coreNetId;
        /**
         * 呼叫者号码
         */
        public String callerNum;
        /**
         * 会议号码
         */
        public String confNumber;
        /**
         * 参数
         */
        public String config;
    }

    /**
     * 会议消息参数
     */
    public static class Conf2Message {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *发送给的用户uri
         */
        public String toUserUri;
        /**
         *消息类型
         */
        public String type;
        /**
         *消息内容
         */
        public String content;
    }

    /**
     * 会议自定义属性
     */
    public static class Conf2CustomProperty {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *属性
         */
        public String property;
    }

    /**
     * 会议命令参数
     */
    public static class Conf2Command {
        /**
         * 会议ID
         */
        public int confId;
        /**
         *命令名
         */
        public String name;
        /**
         *参数
         */
        public String param;
    }

    /**
     * 会议媒体类型
     */
    public static class Conf2Media {
        /**
         * Declared out of numeric order: the last three constants are 10, 11 and 9, and no
         * constant is 8. SCREEN_SHARE is 11 here but 8 in ConfMedia, so codes must not be copied
         * between the two sets.
         */
        public static final int LOCAL_AUDIO = 0;
        public static final int LOCAL_VIDEO = 1;
        public static final int LOCAL_ALL = 2;
        public static final int REQUEST_VIDEO = 3;
        public static final int BIND_CAMERA = 4;
        public static final int LOCAL_AUDIO_OUT = 5;
        public static final int CDN = 6;
        public static final int RECORD = 7;
        public static final int SubscribeUserAudio = 10;
        public static final int SCREEN_SHARE = 11;
        public static final int LOCAL_RECORD = 9;
        /**
         * Lists all eleven codes, 0 to 7 and 9 to 11, so lint rejects 8 on the annotated type
         * field.
         */
        @IntDef({LOCAL_AUDIO, LOCAL_VIDEO, LOCAL_ALL, REQUEST_VIDEO, BIND_CAMERA, LOCAL_AUDIO_OUT, CDN, RECORD, SubscribeUserAudio, SCREEN_SHARE, LOCAL_RECORD})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Conf2MediaType {
        }

        /**
         * 媒体类型
         */
        @Conf2MediaType
        public int type;
        /**
         * 会议ID
         */
        public int confId;

        /**
         * 是否开启
         */
        public boolean on;
        /**
         *远端uri
         */
        public String uri;

        /**
         * 帧率
         */
        public int frameRate;
        /**
         * 图片大小
         */
        public int pictureSize;
        /**
         * 使用的CAMERA
         */
        public String camera;

        /**
         * recordParam
         */
        public String recordParam;
    }

    /**
     * 会议候补参数
     */
    public static class Conf2CandidateDeal {
        /**
         * IMPORT is 0 and REJECT is 1.
         */
        public static final int CANDIDATE_DEAL_TYPE_IMPORT = 0;
        public static final int CANDIDATE_DEAL_TYPE_REJECT = 1;
        @IntDef({CANDIDATE_DEAL_TYPE_IMPORT, CANDIDATE_DEAL_TYPE_REJECT})
        @Retention(RetentionPolicy.SOURCE)
        public @interface Conf2CandidateDealType {}
        /**
         * Package-private with no initializer, so a new instance reads as
         * CANDIDATE_DEAL_TYPE_IMPORT.
         */
        int type;
        /**
         * 会议ID
         */
        long confId;
        /**
         * 会议号码
         */
        String confNumber;
        /**
         * 操作
         */
        String content;
    }

    /**
     * 会议查询参数
     */
    public static class Conf2QueryGoing {
        /**
         * TYPE_CONF_NUMBER is 0 and TYPE_GROUP_ID is 1; the two string fields below are named for
         * one type each.
         */
        public static final int TYPE_CONF_NUMBER = 0;
        public static final int TYPE_GROUP_ID = 1;
        @IntDef({TYPE_CONF_NUMBER, TYPE_GROUP_ID})
        @Retention(RetentionPolicy.SOURCE)
        public @interface JCConf2QueryType {}
        /**
         * Starts at 0, which is TYPE_CONF_NUMBER.
         */
        int type;
        /**
         * 会议号码
         */
        String confNumber;
        /**
         * 群组id
         */
        String groupId;
    }

    /**
     * 群组创建新的成员结构体
     */
    static class GroupCreateMember {
        /**
         * One member of a new group; the class and its fields are package-private, so only code in
         * this package builds it.
         */
        String userId;
        String displayName;
        /**
         * No initializer, so a member built without setting it has memberType 0.
         */
        int memberType;
        String tag;
    }

    /**
     * 群组创建参数
     */
    static class GroupCreate {
        String groupName;
        /**
         * No initializer, so members is null until the caller assigns a collection; the Collection
         * type allows any implementation, ordered or not.
         */
        Collection<GroupCreateMember> members;
    }

    /**
     * 群组修改参数
     */
    static class GroupUpdate {
        /**
         * Both fields start null; there is no default group name.
         */
        String groupId;
        String groupName;
    }

    /**
     * 群组解散参数
     */
    static class GroupDissolve {
        /**
         * The single field is package-private and starts null.
         */
        String groupId;
    }

    /**
     * 群组离开参数
     */
    static class GroupLeave {
        /**
         * Both package-private and null until set.
         */
        String userId;
        String groupId;
    }

    /**
     * 成员类型修改结构
     */
    static class GroupUpdateSelf {
        /**
         * Same fields as GroupCreateMember plus groupId; all are package-private and unset by
         * default.
         */
        String groupId;
        String userId;
        String displayName;
        int memberType;
        String tag;
    }

    /**
     * 群组添加新的成员结构体
     */
    static class GroupDealMember {
        static final int DEAL_MEMBER_ADD = 0;
        static final int DEAL_MEMBER_REMOVE = 1;
        static final int DEAL_MEMBER_UPDATE = 2;
        String userId;
        String displayName;
        int memberType;
        String tag;
        /**
         * Starts at 0, which is DEAL_MEMBER_ADD, so a member added to dealMembers without a
         * dealType set reads as an add.
         */
        int dealType;
    }

    /**
     * 群组添加/删除/更新参数
     */
    static class GroupDealMembers {
        String groupId;
        /**
         * Starts null; each element carries its own dealType, so one instance can mix adds,
         * removes and updates for the same groupId.
         */
        Collection<GroupDealMember> dealMembers;
    }

    /**
     * 群组刷新
     */
    static class GroupFetch {
        /**
         * A long that starts at 0 when not set; groupId starts null.
         */
        long updateTime;
        String groupId;
    }

    /**
     * 消息拉取参数
     */
    public static class MessageFetch {

    }

    /**
     * None of these strings has an initializer, so each stays null unless set.
     */
    public static class Message {
        public String displayName;
        public String groupId;
        public String userId;
        public String messageContent;
        public String messageType;
        public String messageInfo;
    }

    /**
     * displayName, callNumber and serialNumber start null and maxResolution starts at 0, since no
     * field has an initializer.
     */
    public static class CallCenterCreate {
        public String displayName;
        public String callNumber;
        public int maxResolution;
        public String serialNumber;
    }

    /**
     * Only a groupId, null until set.
     */
    public static class CallCenterCheckIn {
        public String groupId;
    }

    /**
     * Codes run from -1 (UNKNOWN) to 5. The type field below has no initializer, so a fresh
     * instance holds 0, which is RING, not UNKNOWN, unless type is assigned.
     */
    public static class CallCenterApply {
        public static final int CALL_CANTER_APPLY_TYPE_UNKNOWN = -1;
        public static final int CALL_CANTER_APPLY_TYPE_RING = 0;
        public static final int CALL_CANTER_APPLY_TYPE_REJECT = 1;
        public static final int CALL_CANTER_APPLY_TYPE_ANSWER = 2;
        public static final int CALL_CANTER_APPLY_TYPE_TERMINATE = 3;
        public static final int CALL_CANTER_APPLY_TYPE_BREAK = 4;
        public static final int CALL_CANTER_APPLY_TYPE_RESUME = 5;
        /**
         * Lists all seven codes, -1 through 5, so lint accepts exactly that range where the
         * annotation is applied.
         */
        @IntDef({CALL_CANTER_APPLY_TYPE_UNKNOWN, CALL_CANTER_APPLY_TYPE_RING, CALL_CANTER_APPLY_TYPE_REJECT, CALL_CANTER_APPLY_TYPE_ANSWER, CALL_CANTER_APPLY_TYPE_TERMINATE, CALL_CANTER_APPLY_TYPE_BREAK, CALL_CANTER_APPLY_TYPE_RESUME})
        @Retention(RetentionPolicy.SOURCE)
        public @interface CallCenterApplyType {}
        /**
         * Not itself marked with CallCenterApplyType, so lint does not check values written to it.
         */
        public int type;
        /**
         * An int with no initializer, so it is 0 unless set.
         */
        public int cookie;
    }
}
