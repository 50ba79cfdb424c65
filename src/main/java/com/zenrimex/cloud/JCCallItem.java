/*
 * Holds the state of one call: who the peer is, direction, video, hold, mute, recording, stream
 * upload and network status. Getters are public, but setters are package-private, so only code in
 * this package changes an item. Most boolean and int setters write a field only when the value
 * differs, and then raise the matching flag in a ChangeParam. pickChangeParam hands over those
 * flags and starts a fresh set. A caller can therefore apply a batch of updates and then learn
 * which tracked fields changed since its previous pick.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

@SuppressWarnings("WeakerAccess")
public class JCCallItem {

    /**
     * 通话id
     */
    private String renderId;
    /**
     * 被呼叫人
     */
    private String userId;
    /**
     * 被呼叫人名称
     */
    private String displayName;
    /**
     * 自定义扩展参数
     */
    private String extraParam;
    /**
     * 通话方向
     */
    private int direction;
    /**
     * 是否视频通话
     */
    private boolean video;
    /**
     * 开始时间
     */
    private long beginTime;
    /**
     * 开始通话时间
     */
    private long talkingBeginTime;
    /**
     * 通话状态
     */
    private int state;
    /**
     * 是否hold
     */
    private boolean hold;
    /**
     * 是否被hold
     */
    private boolean held;
    /**
     * 是否录制音频
     */
    private boolean audioRecord;
    /**
     * 录制音频文件路径
     */
    private String audioRecordFilePath;
    /**
     * 是否录制本地视频
     */
    private boolean localVideoRecord;
    /**
     * 录制的本地视频文件路径
     */
    private String localVideoRecordFilePath;
    /**
     * 是否录制远端视频
     */
    private boolean remoteVideoRecord;
    /**
     * 录制的远端视频文件路径
     */
    private String remoteVideoRecordFilePath;
    /**
     * 是否静音
     */
    private boolean mute;
    /**
     * 呼叫是否处于活动状态
     */
    private boolean active;
    /**
     * 主方是否已上传视频流
     */
    private boolean uploadVideoStreamSelf;
    /**
     * 被方是否已上传视频流
     */
    private boolean uploadVideoStreamOther;
    /**
     * 原因
     */
    private int reason;
    /**
     * 网络状态
     */
    private int netStatus;
    /**
     * 网络状态更新时间
     */
    private long netStatusUpdateTime;
    /**
     * 通话id
     */
    private String serverCallId;
    /**
     * 通话id
     */
    private long callId;

    /**
     * 一次变更的状态集合
     */
    private ChangeParam changeParam = new ChangeParam();

    /**
     * The constructor is package-private, so only this package creates items. beginTime is seconds
     * since the epoch, truncated: 12345678 ms gives 12345.
     */
    JCCallItem() {
        beginTime = System.currentTimeMillis() / 1000;
        // These assignments write fields directly instead of calling the setters. A new item
        // therefore starts with no change flags raised.
        state = 0;
        hold = false;
        held = false;
    }

    public String getUserId() {

        return userId;
    }

    public String getDisplayName() {

        // The display name falls back to the user id when the name is null or empty. For example,
        // displayName "" with userId "u100" returns "u100".
        return TextUtils.isEmpty(displayName) ? userId : displayName;
    }

    public String getRenderId() {

        return renderId;
    }

    public int getDirection() {

        return direction;
    }

    public boolean getVideo() {

        return video;
    }

    public long getBeginTime() {

        return beginTime;
    }

    public long getTalkingBeginTime() {

        return talkingBeginTime;
    }

    public int getState() {

        return state;
    }

    public boolean getHold() {

        return hold;
    }

    public boolean getHeld() {

        return held;
    }

    public boolean getAudioRecord() {

        return audioRecord;
    }

    public String getAudioRecordFilePath() {

        return audioRecordFilePath;
    }

    public boolean getLocalVideoRecord() {

        return localVideoRecord;
    }

    public String getLocalVideoRecordFilePath() {

        return localVideoRecordFilePath;
    }

    public boolean getRemoteVideoRecord() {

        return remoteVideoRecord;
    }

    public String getRemoteVideoRecordFilePath() {

        return remoteVideoRecordFilePath;
    }

    public boolean getMute() {

        return mute;
    }

    public boolean getActive() {

        return active;
    }

    public boolean getUploadVideoStreamSelf() {

        return uploadVideoStreamSelf;
    }

    public boolean getUploadVideoStreamOther() {

        return uploadVideoStreamOther;
    }

    public int getReason() {

        return reason;
    }

    public int getNetStatus() {

        return netStatus;
    }

    public String getServerCallId() {

        return serverCallId;
    }

    public String getExtraParam() {
        return extraParam;
    }

    void setUserId(String userId) {

        this.userId = userId;
    }

    void setDisplayName(String displayName) {

        this.displayName = displayName;
    }

    void setRenderId(String renderId) {

        this.renderId = renderId;
    }

    void setDirection(int direction) {

        this.direction = direction;
    }

    void setVideo(boolean video) {

        this.video = video;
    }

    void setBeginTime(long beginTime) {

        this.beginTime = beginTime;
    }

    void setTalkingBeginTime(long talkingBeginTime) {

        this.talkingBeginTime = talkingBeginTime;
    }

    /**
     * The state flag is raised only on a real change, and it stays raised until pickChangeParam
     * even if the value later returns. For example, state 0→2→0 leaves the field at 0 but
     * changeParam.state true. Setting the same value again has no effect.
     */
    void setState(int state) {

        if (this.state != state) {
            this.state = state;
            changeParam.state = true;
        }
    }

    /**
     * Uses the same compare-then-flag pattern as setState. The hold and held flags are tracked
     * separately.
     */
    void setHold(boolean hold) {

        if (this.hold != hold) {
            this.hold = hold;
            changeParam.hold = true;
        }
    }

    void setHeld(boolean held) {

        if (this.held != held) {
            this.held = held;
            changeParam.held = true;
        }
    }

    void setMute(boolean mute) {

        if (this.mute != mute) {
            this.mute = mute;
            changeParam.mute = true;
        }
    }

    void setAudioRecord(boolean audioRecord) {

        if (this.audioRecord != audioRecord) {
            this.audioRecord = audioRecord;
            changeParam.audioRecord = true;
        }
    }

    /**
     * Path setters are not tracked. A new path alone never shows up in ChangeParam, so callers
     * learn of it only through the separate audioRecord flag or by reading the getter.
     */
    void setAudioRecordFilePath(String audioRecordFilePath) {

        this.audioRecordFilePath = audioRecordFilePath;
    }

    void setLocalVideoRecord(boolean localVideoRecord) {

        if (this.localVideoRecord != localVideoRecord) {
            this.localVideoRecord = localVideoRecord;
            changeParam.localVideoRecord = true;
        }
    }

    void setLocalVideoRecordFilePath(String localVideoRecordFilePath) {

        this.localVideoRecordFilePath = localVideoRecordFilePath;
    }

    void setRemoteVideoRecord(boolean remoteVideoRecord) {

        if (this.remoteVideoRecord != remoteVideoRecord) {
            this.remoteVideoRecord = remoteVideoRecord;
            changeParam.remoteVideoRecord = true;
        }
    }

    void setRemoteVideoRecordFilePath(String remoteVideoRecordFilePath) {

        this.remoteVideoRecordFilePath = remoteVideoRecordFilePath;
    }

    void setActive(boolean active) {

        if (this.active != active) {
            this.active = active;
            changeParam.active = true;
        }
    }

    void setUploadVideoStreamSelf(boolean uploadVideoStreamSelf) {

        if (this.uploadVideoStreamSelf != uploadVideoStreamSelf) {
            this.uploadVideoStreamSelf = uploadVideoStreamSelf;
            changeParam.uploadVideoStreamSelf = true;
        }
    }

    void setUploadVideoStreamOther(boolean uploadVideoStreamOther) {

        if (this.uploadVideoStreamOther != uploadVideoStreamOther) {
            this.uploadVideoStreamOther = uploadVideoStreamOther;
            changeParam.uploadVideoStreamOther = true;
        }
    }

    /**
     * The reason is stored without raising any change flag.
     */
    void setReason(int reason) {

        this.reason = reason;
    }

    void setNetStatus(int netStatus) {

        if (this.netStatus != netStatus) {
            this.netStatus = netStatus;
            changeParam.netStatus = true;
        }
    }

    /**
     * The update time is not flagged, so changing it alone does not appear in a picked
     * ChangeParam.
     */
    void setNetStatusUpdateTime(long netStatusUpdateTime) {

        this.netStatusUpdateTime = netStatusUpdateTime;
    }

    /**
     * Unlike most getters, this one and getCallId are package-private.
     */
    long getNetStatusUpdateTime() {

        return netStatusUpdateTime;
    }

    void setServerCallId(String serverCallId) {

        this.serverCallId = serverCallId;
    }

    void setExtraParam(String extraParam) {
        this.extraParam = extraParam;
    }

    void setCallId(long callId) {

        this.callId = callId;
    }

    long getCallId() {

        return callId;
    }

    /**
     * Swaps in a fresh ChangeParam and returns the old one, which holds every flag raised since
     * the last pick. Later setter calls write to the new object, so the returned one stops
     * changing. Two picks in a row return an all-false set the second time.
     */
    ChangeParam pickChangeParam() {

        ChangeParam changeParam = this.changeParam;
        this.changeParam = new ChangeParam();
        return changeParam;
    }

    /**
     * This is a non-static inner class, so each instance keeps a reference to its JCCallItem. Each
     * field is true when the setter of the same name changed its value since the last pick.
     */
    public class ChangeParam {

        public boolean state;
        public boolean hold;
        public boolean held;
        public boolean mute;
        public boolean audioRecord;
        public boolean localVideoRecord;
        public boolean remoteVideoRecord;
        public boolean active;
        public boolean uploadVideoStreamSelf;
        public boolean uploadVideoStreamOther;
        public boolean netStatus;
        public boolean audioOutputType;
    }
}
