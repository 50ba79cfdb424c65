/*
 * Holds the state of one conference. updatePropertyWithJson fills the metadata from a JSON string,
 * addOrUpdateParticipant merges participants by user id, and handleCookie keeps a list of cookie
 * records for pending operations. The fields are package-private, so code in the same package
 * writes them directly, while the public getters read them. jsonToConferenceInfo builds a fresh
 * instance from JSON and returns null for blank input.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会议数据类，包含会议期间的一些信息。
 */
public class JCConferenceInfo implements MtcConf2Constants {

    /**
     * 录像录制状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceRecordState {
    }

    /**
     * 未开启
     */
    public static final int RECORD_STATE_NONE = 0;

    /**
     * 就绪
     */
    public static final int RECORD_STATE_READY = 1;

    /**
     * 进行中
     */
    public static final int RECORD_STATE_RUNNING = 2;

    /**
     * 直播推流状态
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface JCConferenceCdnState {
    }

    /**
     * 未开启
     */
    public static final int CDN_STATE_NONE = 0;

    /**
     * 就绪
     */
    public static final int CDN_STATE_READY = 1;

    /**
     * 进行中
     */
    public static final int CDN_STATE_RUNNING = 2;

    /**
     * 是否订阅音频流
     */
    boolean mSubscribeAudio = true;

    /**
     * 与会人员集合
     */
    List<JCConferenceParticipant> mParticipants;

    /**
     * 会议号
     */
    String confNumber;

    /**
     * 密码
     */
    String password;

    /**
     * 会议主题
     */
    String title;

    /**
     * 扩展字段
     */
    String extra;

    /**
     * 主持人id
     */
    String creator;

    /**
     * 是否视频会议
     */
    boolean video;

    /**
     * 是否锁定
     */
    boolean lock;

    /**
     * 是否禁音
     */
    boolean allMute;

    /**
     * 是否可以解除禁音
     */
    boolean canUnmuteYourself;

    /**
     * 创建时间
     */
    long createTime;

    /**
     * 开始时间
     */
    long startTime;

    /**
     * 结束时间
     */
    long endTime;

    /**
     * 会议时长
     */
    int keepDuration;

    /**
     * 会议容量
     */
    int capacity;

    /**
     * 最大推流人数
     */
    int maxSender;

    /**
     * 是否要求与会者上传音频流到相关CDN节点
     */
    boolean mUploadAudio;

    /**
     * 是否要求与会者上传视频流到相关CDN节点
     */
    boolean mUploadVideo;

    /**
     * 当前自己信息
     */
    JCConferenceParticipant mSelf;

    /**
     * 存储本地身份rederId
     */
    String mScreenRenderId = "";

    /**
     * 存储本地身份uid
     */
    String mScreenUserId = "";

    /**
     * 本地录制状态
     */
    boolean mLocalRecordState = false;

    /**
     * 录像录制状态
     */
    @JCConferenceRecordState
    int mRecordState = RECORD_STATE_NONE;

    /**
     * cdn直播状态
     */
    @JCConferenceCdnState
    int mCdnState = CDN_STATE_NONE;

    /**
     * jsms加入成功标志
     */
    boolean jsmsJoinOk;

    /**
     * msg利用加入成功标志
     */
    boolean msgJoinOk;

    /**
     * 是否有Delivery服务器
     */
    boolean deliveryExist;

    /**
     * 自定义字段
     */
    protected String userData = "";

    /**
     * cookie 对应会议事务
     */
    private List<JCConferenceCookie> mCookies;

    /**
     * sdk中的会议Id
     */
    private int mConfId;

    /**
     * 当前会议的CDN推流URL
     */
    String mCdnUri;

    protected String mDeliveryUri;

    /**
     * 转录音录制websocket参数
     */
    String mRecordParam;

    /**
     * Leaves mConfId at 0. jsonToConferenceInfo uses this constructor.
     */
    public JCConferenceInfo() {
        mParticipants = new ArrayList<>();
        mCookies = new ArrayList<>();
    }

    /**
     * Ties the info to the conference id used inside the SDK, which getConfId returns.
     */
    protected JCConferenceInfo(int confId) {
        mConfId = confId;
        mParticipants = new ArrayList<>();
        mCookies = new ArrayList<>();
    }

    /**
     * 获取会议号
     *
     * @return 会议号
     */
    public String getConfNumber() {
        return confNumber;
    }

    /**
     * 获取会议密码
     *
     * @return 会议密码
     */
    public String getPassword() {
        return password;
    }

    /**
     * 获取主题
     *
     * @return 会议主题
     */
    public String getTitle() {
        return title;
    }

    /**
     * 获取扩展字段
     *
     * @return 会议扩展字段
     */
    public String getExtra() {
        return extra;
    }

    /**
     * 获取主持人id
     *
     * @return 主持人id, 详情可以参考{@link JCClient} userId说明
     */
    public String getCreator() {
        return creator;
    }

    /**
     * 获取与会者列表
     */
    public List<JCConferenceParticipant> getParticipants() {
        // Returns the internal list itself, so any change a caller makes to it changes this
        // object's participants.
        return mParticipants;
    }

    /**
     * 获取自己
     *
     * @return 会议期间的自身参会者
     */
    public JCConferenceParticipant getSelf() {
        return mSelf;
    }

    /**
     * 通过userId获取与会者
     */
    public JCConferenceParticipant getParticipant(String userId) {
        // A linear scan that returns the first match. TextUtils.equals counts two nulls as equal,
        // so a null userId matches a participant whose id is null. It returns null when nothing
        // matches.
        for (JCConferenceParticipant p : mParticipants) {
            if (TextUtils.equals(p.getUserId(), userId)) {
                return p;
            }
        }
        return null;
    }

    /**
     * @return 是否视频会议
     */
    public boolean getVideo() {
        return video;
    }

    /**
     * 获取当前是否锁定锁定状态
     *
     * @return true 锁定
     * false 未锁定
     */
    public boolean getLock() {
        return lock;
    }

    /**
     * 获取当前禁音状态
     *
     * @return true 禁音
     * false 未禁音
     */
    public boolean getAllMute() {
        return allMute;
    }

    /**
     * @return true 可以解音
     * false 不可解音
     */
    public boolean getCanUnmuteYourself() {
        return canUnmuteYourself;
    }

    /**
     * 获取创建时间
     *
     * @return 会议创建时间
     */
    public long getCreateTime() {
        return createTime;
    }

    /**
     * 获取开始时间
     *
     * @return 会议开始时间
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取结束时间
     *
     * @return 会议结束时间
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 获取会议时长
     *
     * @return 会议时长，为分钟
     */
    public int getKeepDuration() {
        return keepDuration;
    }

    /**
     * 获取容量
     *
     * @return 会议容量
     */
    public int getCapacity() {
        return capacity;
    }

    /**
     * 获取最大推流人数
     *
     * @return 会议最大推流人数
     */
    public int getMaxSender() {
        return maxSender;
    }

    /**
     * 获取当前是否上传音视频流
     *
     * @return true: 上传
     * false:不上传
     */
    public boolean getUploadAudio() {
        return mUploadAudio;
    }

    public boolean getUploadVideo() {
        return mUploadVideo;
    }

    /**
     * 获取当前音频接收状态
     *
     * @return true: 接收
     * false:不接收
     */
    public boolean getAudioOutput() {
        return mSubscribeAudio;
    }

    /**
     * 获取当前共享渲染的码流
     *
     * @return
     */
    public String getScreenRenderId() {
        return mScreenRenderId;
    }

    /**
     * 获取当前共享接入的uid
     *
     * @return
     */
    public String getScreenUserId() {
        return mScreenUserId;
    }

    /**
     * 获取录制状态
     *
     * @return 录制开启状态
     */
    public
    @JCConferenceRecordState
    int getRecordState() {
        return mRecordState;
    }

    /**
     * 获取本地录制状态
     *
     * @return 本地录制开启状态
     */
    public boolean getLocalRecordingState() {
        return mLocalRecordState;
    }

    /**
     * 获取直播推流状态
     *
     * @return 直播推流开启状态
     */
    public
    @JCConferenceCdnState
    int getCdnState() {
        return mCdnState;
    }

    /**
     * 获取当前的自定义字段的配置
     * @return
     */
    protected JSONObject getCustomProperty() {
        // The default empty userData gives null here rather than an empty object.
        if (userData.isEmpty()) {
            return null;
        }

        JSONObject jsonObject = null;
        try {
            // Malformed JSON also gives null, so callers cannot tell it apart from an empty
            // userData.
            jsonObject = new JSONObject(userData);
        } catch (JSONException ignored) {
        }

        return jsonObject;
    }

    /**
     * Looks up a cookie record and can also create or remove it. For example, handleCookie(7,
     * true, false) with no 7 stored adds and returns a new record, and a later handleCookie(7,
     * false, true) returns that same record and removes it. When no record is found and create is
     * false, it returns null. When no record is found and both create and delete are true, it adds
     * a new record and keeps it.
     */
    protected JCConferenceCookie handleCookie(int cookie, boolean create, boolean delete) {
        JCConferenceCookie item = null;
        for (int i = 0; i < mCookies.size(); i++) {

            // The first match wins. This method never adds a duplicate key, because it creates a
            // record only when the lookup fails.
            if (mCookies.get(i).getCookie() == cookie) {
                item = mCookies.get(i);
                break;
            }
        }

        if (item != null) {
            if (delete) {
                mCookies.remove(item);
            }
        } else if (create) {
            item = new JCConferenceCookie(cookie);
            mCookies.add(item);
        }

        return item;
    }

    /**
     * A null argument is ignored. An existing participant with the same userId is updated in place
     * and keeps its identity; otherwise the given object itself is appended.
     */
    protected void addOrUpdateParticipant(JCConferenceParticipant participant) {
        if (participant == null)
            return;

        JCConferenceParticipant conferenceParticipant = getParticipant(participant.userId);
        if (conferenceParticipant != null) {
            conferenceParticipant.update(participant);
        } else {
            mParticipants.add(participant);
        }
    }

    static JCConferenceInfo jsonToConferenceInfo(String json) {
        // Null or whitespace-only input gives null instead of an empty info object.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }

        JCConferenceInfo conferenceInfo = new JCConferenceInfo();
        // Parse errors are swallowed inside updatePropertyWithJson, so non-blank text that is not
        // JSON still returns an instance with default fields.
        conferenceInfo.updatePropertyWithJson(json);
        return conferenceInfo;
    }

    /**
     * Returns 0 for instances built by the public constructor.
     */
    protected int getConfId() {
        return mConfId;
    }

    protected void updatePropertyWithJson(String json) {
        try {
            JSONObject confJson = new JSONObject(json);

            // Every opt read overwrites its field even when the key is missing: strings become ""
            // and numbers become 0.
            confNumber = confJson.optString("confId");
            password = confJson.optString("password");
            title = confJson.optString("title");
            extra = confJson.optString("confExpand");
            creator = MtcEngine.getInstance().userUriToUserId(confJson.optString("createUserIdentity"));
            // Each flag is true only for the value 1; 0, a missing key or any other value gives
            // false.
            video = confJson.optInt("isConfOpenVideo") == 1;
            lock = confJson.optInt("isConfLock") == 1;
            allMute = confJson.optInt("isAllMute") == 1;
            createTime = confJson.optLong("createTime");
            startTime = confJson.optLong("startTime");
            endTime = confJson.optLong("endTime");
            keepDuration = confJson.optInt("keepDuration");

            // The lowercase key is read as a string and parsed, so "8" gives 8. When the key is
            // absent, maxSender keeps its earlier value.
            if (confJson.has("maxsender")) {
                maxSender = Integer.parseInt(confJson.getString("maxsender"));
            }
        } catch (JSONException e) {
            // Text that is not valid JSON fails before any assignment, so all fields keep their
            // earlier values and the error is only printed.
            e.printStackTrace();
        }
    }
}
