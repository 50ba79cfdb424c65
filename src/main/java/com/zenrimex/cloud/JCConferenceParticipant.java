/*
 * Models one conference member as reported by the engine. jsonToParticipants builds new instances
 * from a JSON member array. getChangedParamWhenRoleOrStateChanged compares an existing instance
 * with a newer snapshot and reports which flags taken from the state bits differ. update copies
 * the newer values onto the existing object. The role and state integers are bit fields: getType
 * reads role, and the private hasAudio, hasVideo and isMuteState helpers read state. Identity for
 * equals and hashCode is the userId alone.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JCConferenceParticipant implements Cloneable, MtcConf2Constants {

    /**
     * 成员userId
     */
    String userId;
    /**
     * 用户名
     */
    String displayName;
    /**
     * 扩展字段
     */
    String expandInfo;
    /**
     * 视频渲染id
     */
    String renderId;
    /**
     * 加入MTC后唯一标识用户的Uri
     */
    String uri;
    /**
     * member 加入状态
     */
    boolean isJoined;
    /**
     * 是否为主席
     */
    boolean isChairman;
    /**
     * 是否为静音状态
     */
    boolean isMute;
    /**
     * 用户的 role
     */
    int role;
    /**
     * 用户的状态 标志, 如是否有音频/视频 视频是大自定义发布，辅助用户角色，等等
     */
    int state;
    /**
     * Starts as true for every instance, and neither update nor the JSON parser changes it.
     */
    boolean isSubscribeAudio = true;
    /**
     * 是否在发布音频
     */
    boolean audio;
    /**
     * 是否在发布视频
     */
    boolean video;
    /**
     * 是否在定焦中
     */
    boolean isFocus;
    /**
     * 是否举手
     */
    boolean isHandUp;

    /**
     * The parser and update never set pictureSize, netStatus or volume, so they keep these initial
     * values unless package code sets them directly.
     */
    int pictureSize;
    int netStatus = 3;
    int volume = 0;

    /**
     * 获取成员userId
     *
     * @return 成员userId
     */
    public String getUserId() {
        return userId;
    }

    /**
     * 获取用户名
     *
     * @return 用户名
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     *  获取扩展信息
     * @return
     */

    public String getExpandInfo() {
        return expandInfo;
    }

    /**
     * 获得参与人对应的画面id，开关视频时改变
     *
     * @return 画面id
     */
    public String getRenderId() {
        return renderId;
    }

    /**
     * 是否加入
     *
     * @return
     */
    public boolean isJoined() {
        return isJoined;
    }

    /**
     * 是否是主席（只有主席有权限调用会控API）
     *
     * @return
     */
    public boolean isChairman() {
        return isChairman;
    }

    /**
     * 是否被禁音
     *
     * @return
     */
    public boolean isMute() {
        return isMute;
    }

    /**
     * 是否有音频发布
     *
     * @return
     */

    public boolean isAudio() {
        return audio;
    }

    /**
     * 是否有视频发布
     *
     * @return
     */
    public boolean isVideo() {
        return video;
    }

    /**
     * 是否在定焦中
     *
     * @return
     */
    public boolean isFocus() {
        return isFocus;
    }

    /**
     * 是否举手
     *
     * @return
     */
    public boolean isHandUp() {
        return isHandUp;
    }

    /**
     * 是否订阅主讲人的音频
     *
     * @return
     */
    public boolean isSubscribeAudio() {
        return isSubscribeAudio;
    }

    /**
     * 获取参与者讲话音量
     *
     * @return
     */
    public int getVolume() {
        return volume;
    }

    /**
     * 获取用户类型（是否为主讲人）
     *
     * @return 0 普通成员，1 主讲人
     */
    public int getType() {
        // Returns 1 only when role bit 2 is clear and bit 4 is set: role 4 gives 1, while role 6
        // and role 0 both give 0.
        boolean subVideo = (role & 2) == 0 && (role & 4) > 0;
        return subVideo ? 1 : 0;
    }

    /**
     * 获取role，用于判断当前成员的属性
     *
     * @return
     */
    public int getRole() {
        return role;
    }

    /**
     * 获取画面尺寸 SIZE_XXS
     *
     * @return
     */
    public int getPictureSize() {
        return pictureSize;
    }

    /**
     * 获取网络状态
     */
    public int getNetStatus() {
        return netStatus;
    }

    /**
     * 是否是同一个member
     *
     * @param o
     * @return
     */
    @Override
    public boolean equals(Object o) {
        // Equality depends only on userId, so two snapshots of the same member taken at different
        // times are equal. The result is false whenever the other object's userId is null, even if
        // this userId is also null.
        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        JCConferenceParticipant p = (JCConferenceParticipant) o;
        if (p.getUserId() == null) {
            return false;
        } else if (p.userId.equals(userId)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes only userId, with 0 for a null id, which keeps it consistent with equals.
        return userId != null ? userId.hashCode() : 0;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies each field shallowly, and every field is either a primitive or a
        // String.
        return (JCConferenceParticipant) super.clone();
    }

    /**
     * The state masks are 8 for audio, 4 for video and 2 for mute. For example, state 12 gives
     * audio and video true and mute false.
     */
    private boolean hasAudio() {
        return (state & 8) > 0;
    }

    private boolean hasVideo() {
        return (state & 4) > 0;
    }

    private boolean isMuteState() {
        return (state & 2) > 0;
    }

    /**
     * Carries one flag per aspect that can differ between two snapshots of the same member.
     */
    static public class ChangedParam {
        public boolean isMuteChanged;
        public boolean isAudioChanged;
        public boolean isVideoChanged;
        public boolean typeChanged;
        public boolean netStatusChanged;
        public boolean expandInfoChanged;
    }

    /**
     * Compares values computed from the state bits rather than the stored audio and video fields,
     * so the flags reflect the raw state integers. All flags stay false unless this userId ends
     * with the other participant's userId.
     */
    ChangedParam getChangedParamWhenRoleOrStateChanged(JCConferenceParticipant newParticipant) {
        ChangedParam changedParam = new ChangedParam();
        if (userId.endsWith(newParticipant.getUserId())) {
            changedParam.isMuteChanged = isMuteState() != newParticipant.isMuteState();
            changedParam.isAudioChanged = hasAudio() != newParticipant.hasAudio();
            changedParam.isVideoChanged = hasVideo() != newParticipant.hasVideo();
            changedParam.typeChanged = getType() != newParticipant.getType();
        }
        return changedParam;
    }

    /**
     * Copies the display, render, role, state and flag fields from a newer snapshot. It leaves
     * userId, uri, pictureSize, netStatus, volume and isSubscribeAudio as they are, so this object
     * keeps its identity and its locally held values.
     */
    void update(JCConferenceParticipant client) {
        this.displayName = client.displayName;
        this.expandInfo = client.expandInfo;
        this.renderId = client.renderId;
        this.isJoined = client.isJoined;
        this.isChairman = client.isChairman;
        this.isMute = client.isMute;
        this.role = client.role;
        this.state = client.state;
        this.audio = client.audio;
        this.video = client.video;
        this.isFocus = client.isFocus;
        this.isHandUp = client.isHandUp;
    }

    JCConferenceParticipant() {
    }

    /**
     * Returns null for empty input or malformed JSON, so a single bad element discards the whole
     * list, while an empty array gives an empty list. Missing keys fall back to the org.json
     * defaults of an empty string or 0, so absent flags read as false.
     */
    static List<JCConferenceParticipant> jsonToParticipants(String memberlist) {
        if (TextUtils.isEmpty(memberlist)) {
            return null;
        }
        try {
            JSONArray jsonArray = new JSONArray(memberlist);
            List<JCConferenceParticipant> list = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                JCConferenceParticipant client = new JCConferenceParticipant();
                String uri = object.optString("userIdentity");
                client.uri = uri;
                client.userId = MtcEngine.getInstance().userUriToUserId(uri);
                client.displayName = object.optString("memberName");
                client.expandInfo = object.optString("memberExpand");
                // The render id is the same uri string, and audio and video below are fixed from
                // the state bits at parse time.
                client.renderId = uri;
                client.isJoined = object.optInt("isJoined") == 1;
                client.isChairman = object.optInt("isChairman") == 1;
                client.isMute = object.optInt("isMemberMute") == 1;
                client.isFocus = object.optInt("isFocus") == 1;
                client.isHandUp = object.optInt("isHandsUp") == 1;
                client.role = object.optInt("role");
                client.state = object.optInt("state");
                client.audio = client.hasAudio();
                client.video = client.hasVideo();
                list.add(client);
            }
            return list;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
