package com.zenrimex.conference;

import com.cyvabex.cloud.lemon.MtcConf2;
import com.cyvabex.cloud.lemon.MtcConstants;

import java.util.List;
import java.util.Map;

/**
 * The conference SDK as the app sees it. create gives the client for one conference at a time;
 * the app's calls (start, join, mute, camera, invite, reserve...) are passed on to the client's
 * request of the same meaning, and the SDK notifications the app receives are handed in through
 * sendMessage.
 */
public abstract class BaseConference {

    static final String TAG = "Conference";

    /**
     * Creates the client; every result and event goes to callback, which must not be null.
     */
    public static BaseConference create(ConferenceCallback callback) {
        return new ConferenceClient(callback);
    }

    public abstract void onMtcNotify(String pcName, int index, String message);

    public abstract ConfEventInfo getConferenceInfo();

    public abstract int queryConference(String confId);

    public abstract boolean startConference(String confId, boolean qualityPriority, Map<String, String> attributes);

    public abstract boolean stopConference();

    public abstract boolean joinConference(String confId, boolean qualityPriority, Map<String, String> attributes);

    public abstract boolean leaveConference();

    public abstract boolean toggleLock();

    public abstract int changeChairman(String userId);

    public abstract boolean kickMembers(List<String> userIds);

    public abstract boolean muteMember(boolean mute, String userId);

    public abstract boolean muteAll(boolean mute);

    public abstract boolean enableLocalAudio(boolean enable);

    public abstract boolean enableLocalVideo(boolean enable);

    public abstract void setVolumeNotify(boolean enable);

    public abstract boolean setVideoStream(String userId);

    public abstract boolean requestVideo(String userId, int level);

    public abstract boolean requestScreenVideo(String userId, int level);

    public abstract boolean enableScreenShare(boolean enable);

    public abstract String getStatistics();

    public abstract int importCandidates(List<Candidate> candidates, String extInfo);

    public abstract int deleteCandidate(String userId);

    public abstract int reserveConference(ConfInfo2 confInfo);

    public abstract int cancelReservation(String confUuid);

    /**
     * Turns the volume events of the members on or off.
     */
    public void initialize(boolean volumeNotify) {
        setVolumeNotify(volumeNotify);
    }

    /**
     * Hands one SDK notification (name, cookie, JSON text) to the client.
     */
    public void handleNotify(String name, int cookie, String info) {
        onMtcNotify(name, cookie, info);
    }

    /**
     * The conference in progress, or null.
     */
    public ConfEventInfo getChannel() {
        return getConferenceInfo();
    }

    /**
     * Sets a numbered property of the conference in progress to value; false when there is no
     * conference or the engine refuses.
     */
    public boolean setProperty(int key, int value) {
        ConfEventInfo info = getConferenceInfo();
        return info != null && MtcConf2.Mtc_Conf2SetProp(info.getConfId(), String.valueOf(key),
                String.valueOf(value)) == MtcConstants.ZOK;
    }

    /**
     * Turns a property of members on or off for them (chairman only): 1 video, 2 speaker,
     * 3 hand raised.
     */
    public boolean setMemberProperty(String userId, int type, boolean enable) {
        ConfEventInfo info = getConferenceInfo();
        return info != null && MtcConf2.Mtc_Conf2SetMemberProperty(0, info.getConfId(), userId, type, enable)
                == MtcConstants.ZOK;
    }

    /**
     * Sends a named command with its parameter to the conference in progress.
     */
    public boolean sendCommand(String name, String param) {
        ConfEventInfo info = getConferenceInfo();
        return info != null && MtcConf2.Mtc_Conf2Command(info.getConfId(), name, param) == MtcConstants.ZOK;
    }

    /**
     * Sends a chat text into the conference in progress: to the member with this user id, or to
     * everyone when userId is null. False when there is no conference, no such member, or the
     * engine refuses.
     */
    public boolean sendText(String userId, String text) {
        ConfEventInfo info = getConferenceInfo();
        if (info == null) {
            return false;
        }
        String to = null;
        if (userId != null) {
            ConfMember member = info.findMember(userId);
            if (member == null) {
                return false;
            }
            to = member.identity;
        }
        return MtcConf2.Mtc_Conf2SendText(info.getConfId(), to, text) == MtcConstants.ZOK;
    }

    public ConfEventInfo getConfInfo() {
        return getConferenceInfo();
    }

    /**
     * Starts a conference with this id ("0" for a new number); the result comes as a join event.
     */
    public Boolean start(String confId, boolean qualityPriority, Map<String, String> params) {
        return startConference(confId, qualityPriority, params);
    }

    /**
     * Joins the conference with this number; the result comes as a join event.
     */
    public Boolean join(String number, boolean qualityPriority, Map<String, String> params) {
        return joinConference(number, qualityPriority, params);
    }

    public void leave() {
        leaveConference();
    }

    public void stop() {
        stopConference();
    }

    /**
     * The video source of the local member.
     */
    public void selectCamera(String camera) {
        setVideoStream(camera);
    }

    public void setCameraOn(boolean on) {
        enableLocalVideo(on);
    }

    public void setMuted(boolean muted) {
        enableLocalAudio(!muted);
    }

    /**
     * Mutes or unmutes one member (chairman only).
     */
    public boolean setMemberMuted(boolean mute, String userId) {
        return muteMember(mute, userId);
    }

    /**
     * Mutes or unmutes all members (chairman only).
     */
    public void setAllMuted(boolean mute) {
        muteAll(mute);
    }

    /**
     * Makes this member the chairman.
     */
    public void setChairman(String userId) {
        changeChairman(userId);
    }

    /**
     * Locks an unlocked conference and unlocks a locked one (chairman only).
     */
    public boolean toggleLocked() {
        return toggleLock();
    }

    /**
     * Removes these members from the conference (chairman only).
     */
    public boolean kick(List<String> userIds) {
        return kickMembers(userIds);
    }

    /**
     * Declines the invitation to the conference with this number.
     */
    public void removeCandidate(String number) {
        deleteCandidate(number);
    }

    /**
     * Asks for the video of a member at a size level (0 none, 1 to 4 small to large).
     */
    public boolean requestMemberVideo(String userId, int level) {
        return requestVideo(userId, level);
    }

    /**
     * Starts or stops sharing the screen.
     */
    public boolean setScreenShareOn(boolean share) {
        return enableScreenShare(share);
    }

    /**
     * Asks for the shared screen of a member at a size level.
     */
    public void requestMemberScreen(String userId, int level) {
        requestScreenVideo(userId, level);
    }

    /**
     * Queries a conference in progress ("groupId:" and a group id for a group's conference); the
     * operation id, or -1.
     */
    public int query(String confId) {
        return queryConference(confId);
    }

    /**
     * Invites these candidates into the conference in progress; the operation id, or -1.
     */
    public int invite(List<Candidate> candidates, String extInfo) {
        return importCandidates(candidates, extInfo);
    }

    /**
     * Reserves a conference; the operation id, or -1.
     */
    public int reserve(ConfInfo2 confInfo) {
        return reserveConference(confInfo);
    }

    /**
     * Cancels a reserved conference; the operation id, or -1.
     */
    public int cancelReserve(String confUuid) {
        return cancelReservation(confUuid);
    }
}
