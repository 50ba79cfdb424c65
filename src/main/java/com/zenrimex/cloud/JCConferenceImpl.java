/*
 * Puts a conference API on top of the MtcEngine singleton. Public methods check the local state,
 * which most of them require to be STATE_JOINED, and control actions often also check chairman
 * rights. They then fill a JCParam request and return either a boolean or the engine cookie, used
 * as a request code. Results arrive later in onNotify, which branches on conf2Notify.type, updates
 * the shared mConferenceInfo and passes each event to every registered JCConferenceCallback. start
 * or join moves the state from IDLE to JOINING; JOINED is reached only after two separate join
 * notifications have both arrived, and leave, failure or logout returns it to IDLE, which drops
 * the conference info. Proxy mode runs without a client or media device and takes the own user id
 * from the engine's user entity.
 */
package com.zenrimex.cloud;

import android.os.Handler;
import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf2Constants;
import com.cyvabex.cloud.lemon.MtcConfDb;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JCConferenceImpl extends JCConference implements JCClientCallback, JCMediaDeviceCallback, MtcEngine.MtcNotifyListener, MtcConf2Constants {

    /**
     * Listeners that receive every notify* fan-out. Each constructor seeds the list with one
     * non-null callback, and destroyObj clears it. Once it is cleared, later engine events are
     * still processed internally but reach nobody.
     */
    private List<JCConferenceCallback> mCallbacks = new ArrayList<>();

    /**
     * Set only by the full constructor. It stays null in proxy mode and becomes null after
     * destroyObj, which is why start and join check it before reading the display name.
     */
    private JCClient mClient;
    private JCMediaDevice mMediaDevice;

    /**
     * The conference currently being entered or held. start and join create it with the engine's
     * conf id, the two join notifications fill it, and doWhenIdle sets it back to null.
     * Notification handlers compare incoming conf ids against it through hasConfInfo before they
     * change anything.
     */
    private JCConferenceInfo mConferenceInfo;
    /**
     * Written only through setState, so the idle and join side effects and the state-change
     * callback always run together with every transition.
     */
    private int mState;
    /**
     * Number of delayed stop retries already scheduled after a terminate failure with reason 2500.
     * At most one retry happens before the code falls back to leave, and doWhenIdle resets the
     * count to 0 for the next conference.
     */
    private int mStopRetryCount = 0;
    /**
     * True only when the callback-only constructor was used. It makes this object skip the client
     * and media device everywhere, and it makes dealNotify forward raw conference notifications to
     * the engine.
     */
    private boolean mProxyMode = false;

    /**
     * Holds message notifications that arrive while the state is JOINING. dealConfJoinOk replays
     * them in arrival order right after the join-success callback and then empties the list, so
     * listeners never get a message before onConferenceJoin.
     */
    private List<JCNotify> mMessageCache = new ArrayList<>();

    /**
     * Checks all three arguments before any registration, so a RuntimeException leaves no
     * half-registered listener behind. It then registers with the client for login and logout
     * events, with the media device for camera changes and with the engine notifier for conference
     * events. destroyObj undoes exactly these three registrations.
     */
    JCConferenceImpl(JCClient client, JCMediaDevice mediaDevice, JCConferenceCallback callback) {
        if (client == null) {
            throw new RuntimeException("JCConference client cannot be null!");
        }
        if (mediaDevice == null) {
            throw new RuntimeException("JCConference mediaDevice cannot be null!");
        }
        if (callback == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        }
        mCallbacks.add(callback);

        mClient = client;
        mMediaDevice = mediaDevice;
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * In proxy mode there is no client or media device to register with, so only the engine
     * notifier is hooked. The engine's own mProxyMode field is also set to true here.
     */
    JCConferenceImpl(JCConferenceCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCConference callback cannot be null!");
        }
        mProxyMode = true;
        mCallbacks.add(callback);
        MtcEngine.getInstance().mProxyMode = true;
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    /**
     * Removes the client and media-device callbacks only outside proxy mode, because they were
     * never added in proxy mode. mState and mConferenceInfo are left untouched, and both
     * references are nulled afterwards, so no client or device method may run on this object after
     * destruction.
     */
    @Override
    protected void destroyObj() {
        mCallbacks.clear();
        if (!mProxyMode) {
            mClient.removeCallback(this);
            mMediaDevice.removeCallback(this);
        }
        MtcEngine.getInstance().removeMtcNotifyListener(this);
        mMediaDevice = null;
        mClient = null;
    }

    /**
     * Receives raw engine notifications by name. In proxy mode any name starting with MtcConf2
     * goes to MtcEngine.dealNotify. The two logout names never start with that prefix, so they
     * reach the second branch in either mode. That branch calls setState before notifyLeave, the
     * reverse of onLogout, so doWhenIdle has already nulled mConferenceInfo when onConferenceLeave
     * runs here.
     */
    @Override
    public void dealNotify(String name, int cookie, String params) {
        if (mProxyMode && name.startsWith("MtcConf2")) {
            MtcEngine.getInstance().dealNotify(name, cookie, params);
        } else if (name.equals("MtcCliServerDidLogoutNotification") || name.equals("MtcCliServerLogoutedNotification")) {
            if (mState != STATE_IDLE) {
                setState(STATE_IDLE);
                notifyLeave(REASON_NOT_LOGIN);
            }
        }
    }

    @Override
    public int getState() {
        return mState;
    }

    @Override
    public JCConferenceInfo getConferenceInfo() {
        return mConferenceInfo;
    }

    /**
     * A "groupId:" prefix selects query type 1 and passes the remainder as the group id; for
     * example "groupId:g7" sends groupId "g7". Any other string is sent unchanged as a conference
     * number with type 0. A null argument throws at startsWith. The returned cookie matches the
     * later type 37 notification. On failure, listeners are told at once with the failed result's
     * cookie, and -1 is returned.
     */
    @Override
    public int queryGoingConf(String confNumber) {
        JCParam.Conf2QueryGoing queryGoing = new JCParam.Conf2QueryGoing();
        if (confNumber.startsWith("groupId:")) {
            String groupId = confNumber.substring("groupId:".length());
            queryGoing.type = 1;
            queryGoing.groupId = groupId;
        } else {
            queryGoing.type = 0;
            queryGoing.confNumber = confNumber;
        }
        JCResult result = MtcEngine.getInstance().conf2QueryGoing(queryGoing);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
            JCLog.info(TAG, "查询进行中会议 操作号:%d", result.cookie);
        } else {
            JCLog.error(TAG, "查询进行中会议失败");
            notifyQueryGoingResult(result.cookie, false, REASON_CALL_FUNCTION_ERROR, null, null);
        }
        return requestCode;
    }

    /**
     * Sends join type 0, while join sends type 1; it is accepted only from IDLE. A second call
     * while JOINING or JOINED reports onConferenceJoin(false, REASON_ALREADY_JOINED) synchronously
     * and returns false. An empty client displayName falls back to the user id.
     */
    @Override
    public boolean start(String confNumber, boolean video, Map<String, String> config) {
        if (mState != STATE_IDLE) {
            JCLog.info(TAG, "已有会议加入");
            notifyJoin(false, REASON_ALREADY_JOINED);
            return false;
        }

        JCParam.Conf2Join join = new JCParam.Conf2Join();
        join.type = 0;
        join.confNumber = confNumber;
        join.video = video;
        if (mClient != null) {
            join.displayName = TextUtils.isEmpty(mClient.displayName) ? mClient.getUserId() : mClient.displayName;
        }
        // The localAudio, localVideo, cdnUri and recordParam values copied into mConferenceInfo
        // below are read from join after this call, so config has to be applied first.
        join.setConfig(config);

        JCResult result = MtcEngine.getInstance().conf2Join(join);
        if (!result.succ) {
            JCLog.info(TAG, "start 调用失败");
            notifyJoin(false, REASON_CALL_FUNCTION_ERROR);
            return false;
        }

        // The engine returns the new conference id in longValue. It is narrowed to int, and every
        // later notification is matched against that int through hasConfInfo and the join-ok
        // checks.
        int confId = (int) result.longValue;
        mConferenceInfo = new JCConferenceInfo(confId);
        mConferenceInfo.mUploadAudio = join.localAudio;
        mConferenceInfo.mUploadVideo = join.localVideo;
        // Only start records cdnUri and recordParam. dealDeliveryJoin makes CDN and cloud
        // recording available only when these are non-empty, so enableCdn and enableRecord depend
        // on them. join never sets them.
        mConferenceInfo.mCdnUri = join.cdnUri;
        mConferenceInfo.mRecordParam = join.recordParam;
        // A true return only means the request was accepted. JOINED is set later by
        // dealConfJoinOk, and a failure arrives as a type 2 notification that moves the state back
        // to IDLE.
        setState(STATE_JOINING);
        JCLog.info(TAG, "start confId " + confId);
        return true;
    }

    /**
     * Sends leave type 1, while leave uses type 0, and it works from JOINING as well as JOINED.
     * There is no chairman check here. The state does not change now; IDLE comes with a later
     * leave notification, or with a type 39 notification carrying reason 2517. The one-second
     * retry scheduled in onNotify calls this method again.
     */
    @Override
    public boolean stop() {
        if (mState != STATE_JOINED && mState != STATE_JOINING) {
            JCLog.info(TAG, "stop 未在会议中");
        } else {
            JCParam.Conf2Leave leave = new JCParam.Conf2Leave();
            leave.confId = mConferenceInfo.getConfId();
            leave.type = 1;
            JCResult result = MtcEngine.getInstance().conf2Leave(leave);
            if (result.succ) {
                JCLog.info(TAG, "stop");
                return true;
            } else {
                JCLog.info(TAG, "stop 调用失败");
            }
        }
        return false;
    }

    /**
     * Follows the same flow as start, but with join type 1. Unlike start, it does not copy cdnUri
     * or recordParam into the conference info.
     */
    @Override
    public boolean join(String confNumber, boolean video, Map<String, String> config) {
        if (mState != STATE_IDLE) {
            JCLog.info(TAG, "已有会议加入");
            notifyJoin(false, REASON_ALREADY_JOINED);
            return false;
        }

        JCParam.Conf2Join join = new JCParam.Conf2Join();
        join.type = 1;
        join.confNumber = confNumber;
        join.video = video;
        if (mClient != null) {
            join.displayName = TextUtils.isEmpty(mClient.displayName) ? mClient.getUserId() : mClient.displayName;
        }
        join.setConfig(config);

        JCResult result = MtcEngine.getInstance().conf2Join(join);
        if (!result.succ) {
            JCLog.info(TAG, "join 调用失败");
            notifyJoin(false, REASON_CALL_FUNCTION_ERROR);
            return false;
        }

        int confId = (int) result.longValue;
        mConferenceInfo = new JCConferenceInfo(confId);
        mConferenceInfo.mUploadAudio = join.localAudio;
        mConferenceInfo.mUploadVideo = join.localVideo;
        setState(STATE_JOINING);
        JCLog.info(TAG, "join confId " + confId);
        return true;
    }

    /**
     * Sends leave type 0 for the current conference and returns whether the engine accepted it.
     * onNotify also calls it as the fallback when a stop retry has already been used.
     */
    @Override
    public boolean leave() {
        if (mState != STATE_JOINED && mState != STATE_JOINING) {
            JCLog.info(TAG, "leave 未在会议中");
        } else {
            JCParam.Conf2Leave leave = new JCParam.Conf2Leave();
            leave.confId = mConferenceInfo.getConfId();
            leave.type = 0;
            JCResult result = MtcEngine.getInstance().conf2Leave(leave);
            if (result.succ) {
                JCLog.info(TAG, "leave");
                return true;
            } else {
                JCLog.info(TAG, "leave 调用失败");
            }
        }
        return false;
    }

    /**
     * Toggles the lock by requesting the opposite of the cached mConferenceInfo.lock. That flag
     * changes only when a type 1 command arrives in onNotify. The log line names the action being
     * requested: "unlock" when the cache currently says locked.
     */
    @Override
    public boolean lock() {
        if (mState == STATE_JOINED) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2Lock lock = new JCParam.Conf2Lock();
                lock.lock = !mConferenceInfo.lock;
                lock.confId = mConferenceInfo.getConfId();
                JCResult result = MtcEngine.getInstance().conf2Lock(lock);
                if (result.succ) {
                    if (mConferenceInfo.lock) {
                        JCLog.info(TAG, "unlock");
                    } else {
                        JCLog.info(TAG, "lock");
                    }
                    return true;
                } else {
                    JCLog.info(TAG, "lock 调用失败");
                }
            } else {
                JCLog.info(TAG, "lock 非管理员无法锁定");
            }
        } else {
            JCLog.info(TAG, "lock 未在会议中");
        }
        return false;
    }

    /**
     * The chairman may hand the role to anyone. Because && binds tighter than ||, a non-chairman
     * passes only when they are the conference creator and the member is themselves, which lets
     * the creator take the role back. For example, creator u1 who is not chairman may call this
     * with u1 but not with u2. The result arrives as notification type 22 or 23.
     */
    @Override
    public int changeChairman(JCConferenceParticipant member) {
        if (mState != STATE_JOINED) {
            return -1;
        }
        boolean canChange = mConferenceInfo.mSelf.isChairman()
                || mConferenceInfo.mSelf.getUserId().equals(mConferenceInfo.getCreator()) && mConferenceInfo.mSelf.getUserId().equals(member.getUserId());
        if (!canChange) {
            return -1;
        }
        int requestCode = -1;
        JCParam.Conf2ChangeChairman changeChairman = new JCParam.Conf2ChangeChairman();
        changeChairman.confId = mConferenceInfo.getConfId();
        changeChairman.userUri = member.uri;
        JCResult result = MtcEngine.getInstance().conf2ChangeChairman(changeChairman);
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "changeChairman ret = %d", requestCode);
        return requestCode;
    }

    /**
     * Looks up each given participant again by user id, silently skips ids unknown locally and
     * sends the known uris together. If none match, the request still goes out with an empty uri
     * list, and true reflects only that the engine accepted the call.
     */
    @Override
    public boolean kick(List<JCConferenceParticipant> participants) {
        if (mState == STATE_JOINED) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2UserDeal userDeal = new JCParam.Conf2UserDeal();
                userDeal.type = 1;
                userDeal.confId = mConferenceInfo.getConfId();
                for (JCConferenceParticipant participant : participants) {
                    JCConferenceParticipant list = mConferenceInfo.getParticipant(participant.getUserId());
                    if (list == null) {
                        continue;
                    }
                    JCLog.info(TAG, "kick uri:%s", list.uri);
                    userDeal.uris.add(list.uri);
                }
                JCResult result = MtcEngine.getInstance().conf2UserDeal(userDeal);
                if (result.succ) {
                    JCLog.info(TAG, "kick");
                    return true;
                } else {
                    JCLog.info(TAG, "kick 调用失败");
                }
            } else {
                JCLog.info(TAG, "kick 非管理员无法调用");
            }
        } else {
            JCLog.info(TAG, "kick 未在会议中");
        }
        return false;
    }

    /**
     * contains uses the participant's equals against the local list, so the argument must match an
     * entry obtained from this conference. The flag is sent as userDeal.mute, and the local isMute
     * changes only when a type 2 command arrives.
     */
    @Override
    public boolean mute(boolean mute, JCConferenceParticipant participant) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "mute 未在会议中");
            return false;
        }
        if (!mConferenceInfo.mSelf.isChairman) {
            JCLog.info(TAG, "mute 为非管理无法静音");
            return false;
        }
        if (!mConferenceInfo.getParticipants().contains(participant)) {
            JCLog.info(TAG, "mute 无该成员");
            return false;
        }
        JCParam.Conf2UserDeal userDeal = new JCParam.Conf2UserDeal();
        userDeal.type = 2;
        userDeal.confId = mConferenceInfo.getConfId();
        userDeal.uris.add(participant.uri);
        userDeal.mute = mute;
        JCResult result = MtcEngine.getInstance().conf2UserDeal(userDeal);
        if (result.succ) {
            JCLog.info(TAG, "mute");
            // handleCookie is called with (true, false) to record this cookie and with (false,
            // true) in onNotify to take it back. Type 2 means mute and type 3 unmute, and the user
            // id lets a type 41 failure report whose mute failed through userIds.get(0).
            JCConferenceCookie handleCookie = mConferenceInfo.handleCookie(result.cookie, true, false);
            handleCookie.type = mute ? 2 : 3;
            handleCookie.userIds.add(participant.userId);
            return true;
        } else {
            JCLog.info(TAG, "mute 调用失败");
        }
        return false;
    }

    @Override
    public boolean muteAll(boolean mute) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "allMute 未在会议中");
            return false;
        }
        if (!mConferenceInfo.mSelf.isChairman) {
            JCLog.info(TAG, "allMute 为非管理无法静音");
            return false;
        }
        JCParam.Conf2UserDeal userDeal = new JCParam.Conf2UserDeal();
        userDeal.type = 3;
        userDeal.confId = mConferenceInfo.getConfId();
        userDeal.mute = mute;
        JCResult result = MtcEngine.getInstance().conf2UserDeal(userDeal);
        if (result.succ) {
            JCLog.info(TAG, "allMute");
            mConferenceInfo.handleCookie(result.cookie, true, false).type = mute ? 0 : 1;
            return true;
        } else {
            JCLog.info(TAG, "allMute 调用失败");
        }
        return false;
    }

    /**
     * Returns the engine cookie, or -1 when the caller is not joined, not the chairman, or the
     * call fails. The outcome comes back as notification type 14 or 15 through onDelayResult. The
     * new duration reaches the local model only through a type 10 command.
     */
    @Override
    public int delay(int time) {
        if (mState == STATE_JOINED) {
            if (mConferenceInfo.mSelf.isChairman()) {
                JCParam.Conf2Delay delay = new JCParam.Conf2Delay();
                delay.confId = mConferenceInfo.getConfId();
                delay.time = time;
                JCResult result = MtcEngine.getInstance().conf2Delay(delay);
                if (result.succ) {
                    JCLog.info(TAG, "delay");
                    return result.cookie;
                } else {
                    JCLog.info(TAG, "delay 调用失败");
                }
            } else {
                JCLog.info(TAG, "delay 非管理员无法延长会议");
            }
        } else {
            JCLog.info(TAG, "delay 未在会议中");
        }
        return -1;
    }

    /**
     * Keys the new extra info by the own participant's uri, so only the local user's info can
     * change here. It returns -1 without logging when not joined, and the outcome arrives as
     * notification type 24 or 25.
     */
    @Override
    public int updateParticipantExpandInfo(String newExpandInfo) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2UpdateMemberExtra updateMemberExtra = new JCParam.Conf2UpdateMemberExtra();
            updateMemberExtra.confId = mConferenceInfo.getConfId();
            updateMemberExtra.extra.put(mConferenceInfo.getSelf().uri, newExpandInfo);
            JCResult result = MtcEngine.getInstance().conf2SetMemberExtra(updateMemberExtra);
            if (result.succ) {
                JCLog.info(TAG, "updateConfExtra");
                return result.cookie;
            } else {
                JCLog.info(TAG, "updateConfExtra 调用失败");
            }
        }
        return -1;
    }

    /**
     * A non-null list sets focus for those user ids, and unknown ids are dropped. A null list
     * clears focus for every participant currently flagged isFocus locally. An empty list still
     * sends an enable request with no uris. The local isFocus flags change only when a type 11
     * command arrives.
     */
    @Override
    public boolean focusParticipant(List<String> participantUserIds) {
        if (mState != STATE_JOINED) {
            return false;
        }
        if (!mConferenceInfo.mSelf.isChairman()) {
            return false;
        }
        JCParam.Conf2SetMemberProperty property = new JCParam.Conf2SetMemberProperty();
        property.type = 2;
        property.confId = mConferenceInfo.getConfId();
        if (participantUserIds != null) {
            property.enable = true;
            for (String userId : participantUserIds) {
                JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                if (participant != null) {
                    property.userUriList.add(participant.uri);
                }
            }
        } else {
            property.enable = false;
            for (JCConferenceParticipant participant : mConferenceInfo.getParticipants()) {
                if (participant.isFocus()) {
                    property.userUriList.add(participant.uri);
                }
            }
        }
        JCResult jcResult = MtcEngine.getInstance().conf2SetMemberProperty(property);
        if (jcResult.succ) {
            return true;
        }
        return false;
    }

    /**
     * Has no chairman check, unlike focusParticipant, and the list must not be null because it is
     * iterated directly. Ids unknown locally are skipped. The isHandUp flags are updated only when
     * the matching type 12 command comes back.
     */
    @Override
    public boolean handUpParticipant(List<String> participantUserIds, boolean enable) {
        if (mState != STATE_JOINED) {
            return false;
        }
        JCParam.Conf2SetMemberProperty property = new JCParam.Conf2SetMemberProperty();
        property.type = 3;
        property.confId = mConferenceInfo.getConfId();
        property.enable = enable;
        for (String userId : participantUserIds) {
            JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
            if (participant != null) {
                property.userUriList.add(participant.uri);
            }
        }
        JCResult jcResult = MtcEngine.getInstance().conf2SetMemberProperty(property);
        if (jcResult.succ) {
            return true;
        }
        return false;
    }

    /**
     * The local mUploadAudio and mSelf.audio flags change as soon as the engine accepts the
     * request, without waiting for a server confirmation. A missing mSelf means the type 47 join
     * notification did not contain the own user.
     */
    @Override
    public boolean enableUploadAudioStream(boolean enable) {
        if (mState == STATE_JOINED) {
            if (mConferenceInfo.mSelf != null) {
                JCParam.Conf2Media media = new JCParam.Conf2Media();
                media.type = 0;
                media.confId = mConferenceInfo.getConfId();
                media.on = enable;
                JCResult result = MtcEngine.getInstance().conf2Media(media);
                if (result.succ) {
                    mConferenceInfo.mUploadAudio = enable;
                    mConferenceInfo.mSelf.audio = enable;
                    JCLog.info(TAG, "enableLocalAudioStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalAudioStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalAudioStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalAudioStream 未在会议中");
        }
        return false;
    }

    /**
     * Video counterpart of enableUploadAudioStream. It uses media type 1 and updates mUploadVideo
     * and mSelf.video only after the engine accepts the request.
     */
    @Override
    public boolean enableUploadVideoStream(boolean enable) {
        if (mState == STATE_JOINED) {
            if (mConferenceInfo.mSelf != null) {
                JCParam.Conf2Media media = new JCParam.Conf2Media();
                media.type = 1;
                media.confId = mConferenceInfo.getConfId();
                media.on = enable;
                JCResult result = MtcEngine.getInstance().conf2Media(media);
                if (result.succ) {
                    mConferenceInfo.mUploadVideo = enable;
                    mConferenceInfo.mSelf.video = enable;
                    JCLog.info(TAG, "enableLocalVideoStream %b", enable);
                    return true;
                } else {
                    JCLog.error(TAG, "enableLocalVideoStream 调用失败");
                }
            } else {
                JCLog.error(TAG, "enableLocalVideoStream 无自身对象");
            }
        } else {
            JCLog.info(TAG, "enableLocalVideoStream 未在会议中");
        }
        return false;
    }

    /**
     * Media type 5 switches playback of the conference audio as a whole. Only mSubscribeAudio is
     * updated, and only after the engine accepts the call, so a failed request leaves the cached
     * flag as it was.
     */
    @Override
    public boolean enableAudioOutput(boolean enable) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "enableAudioOutput 未在会议中");
            return false;
        }
        if (mConferenceInfo.mSelf == null) {
            JCLog.error(TAG, "enableAudioOutput 无自身对象");
            return false;
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 5;
        media.confId = mConferenceInfo.getConfId();
        media.on = enable;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            mConferenceInfo.mSubscribeAudio = enable;
        } else {
            JCLog.info(TAG, "enableAudioOutput 调用失败");
            return false;
        }

        return true;
    }

    /**
     * Per-user audio subscription with media type 10. The uri is rebuilt from the user id through
     * userIdToUserUri instead of being taken from participant.uri, and the own user is rejected.
     * isSubscribeAudio on that participant is updated only after success.
     */
    @Override
    public boolean subscribeUserAudio(String userId, boolean enable) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "subscribeUserAudio 未在会议中");
            return false;
        }

        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "subscribeUserAudio userId null or empty");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "subscribeUserAudio 该userId对应的成员不在会议中 ");
            return false;
        }

        if (TextUtils.equals(participant.getUserId(), mConferenceInfo.getSelf().getUserId())) {
            JCLog.info(TAG, "subscribeUserAudio 对象不能是自己");
            return false;
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 10;
        media.confId = mConferenceInfo.getConfId();
        media.uri = MtcEngine.getInstance().userIdToUserUri(userId);
        media.on = enable;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            participant.isSubscribeAudio = enable;
        } else {
            JCLog.info(TAG, "enableAudioOutput 调用失败");
            return false;
        }

        return true;
    }

    /**
     * Media type 4 names the capture source to send. onCameraUpdate sends the same request with
     * the media device's current camera, so a later camera switch replaces the stream chosen here.
     */
    @Override
    public boolean setVideoStream(String streamName) {
        if (mState != STATE_JOINED) {
            JCLog.info(TAG, "setVideoStream 未在会议中");
            return false;
        }
        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 4;
        media.confId = mConferenceInfo.getConfId();
        media.camera = streamName;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            JCLog.info(TAG, "setVideoStream");
            return true;
        } else {
            JCLog.error(TAG, "setVideoStream 调用失败");
        }
        return false;
    }

    /**
     * Refuses the own user and participants without video, then asks for the participant's render
     * stream at a fixed 30 fps. The size goes through translateToMtcPictureSize; for example
     * PICTURESIZE_LARGE becomes 768. The participant keeps the caller's constant, not the
     * translated number.
     */
    @Override
    public boolean requestVideo(JCConferenceParticipant participant, int pictureSize) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "requestVideo 未在会议中");
            return false;
        }
        if (mConferenceInfo.getSelf().getUserId().equals(participant.getUserId())) {
            JCLog.error(TAG, "requestVideo 不能订阅自己的视频");
            return false;
        }
        if (!participant.isVideo()) {
            JCLog.info(TAG, "requestVideo 对方未开启视频");
            return false;
        }

        JCParam.Conf2Media video = new JCParam.Conf2Media();
        video.type = 3;
        video.confId = mConferenceInfo.getConfId();
        video.uri = participant.getRenderId();
        video.pictureSize = translateToMtcPictureSize(pictureSize);
        video.frameRate = 30;
        JCResult result = MtcEngine.getInstance().conf2Media(video);
        if (result.succ) {
            participant.pictureSize = pictureSize;
            JCLog.info(TAG, "requestVideo");
            return true;
        } else {
            JCLog.error(TAG, "requestVideo 调用失败");
        }
        return false;
    }

    /**
     * Same media type 3 request as requestVideo, but it takes a render id directly, such as
     * mScreenRenderId from the conference info. There are no participant or video checks.
     */
    @Override
    public boolean requestScreenVideo(String renderId, int pictureSize) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2Media video = new JCParam.Conf2Media();
            video.type = 3;
            video.confId = mConferenceInfo.getConfId();
            video.uri = renderId;
            video.pictureSize = translateToMtcPictureSize(pictureSize);
            video.frameRate = 30;
            JCResult result = MtcEngine.getInstance().conf2Media(video);
            if (result.succ) {
                JCLog.info(TAG, "requestScreenVideo");
                return true;
            } else {
                JCLog.error(TAG, "requestScreenVideo 调用失败");
            }
        } else {
            JCLog.error(TAG, "requestVideo 未在会议中");
        }
        return false;
    }

    /**
     * mCdnState 0 means CDN is not available; it becomes 1 only in dealDeliveryJoin when a cdn uri
     * was configured. State 1 sends on and moves to 2, and state 2 sends off and returns to 1. So
     * each successful call flips the stream, while a failed call leaves the state unchanged.
     */
    @Override
    public boolean enableCdn() {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "enableCdn 未在会议中");
            return false;
        }
        if (mConferenceInfo.mCdnState == 0) {
            JCLog.error(TAG, "无法使用Cdn推流");
            return false;
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 6;
        media.confId = mConferenceInfo.getConfId();
        media.on = mConferenceInfo.mCdnState == 1;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            JCLog.info(TAG, "enableCdn");
            if (mConferenceInfo.mCdnState == 1) {
                mConferenceInfo.mCdnState = 2;
            } else {
                mConferenceInfo.mCdnState = 1;
            }
            return true;
        } else {
            JCLog.error(TAG, "enableCdn 调用失败");
        }
        return false;
    }

    /**
     * Same three-state toggle as enableCdn, driven by mRecordState and sending the recordParam
     * stored by start. A state of 0 means dealDeliveryJoin never found a record parameter.
     */
    @Override
    public boolean enableRecord() {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "enableCdn 未在会议中");
            return false;
        }
        if (mConferenceInfo.mRecordState == 0) {
            JCLog.error(TAG, "无法使用视频录制");
            return false;
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 7;
        media.confId = mConferenceInfo.getConfId();
        media.on = mConferenceInfo.mRecordState == 1;
        media.recordParam = mConferenceInfo.mRecordParam;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            JCLog.info(TAG, "enableRecord");
            if (mConferenceInfo.mRecordState == 1) {
                mConferenceInfo.mRecordState = 2;
            } else {
                mConferenceInfo.mRecordState = 1;
            }
            return true;
        } else {
            JCLog.error(TAG, "enableRecord 调用失败");
        }
        return false;
    }

    /**
     * Toggles local recording against the cached mLocalRecordState. The path is needed only when
     * switching on; switching off sends no record parameters. The cached flag flips only after the
     * engine accepts the request.
     */
    @Override
    public boolean enableLocalRecord(String path) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "enableLocalRecord 未在会议中");
            return false;
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 9;
        media.confId = mConferenceInfo.getConfId();
        media.on = !getConferenceInfo().mLocalRecordState;
        if (media.on) {
            if (TextUtils.isEmpty(path)) {
                JCLog.error(TAG, "enableLocalRecord path为空");
                return false;
            }
            try {
                // Builds the record settings with fixed values. Only FileName depends on the
                // caller.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("FileName", path);// 录制文件保存路径
                jsonObject.put("RecAudio", true);
                jsonObject.put("RecVideo", true);
                jsonObject.put("MergeSelf", true);
                jsonObject.put("MergeFPS", 18);
                jsonObject.put("VideoLevel", 768);
                jsonObject.put("MergeMode", 5);
                media.recordParam = jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                JCLog.error(TAG, "enableLocalRecord 参数错误");
                return false;
            }
        }
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (!result.succ) {
            JCLog.error(TAG, "enableLocalRecord 调用失败");
            return false;
        }
        mConferenceInfo.mLocalRecordState = !mConferenceInfo.mLocalRecordState;
        return true;
    }

    /**
     * Checks only the cached mScreenUserId, which dealConfPropChanged and the type 1 join
     * notification keep current. Outside proxy mode, the return value after a successful request
     * is the media device's own result.
     */
    @Override
    public boolean enableScreenShare(boolean enable) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "当前未加入会议");
            return false;
        }

        if (enable) {
            // 不存在则开启，否则不处理
            if (!TextUtils.isEmpty(mConferenceInfo.mScreenUserId)) {
                JCLog.error(TAG, "enableScreenShare 已有屏幕分享");
                return false;
            }
        } else {
            // 存在且是自己则关闭，否则不处理（只能关闭自己的屏幕共享）
            if (TextUtils.isEmpty(mConferenceInfo.mScreenUserId)) {
                JCLog.error(TAG, "enableScreenShare 没有开启屏幕分享");
                return false;
            } else {
                if (!TextUtils.equals(mConferenceInfo.mScreenUserId, currentSelfUserId())) {
                    JCLog.error(TAG, "不能关闭非自己的屏幕共享");
                    return false;
                }
            }
        }

        JCParam.Conf2Media media = new JCParam.Conf2Media();
        media.type = 11;
        media.confId = mConferenceInfo.getConfId();
        media.on = enable;
        media.camera = ZmfVideo.CaptureScreen;
        JCResult result = MtcEngine.getInstance().conf2Media(media);
        if (result.succ) {
            JCLog.info(TAG, "enableScreenShare %b", enable);
            if (!mProxyMode) {
                return mMediaDevice.enableScreenCapture(enable);
            }
            return true;
        } else {
            JCLog.error(TAG, "enableScreenShare调用失败");
        }
        return false;
    }

    /**
     * Asks statistics for every locally known entry, including candidates that dealConfCandidates
     * added to mParticipants. Returns the engine string, or an empty string when not joined.
     */
    @Override
    public String getStatistics() {
        if (mState == STATE_JOINED) {
            JCParam.Conf2Statistics statistics = new JCParam.Conf2Statistics();
            statistics.confId = mConferenceInfo.getConfId();
            for (JCConferenceParticipant participant : mConferenceInfo.mParticipants) {
                statistics.uris.add(participant.uri);
            }
            JCResult result = MtcEngine.getInstance().conf2Statistics(statistics);
            return result.strValue;
        } else {
            JCLog.error(TAG, "getStatistics 未在会议中");
        }
        return "";
    }

    /**
     * The message type field carries a JSON object with the caller's type and the own user id.
     * dealConfMessageReceived reads it back on the receiving side. An empty toUserId leaves
     * toUserUri unset, which sends the message to everyone. A target user that is not known
     * locally makes the call return false without sending anything.
     */
    @Override
    public boolean sendMessage(String messageType, String content, String toUserId) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2Message message = new JCParam.Conf2Message();
            message.confId = mConferenceInfo.getConfId();
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put(MESSAGE_TYPE, messageType);
                jsonObject.put(MESSAGE_SENDER, currentSelfUserId());
                message.type = jsonObject.toString();
                message.content = content;
                if (!TextUtils.isEmpty(toUserId)) {
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(toUserId);
                    if (participant != null) {
                        message.toUserUri = participant.uri;
                    } else {
                        JCLog.error(TAG, "no JCConferenceParticipant toUserId:%s", toUserId);
                        return false;
                    }
                }
                JCResult result = MtcEngine.getInstance().conf2SendMessage(message);
                if (result.succ) {
                    return true;
                }
                JCLog.error(TAG, "发送信息失败");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JCLog.error(TAG, "sendMessage 未在会议中");
        }
        return false;
    }

    /**
     * Passes the name and content through to the engine unchanged. It checks no role and records
     * no cookie, so only the boolean shows whether the engine accepted the command.
     */
    @Override
    public boolean sendCommand(String name, String content) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2Command conf2Command = new JCParam.Conf2Command();
            conf2Command.confId = mConferenceInfo.getConfId();
            conf2Command.name = name;
            conf2Command.param = content;
            JCResult result = MtcEngine.getInstance().conf2SendCmd(conf2Command);
            if (result.succ) {
                JCLog.info(TAG, "发送指令成功");
                return true;
            } else {
                JCLog.error(TAG, "发送指令失败");
            }
        } else {
            JCLog.error(TAG, "未在会议中,无法发送指令");
        }
        return false;
    }

    /**
     * An empty value removes the key rather than storing an empty string. If that leaves the
     * object empty, an empty string is sent instead of "{}"; for example, {"a":"1"} with key "a"
     * and value "" sends "". The whole property object is sent each time, not only the changed
     * key.
     */
    @Override
    public boolean setCustomProperty(String key, String value) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "setCustomProperty 未在会议中");
            return false;
        }
        if (TextUtils.isEmpty(key)) {
            JCLog.error(TAG, "setCustomProperty key = null");
            return false;
        }

        JSONObject jsonObject = mConferenceInfo.getCustomProperty();
        if (jsonObject == null) {
            jsonObject = new JSONObject();
        }
        try {
            if (!TextUtils.isEmpty(value)) {
                jsonObject.put(key, value);
            } else {
                jsonObject.remove(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JCParam.Conf2CustomProperty property = new JCParam.Conf2CustomProperty();
        property.confId = mConferenceInfo.getConfId();
        if (jsonObject.length() > 0) {
            property.property = jsonObject.toString();
        } else {
            property.property = "";
        }
        JCResult jcResult = MtcEngine.getInstance().conf2SetProperty(property);
        if (jcResult.succ) {
            JCLog.info(TAG, "setCustomProperty ok");
            return true;
        } else {
            JCLog.error(TAG, "setCustomProperty fail");
        }
        return false;
    }

    /**
     * Reads from the locally cached custom property, so it reflects whatever JCConferenceInfo last
     * stored. Returns null when not joined, when there is no property object, or when the key is
     * absent.
     */
    @Override
    public String getCustomProperty(String key) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "getCustomProperty 未在会议中");
            return null;
        }
        if (mConferenceInfo.getCustomProperty() != null && mConferenceInfo.getCustomProperty().has(key)) {
            return mConferenceInfo.getCustomProperty().optString(key);
        }
        return null;
    }

    /**
     * Converts each user id with userIdToUserUri and sends them in one request. No cookie type is
     * recorded here, so dealInviteResult reports the outcome through onInviteResult.
     */
    @Override
    public int invite(List<String> userIds) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2UserDeal userDeal = new JCParam.Conf2UserDeal();
            userDeal.type = 0;
            userDeal.confId = mConferenceInfo.getConfId();

            for (String userId : userIds) {
                String userUri = MtcEngine.getInstance().userIdToUserUri(userId);
                userDeal.uris.add(userUri);
            }
            JCResult result = MtcEngine.getInstance().conf2UserDeal(userDeal);
            if (result.succ) {
                JCLog.info(TAG, "invite");
                return result.cookie;
            } else {
                JCLog.info(TAG, "invite 调用失败");
            }
        } else {
            JCLog.info(TAG, "invite 未在会议中");
        }
        return -1;
    }

    /**
     * Like invite, but each entry also carries a display name and expand info. For userIdType 1
     * the uri computed from userIdToUserUri is replaced by one built with Mtc_UserFormUri.
     */
    @Override
    public int inviteEx(List<JCConferenceInviteInfo> list) {
        if (list == null || list.size() == 0) {
            return -1;
        }
        if (mState == STATE_JOINED) {
            JCParam.Conf2UserDeal userDeal = new JCParam.Conf2UserDeal();
            userDeal.type = 0;
            userDeal.confId = mConferenceInfo.getConfId();
            List<JCParam.Conf2UserDeal.Invite> inviteList = new ArrayList<>();
            for (JCConferenceInviteInfo invite : list) {
                JCParam.Conf2UserDeal.Invite item = new JCParam.Conf2UserDeal.Invite();
                item.uri = MtcEngine.getInstance().userIdToUserUri(invite.userId);
                if (invite.userIdType == 1) {
                    item.uri = MtcUser.Mtc_UserFormUri(2, invite.userId);
                }
                item.displayName = invite.displayName;
                item.expand = invite.expandInfo;
                inviteList.add(item);
            }
            userDeal.userInfo = inviteList;
            JCResult result = MtcEngine.getInstance().conf2UserDeal(userDeal);
            if (result.succ) {
                JCLog.info(TAG, "invite");
                return result.cookie;
            } else {
                JCLog.info(TAG, "invite 调用失败");
            }
        } else {
            JCLog.info(TAG, "invite 未在会议中");
        }
        return -1;
    }

    /**
     * Drops candidates whose user id is already in mParticipants. For example, with [A, B] where A
     * is present, only B is sent; if every candidate is present, -1 is returned. A non-null
     * confInfo must parse as a JSON object, or the call logs the exception and returns -1.
     */
    @Override
    public int importCandidates(List<JCConferenceCandidate> candidates, String confInfo) {
        if (mState != STATE_JOINED) {
            JCLog.error("importCandidates", "未在会议中");
            return -1;
        }
        if (candidates == null || candidates.size() == 0) {
            JCLog.error("importCandidates", "candidates = null 或 size = 0");
            return -1;
        }

        List<String> userIds = new ArrayList<>(); // 已存在的userId
        for (JCConferenceParticipant participant : mConferenceInfo.mParticipants) {
            userIds.add(participant.userId);
        }

        // userId过滤已存在于会议中的
        List<JCConferenceCandidate> list = new ArrayList<>();
        for (JCConferenceCandidate candidate : candidates) {
            if (!userIds.contains(candidate.userId)) {
                list.add(candidate);
            }
        }
        if (list.size() == 0) {
            JCLog.error("importCandidates", "candidates 已存在");
            return -1;
        }

        try {
            JSONObject jsonObject = confInfo != null ? new JSONObject(confInfo) : new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for (JCConferenceCandidate candidate : list) {
                String userUri = MtcEngine.getInstance().userIdToUserUri(candidate.userId);
                if (candidate.userIdType == 1) {
                    userUri = MtcUser.Mtc_UserFormUri(2, candidate.userId);
                }
                JSONObject item = new JSONObject();
                item.put("MtcConfInfoUserIdKey", userUri);
                item.put("MtcConfDisplayNameKey", candidate.displayName);
                jsonArray.put(item);
            }
            jsonObject.put("MtcConfCandListKey", jsonArray);

            JCParam.Conf2CandidateDeal deal = new JCParam.Conf2CandidateDeal();
            deal.type = 0;
            deal.confId = mConferenceInfo.getConfId();
            deal.content = jsonObject.toString();
            JCResult result = MtcEngine.getInstance().conf2DealCandidates(deal);
            if (result.succ) {
                // Tags the cookie with type 4 so that dealInviteResult passes the outcome to
                // onImportCandidatesResult instead of onInviteResult.
                mConferenceInfo.handleCookie(result.cookie, true, false).type = 4;
                return result.cookie;
            } else {
                return -1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Needs no joined conference, because it addresses the conference by number. It returns the
     * engine cookie or -1, and nothing in onNotify reports its outcome to listeners.
     */
    @Override
    public int rejectCandidate(String confNumber) {
        JCParam.Conf2CandidateDeal deal = new JCParam.Conf2CandidateDeal();
        deal.type = 1;
        deal.confNumber = confNumber;

        JCResult jcResult = MtcEngine.getInstance().conf2DealCandidates(deal);
        if (jcResult.succ) {
            return jcResult.cookie;
        }
        return -1;
    }

    /**
     * Reserve action type 0 sends the whole info as JSON. Notification type 4 reports the result;
     * on success it carries only the uuid and conference number.
     */
    @Override
    public int reserve(JCConferenceReserveInfo info) {
        if (info == null) {
            return -1;
        }
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 0;
        conf2Reserve.value = info.toJsonString();
        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "预约会议 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Reserve action type 1 cancels by uuid, and an empty uuid returns -1 without a request. The
     * outcome arrives as notification type 6 or 7.
     */
    @Override
    public int cancelReserve(String confUuid) {
        if (TextUtils.isEmpty(confUuid)) {
            return -1;
        }
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 1;
        conf2Reserve.confUuid = confUuid;
        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "取消预约 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Reserve action type 2 sends the info's uuid together with its full JSON. The outcome arrives
     * as notification type 8 or 9, with reason always 0.
     */
    @Override
    public int editReserve(JCConferenceReserveInfo info) {
        if (info == null) {
            return -1;
        }
        JCParam.Conf2Reserve conf2Reserve = new JCParam.Conf2Reserve();
        conf2Reserve.type = 2;
        conf2Reserve.confUuid = info.uuid;
        conf2Reserve.value = info.toJsonString();

        JCResult result = MtcEngine.getInstance().conf2Reserve(conf2Reserve);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "更新预约 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Incremental refresh from the given time. Notification type 10 returns added, updated and
     * removed conferences plus a new lastUpdateTime to pass into the next call.
     */
    @Override
    public int refreshReservedConf(long time) {
        JCParam.Conf2Refresh refresh = new JCParam.Conf2Refresh();
        refresh.lastUpdateTime = time;
        JCResult result = MtcEngine.getInstance().conf2Refresh(refresh);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "更新预约列表 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Paged search filtered by conference status. genSearchResult turns the type 31 answer into
     * per-status counts and a list of reserve infos.
     */
    @Override
    public int queryReservedConf(int confStatus, int page, int count) {
        JCParam.Conf2Search search = new JCParam.Conf2Search();
        search.state = confStatus;
        search.page = page;
        search.count = count;
        JCResult result = MtcEngine.getInstance().conf2Search(search);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "查询 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Single lookup by uuid, answered by notification type 35, or type 36 with a null info. An
     * empty uuid returns -1 without a request.
     */
    @Override
    public int querySingleConf(String confUuid) {
        if (TextUtils.isEmpty(confUuid)) {
            return -1;
        }
        JCParam.Conf2SearchSingle searchSingle = new JCParam.Conf2SearchSingle();
        searchSingle.confUuid = confUuid;
        JCResult result = MtcEngine.getInstance().conf2SearchSingle(searchSingle);
        int requestCode = -1;
        if (result.succ) {
            requestCode = result.cookie;
        }
        JCLog.info(TAG, "查询单个会议 操作号:%d", requestCode);
        return requestCode;
    }

    /**
     * Uses the current conference number and password from mConferenceInfo, so the SIP user is
     * invited into this conference. The argument must be non-null. Results that arrive after
     * leaving are dropped by notifyInviteSipUserResult.
     */
    @Override
    public int inviteSipUser(JCConferenceSipInviteInfo sipInviteInfo) {
        if (mState == STATE_JOINED) {
            JCParam.Conf2InviteSipUser inviteSipUser = new JCParam.Conf2InviteSipUser();
            inviteSipUser.confNumber = mConferenceInfo.confNumber;
            inviteSipUser.userId = sipInviteInfo.userId;
            inviteSipUser.password = mConferenceInfo.password;
            inviteSipUser.callerNum = sipInviteInfo.callerNum;
            inviteSipUser.coreNetId = sipInviteInfo.coreNetwork;
            inviteSipUser.config = sipInviteInfo.buildSipParam();
            JCResult result = MtcEngine.getInstance().conf2InviteSipUser(inviteSipUser);
            if (result.succ) {
                return result.cookie;
            } else {
                JCLog.error(TAG, "inviteSipUser 失败");
            }
        } else {
            JCLog.error(TAG, "inviteSipUser 未在会议中");
        }
        return -1;
    }

    @Override
    public void onLogin(boolean success, int reason) {

    }

    @Override
    public void onLogout(int reason) {
        // Here the leave callback runs before setState(STATE_IDLE), so listeners still see the conference
        // info in onConferenceLeave.
        if (mState != STATE_IDLE) {
            notifyLeave(REASON_NOT_LOGIN);
            setState(STATE_IDLE);
        }
    }

    @Override
    public void onClientStateChange(int state, int oldState) {
    }

    /**
     * Called by the media device and from doWhenJoin. It re-sends the current camera as the video
     * source only while JOINED with the camera open, and ignores the result.
     */
    @Override
    public void onCameraUpdate() {
        if (mState == STATE_JOINED && mMediaDevice.isCameraOpen()) {
            JCParam.Conf2Media media = new JCParam.Conf2Media();
            media.type = 4;
            media.confId = mConferenceInfo.getConfId();
            media.camera = mMediaDevice.getCamera();
            MtcEngine.getInstance().conf2Media(media);
        }
    }

    @Override
    public void onAudioOutputTypeChange(boolean isSpeaker) {

    }

    @Override
    public void onEventHandler(int eventType, JSONObject event) {

    }

    /**
     * Returns null both when there is no conference and when the ids differ. Callers use that to
     * ignore notifications meant for another or an earlier conference.
     */
    private JCConferenceInfo hasConfInfo(int confId) {
        if (mConferenceInfo != null && mConferenceInfo.getConfId() == confId) {
            return mConferenceInfo;
        }
        return null;
    }

    /**
     * Entry point for engine notifications. Every branch checks its own conf id and state, because
     * the same notifier also delivers results for conferences that are not current, and for the
     * reserve and query calls, which need none.
     */
    @Override
    public void onNotify(JCNotify notify) {
        // Only conference notifications, notify.type 9, are handled; all others are ignored.
        if (notify.type == 9) {
            // Type 47 carries the conference properties and the full member list. It is one of the
            // two notifications that dealConfJoinOk waits for.
            if (notify.conf2Notify.type == 47) {
                JCNotify.Conf2.JoinOk notifyJoinOk = notify.conf2Notify.joinOk;
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }

                if (mConferenceInfo.getConfId() != notifyJoinOk.confId) {
                    JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }

                // A repeated type 47 is ignored. Handling it again would append the member list to
                // mParticipants a second time.
                if (mConferenceInfo.msgJoinOk) {
                    JCLog.error(TAG, "onNotify msgJoinOk true");
                    return;
                }

                mConferenceInfo.msgJoinOk = true;
                mConferenceInfo.updatePropertyWithJson(notifyJoinOk.confInfo);
                mConferenceInfo.capacity = notifyJoinOk.capacity;
                mConferenceInfo.mDeliveryUri = notifyJoinOk.deliveryUri;
                mConferenceInfo.deliveryExist = notifyJoinOk.deliveryExist;
                List<JCConferenceParticipant> list = JCConferenceParticipant.jsonToParticipants(notifyJoinOk.memberList);
                mConferenceInfo.mParticipants.addAll(list);

                // mSelf is the first member whose user id equals currentSelfUserId. In proxy mode
                // that id is the engine's uid or uri, so it must use the same form as the ids
                // parsed from the member list.
                for (JCConferenceParticipant participant : list) {
                    if (TextUtils.equals(participant.getUserId(), currentSelfUserId())) {
                        mConferenceInfo.mSelf = participant;
                        JCLog.info(TAG, "dealConfJoinOk mSelf userId:%s", participant.getUserId());
                        break;
                    }
                }
                dealConfJoinOk(notify.conf2Notify.joinOk);
            } else if (notify.conf2Notify.type == 1) {
                JCNotify.Conf2.JoinOk notifyJoinOk = notify.conf2Notify.joinOk;
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
                    return;
                }
                if (mConferenceInfo.getConfId() != notifyJoinOk.confId) {
                    JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
                    return;
                }
                mConferenceInfo.jsmsJoinOk = true;
                mConferenceInfo.mScreenUserId = notifyJoinOk.screenUserId;
                mConferenceInfo.mScreenRenderId = notifyJoinOk.screenRenderId;
                mConferenceInfo.userData = notifyJoinOk.userData;
                dealConfJoinOk(notify.conf2Notify.joinOk);
            } else if (notify.conf2Notify.type == 2) {
                if (mConferenceInfo == null) {
                    JCLog.info(TAG, "CONF2_JOIN_FAIL mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.joinFail.confId) == null) {
                    JCLog.error("onNotify", "CONF2_JOIN_FAIL mConfId 错误");
                    return;
                }
                setState(STATE_IDLE);
                notifyJoin(false, translateFromMtcReason(notify.conf2Notify.joinFail.reason));
            } else if (notify.conf2Notify.type == 3) {
                if (mConferenceInfo == null) {
                    JCLog.info(TAG, "CONF2_LEAVE mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.leave.confId) == null) {
                    JCLog.error(TAG, "CONF2_LEAVE mConfId 错误");
                    return;
                }
                setState(STATE_IDLE);
                notifyLeave(translateFromMtcReason(notify.conf2Notify.leave.reason));
            } else if (notify.conf2Notify.type == 39) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_TERMINATE_FAIL mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.terminateFail.confId) == null) {
                    JCLog.error(TAG, "JCConf2 TerminateFail confId 错误");
                    return;
                }
                if (2500 == notify.conf2Notify.terminateFail.reason) {
                    // retry stopping once before falling back to leaving
                    if (mStopRetryCount < 1) {
                        mStopRetryCount++;
                        // new Handler() binds to the looper of the thread running onNotify. After
                        // the first failure, stop runs again 1000 ms later with the count at 1; a
                        // second failure then falls back to leave. doWhenIdle resets the count.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                stop();
                            }
                        }, 1000);
                    } else {
                        leave();
                    }
                } else if (2517 == notify.conf2Notify.terminateFail.reason) {
                    setState(STATE_IDLE);
                    notifyLeave(REASON_OVER);
                }
            } else if (notify.conf2Notify.type == 16) {
                if (hasConfInfo(notify.conf2Notify.addParticipant.confId) == null) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }
                if (notify.conf2Notify.addParticipant.isDelivery) {
                    if (mState == STATE_JOINED) {
                        dealDeliveryJoin();
                    }
                } else {
                    // Only the first parsed member is used, so the list is expected to hold at
                    // least one entry. The listener gets the stored instance, looked up again
                    // after addOrUpdateParticipant.
                    List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(notify.conf2Notify.addParticipant.memberList);
                    JCConferenceParticipant p = participants.get(0);
                    mConferenceInfo.addOrUpdateParticipant(p);
                    if (mState == STATE_JOINED) {
                        notifyParticipantJoin(mConferenceInfo.getParticipant(p.userId));
                    }
                }
            } else if (notify.conf2Notify.type == 17) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.removeParticipant.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_REMOVE_PARTICIPANT mConfId 错误");
                    return;
                }
                String userId = MtcEngine.getInstance().userUriToUserId(notify.conf2Notify.removeParticipant.uri);
                JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                if (participant != null) {
                    mConferenceInfo.mParticipants.remove(participant);
                    notifyParticipantLeft(participant);
                } else {
                    JCLog.error(TAG, "无该成员");
                }
            } else if (notify.conf2Notify.type == 18) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.participantChanged.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }
                List<JCConferenceParticipant> list = JCConferenceParticipant.jsonToParticipants(notify.conf2Notify.participantChanged.memberList);
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        JCConferenceParticipant newPMember = list.get(i);
                        JCConferenceParticipant oldPMember = mConferenceInfo.getParticipant(newPMember.userId);
                        if (oldPMember != null && oldPMember.isJoined()) {
                            // The listener receives the object looked up before the update,
                            // together with the ChangedParam describing the role or state
                            // difference.
                            JCConferenceParticipant.ChangedParam changedParam = oldPMember.getChangedParamWhenRoleOrStateChanged(newPMember);
                            mConferenceInfo.addOrUpdateParticipant(newPMember);
                            notifyParticipantUpdate(oldPMember, changedParam);
                        } else {
                            JCLog.info(TAG, "CONF2_PARTICIPANT_CHANGED 无该成员 userId:%s", newPMember.userId);
                            mConferenceInfo.addOrUpdateParticipant(newPMember);
                            notifyParticipantJoin(mConferenceInfo.getParticipant(newPMember.userId));
                        }
                    }
                } else {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notify.conf2Notify.participantChanged.memberList);
                }
            } else if (notify.conf2Notify.type == 45) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.participantChanged.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED mConfId 错误");
                    return;
                }
                List<JCConferenceParticipant> list = JCConferenceParticipant.jsonToParticipants(notify.conf2Notify.participantChanged.memberList);
                if (list != null && list.size() > 0) {
                    JCConferenceParticipant newPMember = list.get(0);
                    JCConferenceParticipant oldPMember = mConferenceInfo.getParticipant(newPMember.userId);
                    if (oldPMember != null) {
                        oldPMember.expandInfo = newPMember.expandInfo;
                        JCConferenceParticipant.ChangedParam changedParam = new JCConferenceParticipant.ChangedParam();
                        changedParam.expandInfoChanged = true;
                        notifyParticipantUpdate(oldPMember, changedParam);
                    }
                } else {
                    JCLog.error(TAG, "CONF2_PARTICIPANT_CHANGED memberList: %s", notify.conf2Notify.participantChanged.memberList);
                }
            } else if (notify.conf2Notify.type == 42) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_CANDIDATES_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.candidatesChanged.confId) == null || mState != STATE_JOINED) {
                    return;
                }
                dealConfCandidates(notify.conf2Notify.candidatesChanged.memberList);
            } else if (notify.conf2Notify.type == 19) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_VOLUME_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.volumeChanged.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_VOLUME_CHANGED mConfId 错误");
                    return;
                }

                JCNotify.Conf2.VolumeChanged volumeChanged = notify.conf2Notify.volumeChanged;
                for (String userId : volumeChanged.mapVolume.keySet()) {
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                    if (participant != null) {
                        int volume = volumeChanged.mapVolume.get(userId);
                        if (participant.getVolume() != volume) {
                            participant.volume = volume;
                        }
                    } else {
                        JCLog.error(TAG, "无该成员");
                    }
                }
            } else if (notify.conf2Notify.type == 40) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_MUTE_OR_UNMUTE_OK mConferenceInfo null");
                    return;
                }
                mConferenceInfo.handleCookie(notify.cookie, false, true);
            } else if (notify.conf2Notify.type == 41) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_MUTE_OR_UNMUTE_FAIL mConferenceInfo null");
                    return;
                }
                JCConferenceCookie conferenceCookie = mConferenceInfo.handleCookie(notify.cookie, false, true);
                if (conferenceCookie == null) {
                    return;
                }
                if (conferenceCookie.type == 0 || conferenceCookie.type == 1) {
                    JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
                    commandInfo.type = 3;
                    commandInfo.commandMute = new JCConferenceCommandInfo.CommandMute();
                    commandInfo.commandMute.mute = mConferenceInfo.allMute;
                    commandInfo.commandMute.result = false;
                    notifyCommandReceivedResult(commandInfo);
                } else if (conferenceCookie.type == 2 || conferenceCookie.type == 3) {
                    String userId = conferenceCookie.userIds.get(0);
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
                    if (participant == null) {
                        return;
                    }
                    JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
                    commandInfo.type = 2;
                    commandInfo.commandMute = new JCConferenceCommandInfo.CommandMute();
                    commandInfo.commandMute.mute = participant.isMute;
                    commandInfo.commandMute.userId = userId;
                    commandInfo.commandMute.result = false;
                    notifyCommandReceivedResult(commandInfo);
                }
            } else if (notify.conf2Notify.type == 12) {
                notifyLockResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 13) {
                notifyLockResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 33) {
                notifyLockResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 34) {
                notifyLockResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 14) {
                notifyDelayResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 15) {
                notifyDelayResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 4) {
                JCConferenceReserveInfo conferenceReserveInfo = null;
                int reason = 0;
                if (notify.conf2Notify.reserveResult.succeed) {
                    conferenceReserveInfo = new JCConferenceReserveInfo();
                    conferenceReserveInfo.uuid = notify.conf2Notify.reserveResult.uuid;
                    conferenceReserveInfo.confNumber = notify.conf2Notify.reserveResult.confNumber;
                } else {
                    reason = translateFromMtcReason(notify.conf2Notify.reserveResult.reason);
                }
                notifyReserveResult(notify.cookie, notify.conf2Notify.reserveResult.succeed, reason, conferenceReserveInfo);
            } else if (notify.conf2Notify.type == 44) {
                dealReserveConfStart(notify);
            } else if (notify.conf2Notify.type == 6) {
                notifyCancelReserveResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 7) {
                notifyCancelReserveResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 8) {
                notifyEditReserveResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 9) {
                notifyEditReserveResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 10) {
                JCNotify.Conf2.ConfRefreshOk refreshOk = notify.conf2Notify.confRefreshOk;
                notifyRefreshResult(notify.cookie,
                        true,
                        0,
                        refreshOk.lastUpdateTime,
                        jsonToReserveInfoList(refreshOk.addConfs),
                        jsonToReserveInfoList(refreshOk.updateConfs),
                        refreshOk.removeConfs);
            } else if (notify.conf2Notify.type == 11) {
                notifyRefreshResult(notify.cookie, false, 0, 0, null, null, null);
            } else if (notify.conf2Notify.type == 20) {
                dealInviteResult(true, notify);
            } else if (notify.conf2Notify.type == 21) {
                dealInviteResult(false, notify);
            } else if (notify.conf2Notify.type == 43) {
                dealInviteReceived(notify);
            } else if (notify.conf2Notify.type == 22) {
                notifyChangeChairmanResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 23) {
                notifyChangeChairmanResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 24) {
                notifyUpdateParticipantExpandInfoResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 25) {
                notifyUpdateParticipantExpandInfoResult(notify.cookie, false, 0);
            } else if (notify.conf2Notify.type == 29) {
                if (hasConfInfo(notify.conf2Notify.propChange.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_PROP_CNANGED mConfId 错误");
                    return;
                }
                dealConfPropChanged(notify);
            } else if (notify.conf2Notify.type == 26) {
                if (hasConfInfo(notify.conf2Notify.messageReceived.confId) == null) {
                    JCLog.error(TAG, "CONF2_MESSAGE_RECEIVED mConfId 错误");
                    return;
                }
                // messages arriving while still joining are delivered once the join completes
                if (mState == STATE_JOINING) {
                    mMessageCache.add(notify);
                } else {
                    dealConfMessageReceived(notify);
                }
            } else if (notify.conf2Notify.type == 31) {
                notifyReservedConfResult(notify.cookie,
                        true,
                        0,
                        genSearchResult(notify.conf2Notify.searchResult.jsonCount, notify.conf2Notify.searchResult.jsonConfs));
            } else if (notify.conf2Notify.type == 32) {
                notifyReservedConfResult(notify.cookie, false, 0, null);
            } else if (notify.conf2Notify.type == 35) {
                JCConferenceReserveInfo reserveInfo = JCConferenceReserveInfo.jsonStringToReserveInfo(notify.conf2Notify.searchSingleResult.jsonConfData);
                notifyQuerySingleResult(notify.cookie, true, 0, reserveInfo);
            } else if (notify.conf2Notify.type == 36) {
                notifyQuerySingleResult(notify.cookie, false, 0, null);
            } else if (notify.conf2Notify.type == 30) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_COMMAND_RECEIVED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.commandReceived.confId) == null || mState != STATE_JOINED) {
                    return;
                }
                JCConferenceCommandInfo commandInfo = JCConferenceCommandInfo.create(notify.conf2Notify.commandReceived);
                switch (commandInfo.type) {
                    case 1:
                        mConferenceInfo.lock = commandInfo.commandLock.lock;
                        break;
                    // All-mute applies to every participant except chairmen, and the allMute flag
                    // records the last value.
                    case 3:
                        mConferenceInfo.allMute = commandInfo.commandMute.mute;
                        for (JCConferenceParticipant participant : mConferenceInfo.mParticipants) {
                            if (!participant.isChairman) {
                                participant.isMute = commandInfo.commandMute.mute;
                            }
                        }
                        break;
                    case 2: {
                        JCConferenceParticipant participant = mConferenceInfo.getParticipant(commandInfo.commandMute.userId);
                        if (participant == null) {
                            // Returns without notifying listeners when the target user is not
                            // known locally.
                            return;
                        }
                        participant.isMute = commandInfo.commandMute.mute;
                        break;
                    }
                    // Chairman hand-over. The new chairman is marked and the previous one cleared;
                    // everyone else keeps their flag.
                    case 4:
                        for (JCConferenceParticipant item : mConferenceInfo.mParticipants) {
                            if (item.getUserId().equals(commandInfo.commandChangeChairman.currentChairmanUserId)) {
                                item.isChairman = true;
                            } else if (item.getUserId().equals(commandInfo.commandChangeChairman.previousChairmanUserId)) {
                                item.isChairman = false;
                            }
                        }
                        break;
                    // The incoming duration is the new total, and it is turned into the added
                    // amount for listeners. For example, with keepDuration 60 and an incoming 90,
                    // the command reports 30 and keepDuration becomes 90.
                    case 10:
                        commandInfo.commandDelay.duration = commandInfo.commandDelay.duration - mConferenceInfo.keepDuration;
                        mConferenceInfo.keepDuration = commandInfo.commandDelay.duration + mConferenceInfo.keepDuration;
                        break;
                    // Focus and hand-up commands carry separate set and clear lists, and either
                    // may be null. Ids not found locally are skipped.
                    case 11:
                        if (commandInfo.commandFocus.focusParticipantUserId != null) {
                            for (String userId : commandInfo.commandFocus.focusParticipantUserId) {
                                JCConferenceParticipant item = mConferenceInfo.getParticipant(userId);
                                if (item != null) {
                                    item.isFocus = true;
                                }
                            }
                        }
                        if (commandInfo.commandFocus.cancelFocusParticipantUserId != null) {
                            for (String userId : commandInfo.commandFocus.cancelFocusParticipantUserId) {
                                JCConferenceParticipant item = mConferenceInfo.getParticipant(userId);
                                if (item != null) {
                                    item.isFocus = false;
                                }
                            }
                        }
                        break;
                    case 12:
                        if (commandInfo.commandHandUp.handUpParticipantUserId != null) {
                            for (String userId : commandInfo.commandHandUp.handUpParticipantUserId) {
                                JCConferenceParticipant item = mConferenceInfo.getParticipant(userId);
                                if (item != null) {
                                    item.isHandUp = true;
                                }
                            }
                        }
                        if (commandInfo.commandHandUp.cancelHandUpParticipantUserId != null) {
                            for (String userId : commandInfo.commandHandUp.cancelHandUpParticipantUserId) {
                                JCConferenceParticipant item = mConferenceInfo.getParticipant(userId);
                                if (item != null) {
                                    item.isHandUp = false;
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                notifyCommandReceivedResult(commandInfo);
            } else if (notify.conf2Notify.type == 37) {
                if (notify.conf2Notify.queryGoingConfResult.succeed) {
                    JCConferenceInfo conferenceInfo = JCConferenceInfo.jsonToConferenceInfo(notify.conf2Notify.queryGoingConfResult.confInfo);
                    List<JCConferenceParticipant> memberList = JCConferenceParticipant.jsonToParticipants(notify.conf2Notify.queryGoingConfResult.memberList);
                    notifyQueryGoingResult(notify.cookie, true, 0, conferenceInfo, memberList);
                } else {
                    int reason = translateFromMtcReason(notify.conf2Notify.queryGoingConfResult.reason);
                    notifyQueryGoingResult(notify.cookie, false, reason, null, null);
                }
            } else if (notify.conf2Notify.type == 27) {
                notifyInviteSipUserResult(notify.cookie, true, 0);
            } else if (notify.conf2Notify.type == 28) {
                notifyInviteSipUserResult(notify.cookie, false, 100);
            } else if (notify.conf2Notify.type == 46) {
                if (mConferenceInfo == null) {
                    JCLog.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConferenceInfo null");
                    return;
                }
                if (hasConfInfo(notify.conf2Notify.netStatus.confId) == null || mState != STATE_JOINED) {
                    JCLog.error(TAG, "CONF2_NETWORK_STATUSES_CHANGED mConfId 错误");
                    return;
                }

                for (JCNotify.Conf2.PartpNetStatus partpNetStatus : notify.conf2Notify.netStatus.partpNetStatusList) {
                    JCConferenceParticipant participant = mConferenceInfo.getParticipant(partpNetStatus.userId);
                    if (participant != null) {
                        JCConferenceParticipant.ChangedParam changedParam = new JCConferenceParticipant.ChangedParam();
                        changedParam.netStatusChanged = true;
                        participant.netStatus = partpNetStatus.status;
                        notifyParticipantUpdate(participant, changedParam);
                    }
                }
            }
        }
    }

    /**
     * Keys of the JSON object sent in the message type field. sendMessage writes them and
     * dealConfMessageReceived reads them.
     */
    private static final String MESSAGE_TYPE = "MESSAGE_TYPE";
    private static final String MESSAGE_SENDER = "MESSAGE_SENDER";

    /**
     * Setting the current state again is a no-op, so listeners never see a duplicate change. The
     * idle or join side effects run before onConferenceStateChange, so a listener told about IDLE
     * already finds getConferenceInfo returning null.
     */
    private void setState(int state) {
        if (mState != state) {
            int oldState = mState;
            mState = state;
            if (mState == STATE_IDLE) {
                doWhenIdle();
            } else if (mState == STATE_JOINED) {
                doWhenJoin();
            }
            notifyStateChange(mState, oldState);
        }
    }

    /**
     * Outside proxy mode it pushes the current camera into the new conference. The engine flag
     * records that a media channel is active.
     */
    private void doWhenJoin() {
        if (!mProxyMode) {
            onCameraUpdate();
        }
        MtcEngine.getInstance().hasMediaChannel = true;
    }

    /**
     * Drops the conference info and resets the stop retry count. Outside proxy mode it also turns
     * off the speaker and screen capture on the media device, if that device is still present.
     */
    private void doWhenIdle() {
        mConferenceInfo = null;
        mStopRetryCount = 0;
        MtcEngine.getInstance().hasMediaChannel = false;
        if (!mProxyMode && mMediaDevice != null) {
            mMediaDevice.enableSpeaker(false);
            mMediaDevice.enableScreenCapture(false);
        }
    }

    /**
     * Runs when the conference's delivery side is present, either at join or when a delivery
     * participant is added later. It moves CDN and recording to state 1 when parameters exist,
     * then tells listeners with command type 8.
     */
    private void dealDeliveryJoin() {
        if (!TextUtils.isEmpty(mConferenceInfo.mRecordParam)) {
            mConferenceInfo.mRecordState = 1;
        }
        if (!TextUtils.isEmpty(mConferenceInfo.mCdnUri)) {
            mConferenceInfo.mCdnState = 1;
        }
        JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
        commandInfo.type = 8;
        notifyCommandReceivedResult(commandInfo);
    }

    /**
     * Parsing errors are logged and swallowed, so a field may stay null or, for the list, hold
     * only the entries parsed before the error. Missing counts read as 0 through optInt; for
     * example {"reserveConf":3} gives ReservedCountKey 3 and 0 for the other three keys.
     */
    private JCConferenceQueryConfResult genSearchResult(String count, String confJson) {
        JCConferenceQueryConfResult result = new JCConferenceQueryConfResult();
        if (!TextUtils.isEmpty(count)) {
            try {
                JSONObject obj = new JSONObject(count);
                result.mapCount = new HashMap<>();
                result.mapCount.put("ReservedCountKey", obj.optInt("reserveConf"));
                result.mapCount.put("StartedCountKey", obj.optInt("startConf"));
                result.mapCount.put("CanceledCountKey", obj.optInt("cancelConf"));
                result.mapCount.put("EndedCountKey", obj.optInt("endConf"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(confJson)) {
            try {
                JSONArray array = new JSONArray(confJson);
                result.listReserveInfo = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    result.listReserveInfo.add(JCConferenceReserveInfo.jsonStringToReserveInfo(array.getJSONObject(i).toString()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private void notifyCommandReceivedResult(JCConferenceCommandInfo commandInfo) {
        JCLog.info(TAG, "收到会议命令, command type:%s", commandInfo.type);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onCommandReceivedResult(commandInfo);
        }
    }

    /**
     * Drops SIP invite results that arrive when not JOINED, so listeners never hear about invites
     * for a conference they have left.
     */
    private void notifyInviteSipUserResult(int cookie, boolean result, int reason) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "sip邀请, 会议状态异常");
            return;
        }
        JCLog.info(TAG, "sip邀请 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteSipUserResult(cookie, result, reason);
        }
    }

    private void notifyJoin(boolean result, int reason) {
        JCLog.info(TAG, "加入结果:%b 原因:%d", result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceJoin(result, reason);
        }
    }

    private void notifyLeave(int reason) {
        JCLog.info(TAG, "离开原因:%d", reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceLeave(reason);
        }
    }

    private void notifyStateChange(int newState, int oldState) {
        JCLog.info(TAG, "状态变化 %d->%d", oldState, newState);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceStateChange(newState, oldState);
        }
    }

    private void notifyLockResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "锁定会议, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onLockResult(cookie, result, reason);
        }
    }

    private void notifyDelayResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "延长会议, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onDelayResult(cookie, result, reason);
        }
    }

    private void notifyParticipantJoin(JCConferenceParticipant participant) {
        JCLog.info(TAG, "用户加入%s", participant.getUserId());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantJoin(participant);
        }
    }

    private void notifyParticipantLeft(JCConferenceParticipant participant) {
        JCLog.info(TAG, "用户离开%s", participant.getUserId());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantLeft(participant);
        }
    }

    private void notifyParticipantUpdate(JCConferenceParticipant participant, JCConferenceParticipant.ChangedParam changedParam) {
        JCLog.info(TAG, "用户更新%s", participant.getUserId());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceParticipantUpdate(participant, changedParam);
        }
    }

    private void notifyInviteResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "邀请, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteResult(cookie, result, reason);
        }
    }

    private void notifyInviteReceived(JCConferenceInfo conferenceInfo, JCConferenceParticipant inviter, JCConferenceInviteInfo invitee) {
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onInviteReceived(conferenceInfo, inviter, invitee);
        }
    }

    private void notifyImportCandidatesResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "ImportCandidatesResult, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onImportCandidatesResult(cookie, result, reason);
        }
    }

    private void notifyChangeChairmanResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "更改主席, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onChangeChairmanResult(cookie, result, reason);
        }
    }

    private void notifyUpdateParticipantExpandInfoResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "设置成员扩展信息, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onUpdateParticipantExpandInfoResult(cookie, result, reason);
        }
    }

    private void notifyMessageReceived(String type, String content, String sender) {
        JCLog.info(TAG, "收到%s发送的信息 类型:%s内容:%s", sender, type, content);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onMessageReceive(type, content, sender);
        }
    }

    private void notifyQueryGoingResult(int cookie, boolean result, int reason, JCConferenceInfo conferenceInfo, List<JCConferenceParticipant> participants) {
        JCLog.info(TAG, "查询进行中的会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQueryGoingConfResult(cookie, result, reason, conferenceInfo, participants);
        }
    }

    /**
     * Reads mConferenceInfo for the log line, so it must only be called while a conference exists,
     * as dealConfCandidates does.
     */
    private void notifyCandidatesChanged(List<String> addUserIds, List<String> deleteUserIds) {
        JCLog.info(TAG, "notifyCandidatesChanged 会议成员 count:%d", mConferenceInfo.getParticipants().size());
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onConferenceCandidatesChanged(addUserIds, deleteUserIds);
        }
    }

    private void notifyReserveResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info) {
        JCLog.info(TAG, "预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onReserveResult(cookie, result, reason, info);
        }
    }

    private void notifyCancelReserveResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "取消预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onCancelReserveResult(cookie, result, reason);
        }
    }

    private void notifyEditReserveResult(int cookie, boolean result, int reason) {
        JCLog.info(TAG, "更新预约, 操作号:%d 结果:%b 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onEditReserveResult(cookie, result, reason);
        }
    }

    private void notifyReserveConfStart(JCConferenceReserveInfo info) {
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onReserveConfStart(info);
        }
    }

    private void notifyRefreshResult(int cookie, boolean result, int reason, long lastUpdateTime, List<JCConferenceReserveInfo> addConfs, List<JCConferenceReserveInfo> updateConfs, List<String> removeConfs) {
        JCLog.info(TAG, "预约列表结果:%b 原因:%d", result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onRefreshReservedConfResult(cookie, result, reason, lastUpdateTime, addConfs, updateConfs, removeConfs);
        }
    }

    private void notifyReservedConfResult(int cookie, boolean result, int reason, JCConferenceQueryConfResult queryConfResult) {
        JCLog.info(TAG, "查询会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQueryReservedConfResult(cookie, result, reason, queryConfResult);
        }
    }

    private void notifyQuerySingleResult(int cookie, boolean result, int reason, JCConferenceReserveInfo info) {
        JCLog.info(TAG, "查询单个会议 操作号:%d 结果:%s 原因:%d", cookie, result, reason);
        for (JCConferenceCallback callback : mCallbacks) {
            callback.onQuerySingleConfResult(cookie, result, reason, info);
        }
    }

    /**
     * Each string is parsed separately into a reserve info. The list itself must not be null.
     */
    private List<JCConferenceReserveInfo> jsonToReserveInfoList(List<String> json) {
        List<JCConferenceReserveInfo> list = new ArrayList<>();
        for (String item : json) {
            list.add(JCConferenceReserveInfo.jsonStringToReserveInfo(item));
        }
        return list;
    }

    /**
     * Accepts only types 0 and 1 and rejects a role the participant already has. Both send mask 3;
     * type 0 sends value 3 and type 1 sends value 0. The return only shows that the request was
     * accepted.
     */
    @Override
    public boolean setParticipantRole(String userId, int type) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "setParticipantRole 未在会议中");
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "setParticipantRole userId null or empty");
            return false;
        }

        if (type != 0 && type != 1) {
            JCLog.error(TAG, "setParticipantRole JCConferenceParticpantType 类型不支持 ");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "setParticipantRole 该userId对应的成员不在会议中 ");
            return false;
        }
        if (participant.getType() == type) {
            JCLog.error(TAG, "setParticipantRole role相同");
            return false;
        }

        JCParam.Conf2SetRole conf2SetRole = new JCParam.Conf2SetRole();
        conf2SetRole.confId = mConferenceInfo.getConfId();
        conf2SetRole.userUri = participant.uri;
        conf2SetRole.mask = 3;
        if (type == 0) {
            conf2SetRole.value = 3;
        } else {
            conf2SetRole.value = 0;
        }
        JCResult jcResult = MtcEngine.getInstance().conf2SetRole(conf2SetRole);
        return jcResult.succ;
    }

    /**
     * Sends the caller's mask and value unchanged, without the type or same-role checks of
     * setParticipantRole.
     */
    @Override
    public boolean setParticipantRoleEx(String userId, int mask, int value) {
        if (mState != STATE_JOINED) {
            JCLog.error(TAG, "setParticipantRoleEx 未在会议中");
            return false;
        }
        if (TextUtils.isEmpty(userId)) {
            JCLog.error(TAG, "setParticipantRoleEx userId null or empty");
            return false;
        }

        JCConferenceParticipant participant = mConferenceInfo.getParticipant(userId);
        if (participant == null) {
            JCLog.error(TAG, "setParticipantRoleEx 该userId对应的成员不在会议中 ");
            return false;
        }

        JCParam.Conf2SetRole conf2SetRole = new JCParam.Conf2SetRole();
        conf2SetRole.confId = mConferenceInfo.getConfId();
        conf2SetRole.userUri = participant.uri;
        conf2SetRole.mask = mask;
        conf2SetRole.value = value;

        JCResult jcResult = MtcEngine.getInstance().conf2SetRole(conf2SetRole);
        return jcResult.succ;
    }

    /**
     * The id used to find the own participant and to sign outgoing messages. In proxy mode the
     * configuration database decides between the engine's uid and uri. Otherwise it comes from the
     * client, which destroyObj nulls.
     */
    private String currentSelfUserId() {
        if (mProxyMode) {
            return MtcConfDb.Mtc_ConfDbGetUseUid() ? MtcUe.Mtc_UeGetUid() : MtcUe.Mtc_UeGetUri();
        } else {
            return mClient.getUserId();
        }
    }

    /**
     * Called from both join notifications and repeats their conf id checks. It finishes only when
     * both flags are set. Order matters: JOINED first, so doWhenJoin pushes the camera, then
     * onConferenceJoin, then the delivery handling, then the cached messages.
     */
    private void dealConfJoinOk(JCNotify.Conf2.JoinOk notifyJoinOk) {
        if (mConferenceInfo == null) {
            JCLog.error(TAG, "dealConfJoinOk mConferenceInfo null");
            return;
        }
        if (mConferenceInfo.getConfId() != notifyJoinOk.confId) {
            JCLog.error(TAG, "onNotify CONF2_JOIN_OK _confId 错误");
            return;
        }
        // joined only after both join notifications have arrived
        if (!mConferenceInfo.jsmsJoinOk || !mConferenceInfo.msgJoinOk) {
            return;
        }

        setState(STATE_JOINED);
        notifyJoin(true, REASON_NONE);

        if (mConferenceInfo.deliveryExist) {
            dealDeliveryJoin();
        }
        if (mMessageCache.size() > 0) {
            for (JCNotify cache : mMessageCache) {
                dealConfMessageReceived(cache);
            }
            mMessageCache.clear();
        }
    }

    /**
     * The message type field is parsed as JSON. The sender is the notification's fromUserId, or
     * else the MESSAGE_SENDER key. If the field is not JSON, the message is delivered as type
     * "text" only when fromUserId is present, and dropped otherwise.
     */
    private void dealConfMessageReceived(JCNotify notify) {
        try {
            JSONObject jsonObject = new JSONObject(notify.conf2Notify.messageReceived.type);
            String messageType = jsonObject.optString(MESSAGE_TYPE);
            String messageSender = notify.conf2Notify.messageReceived.fromUserId;
            if (TextUtils.isEmpty(messageSender)) {
                messageSender = jsonObject.optString(MESSAGE_SENDER);
            }
            notifyMessageReceived(messageType, notify.conf2Notify.messageReceived.content, messageSender);
        } catch (JSONException e) {
            e.printStackTrace();
            if (!TextUtils.isEmpty(notify.conf2Notify.messageReceived.fromUserId)) {
                notifyMessageReceived("text", notify.conf2Notify.messageReceived.content, notify.conf2Notify.messageReceived.fromUserId);
            }
        }
    }

    /**
     * Adds listed candidates not yet known, then removes not-joined local entries missing from the
     * new list. For example, local candidates [A, B] and a refresh of [B, C] add C and delete A.
     * Iterating backwards keeps index-based removal from skipping entries.
     */
    private void dealConfCandidates(String memberList) {
        if (mState != STATE_JOINED) {
            return;
        }
        List<JCConferenceParticipant> participants = JCConferenceParticipant.jsonToParticipants(memberList);
        List<String> currentList = new ArrayList<>();
        List<String> addList = new ArrayList<>(); // 新增的成员
        for (JCConferenceParticipant participant : participants) {
            String userId = participant.getUserId();
            currentList.add(userId);
            if (mConferenceInfo.getParticipant(userId) == null && !participant.isJoined()) { // 成员不存在更新
                addList.add(participant.userId);
                mConferenceInfo.addOrUpdateParticipant(participant);
            }
        }
        List<String> deleteList = new ArrayList<>(); // 要删除的成员
        for (int i = mConferenceInfo.mParticipants.size() - 1; i >= 0; i--) {
            JCConferenceParticipant item = mConferenceInfo.mParticipants.get(i);
            if (!item.isJoined() && !currentList.contains(item.userId)) { // 成员生成的candidate不在刷新列表的删除
                deleteList.add(item.userId);
                mConferenceInfo.mParticipants.remove(i);
            }
        }
        notifyCandidatesChanged(addList, deleteList);
    }

    /**
     * userData changes report command type 5. A screen share change reports type 6 when sharing
     * starts or switches user, for example "u1" to "u2", and type 7 when it stops. The render id
     * and user id are stored before the callback, so listeners read the new values.
     */
    private void dealConfPropChanged(JCNotify notify) {
        String userData = notify.conf2Notify.propChange.userData;
        if (!TextUtils.equals(mConferenceInfo.userData, userData)) {
            mConferenceInfo.userData = userData;
            JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
            commandInfo.type = 5;
            notifyCommandReceivedResult(commandInfo);
        }

        String screenUserId = notify.conf2Notify.propChange.screenUserId;
        if (!TextUtils.equals(mConferenceInfo.mScreenUserId, screenUserId)) {
            JCLog.info(TAG, "dealConfPropChanged mConferenceInfo.mScreenUserId:%s, screenUserid:%s", mConferenceInfo.mScreenUserId, screenUserId);
            JCConferenceCommandInfo commandInfo = new JCConferenceCommandInfo();
            if (TextUtils.isEmpty(mConferenceInfo.mScreenUserId) && !TextUtils.isEmpty(screenUserId)) {
                commandInfo.type = 6;
            } else if (!TextUtils.isEmpty(mConferenceInfo.mScreenUserId) && TextUtils.isEmpty(screenUserId)) {
                commandInfo.type = 7;
            } else {
                commandInfo.type = 6;
            }
            mConferenceInfo.mScreenRenderId = notify.conf2Notify.propChange.screenRenderId;
            mConferenceInfo.mScreenUserId = screenUserId;
            notifyCommandReceivedResult(commandInfo);
        }
    }

    /**
     * Consumes the recorded cookie. Type 4, set by importCandidates, routes to
     * onImportCandidatesResult; any other or missing cookie goes to onInviteResult. Reason is
     * always 0.
     */
    private void dealInviteResult(boolean result, JCNotify notify) {
        if (mConferenceInfo == null) {
            JCLog.error(TAG, "dealInviteResult mConferenceInfo null");
            return;
        }
        JCConferenceCookie conferenceCookie = mConferenceInfo.handleCookie(notify.cookie, false, true);
        if (conferenceCookie != null && conferenceCookie.type == 4) {
            notifyImportCandidatesResult(notify.cookie, result, 0);
        } else {
            notifyInviteResult(notify.cookie, result, 0);
        }
    }

    /**
     * Member entries are matched against inviterUri. The matching entry fills the inviter, and
     * every other entry overwrites the invitee, so the last one wins. A JSON error still notifies
     * with whatever was filled.
     */
    private void dealInviteReceived(JCNotify notify) {
        if (notify.conf2Notify.type != 43) {
            return;
        }
        JCConferenceInfo conferenceInfo = JCConferenceInfo.jsonToConferenceInfo(notify.conf2Notify.receiveInvite.confInfo);

        JCConferenceParticipant inviter = new JCConferenceParticipant();
        JCConferenceInviteInfo invitee = new JCConferenceInviteInfo();
        try {
            JSONArray array = new JSONArray(notify.conf2Notify.receiveInvite.memberList);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String userIdentity = item.optString("userIdentity");
                String userId = MtcEngine.getInstance().userUriToUserId(userIdentity);
                if (TextUtils.equals(userIdentity, notify.conf2Notify.receiveInvite.inviterUri)) {
                    inviter.userId = userId;
                    inviter.displayName = item.optString("memberName");
                    inviter.isChairman = item.optInt("isChairman") == 1;
                } else {
                    invitee.userId = userId;
                    invitee.expandInfo = item.optString("memberExpand");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyInviteReceived(conferenceInfo, inviter, invitee);
    }

    /**
     * Copies the selected fields and converts the creator uri to a user id. A JSON error is logged
     * and listeners still receive a partly or wholly empty info.
     */
    private void dealReserveConfStart(JCNotify notify) {
        if (notify.conf2Notify.type != 44) {
            return;
        }
        JCConferenceReserveInfo reserveInfo = new JCConferenceReserveInfo();
        try {
            JSONObject confSelectInfo = new JSONObject(notify.conf2Notify.reserveConfStart.confInfo);
            reserveInfo.uuid = confSelectInfo.optString("confUuid");
            reserveInfo.confNumber = confSelectInfo.optString("confId");
            reserveInfo.password = confSelectInfo.optString("password");
            reserveInfo.title = confSelectInfo.optString("title");
            String creatorIdentity = confSelectInfo.optString("createUserIdentity");
            reserveInfo.creator = MtcEngine.getInstance().userUriToUserId(creatorIdentity);
            reserveInfo.mediaType = confSelectInfo.optInt("isConfOpenVideo");
            reserveInfo.startTime = confSelectInfo.optLong("startTime");
            reserveInfo.duration = confSelectInfo.optInt("keepDuration");
            reserveInfo.state = confSelectInfo.optInt("confStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        notifyReserveConfStart(reserveInfo);
    }

    /**
     * Codes without a mapping pass through unchanged; for example 2500 is returned as 2500, so
     * listeners can see raw engine codes.
     */
    private int translateFromMtcReason(int reason) {
        switch (reason) {
            case 2001:
                return REASON_QUIT;
            case 2002:
                return REASON_KICKED;
            case 2003:
                return REASON_OFFLINE;
            case 2005:
                return REASON_OVER;
            case 2103:
                return REASON_TIMEOUT;
            case 2104:
                return REASON_INVALID_PASSWORD;
            case 2106:
                return REASON_FULL;
            case 2505:
                return REASON_LOCK;
            case 2517:
                return REASON_CONF_NUMBER_NOT_FOUND;
            case 2520:
                return REASON_GROUP_CONF_EXIST;
            case 2522:
                return REASON_NO_CONF_IN_GROUP;
            case 2523:
                return REASON_CONF_NUMBER_EXIST;
            default:
                return reason;
        }
    }

    /**
     * Maps the public size constants to the engine's numeric sizes. Any other value becomes 0.
     */
    private int translateToMtcPictureSize(int pictureSize) {
        if (pictureSize == PICTURESIZE_MIN) {
            return 256;
        } else if (pictureSize == PICTURESIZE_SMALL) {
            return 512;
        } else if (pictureSize == PICTURESIZE_LARGE) {
            return 768;
        } else if (pictureSize == PICTURESIZE_MAX) {
            return 1024;
        } else {
            return 0;
        }
    }
}
