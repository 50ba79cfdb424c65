/*
 * Keeps the list of live calls in step with the MtcEngine call layer. It turns engine
 * notifications into JCCallItem state changes, and turns user actions (call, answer, term, hold,
 * mute, recording, video upload) into engine requests. mCallItems is the shared record of calls:
 * outside conference mode one item is marked active, and the others are put on hold when they are
 * talking. Every change reaches listeners through notifyCallItemAdd, notifyCallItemUpdate and
 * notifyCallItemRemove. These post runnables to the JCClientThreadImpl thread, so listeners run
 * after the list and item state have already changed. The constructor registers this object with
 * the client, the media device and the engine, and destroyObj removes those registrations.
 */
package com.zenrimex.cloud;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives engine call notifications, client logout events and camera updates,
 * because it implements all three listener interfaces.
 */
class JCCallImpl extends JCCall implements MtcEngine.MtcNotifyListener, JCClientCallback, JCMediaDeviceCallback {


    /**
     * These keys form the JSON hold command. sendHoldCommand writes it to the peer, and
     * dealMessage reads it back on tunnel 0 to set the held flag.
     */
    private static final String COMMANDKEY = "CommandKey";
    private static final String COMMAND_HOLD = "CommandType_Hold";
    private static final String COMMAND_HOLDKEY = "CommandType_HoldKey";
    /**
     * The same value serves as the first delay before the disconnect check and as the threshold
     * that check compares against.
     */
    private static final long NETWORK_TIMEOUT = 30 * 1000;  //断网超时 30s

    /**
     * 监听数组
     */
    private List<JCCallCallback> mCallbacks = new ArrayList<JCCallCallback>();

    /**
     * 通话列表
     */
    private List<JCCallItem> mCallItems = new ArrayList<JCCallItem>();

    //JCClient对象
    private JCClient mClient;


    //是否会议模式
    private boolean mConference;

    //JCMediaDevice对象
    private JCMediaDevice mMediaDevice;

    /**
     * 是否postDelayed了定时器
     */
    private boolean mHasPostNetStatusRunnable = false;

    /**
     * 判断是否一直断网的定时器
     */
    private Runnable mNetStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // Long.MAX_VALUE marks the case where no disconnected call is still waiting, which
            // decides below whether the check stops.
            long nextDelayTime = Long.MAX_VALUE;
            // The loop walks a copy of the list, because term can remove the item from mCallItems
            // straight away when the engine rejects the request.
            for (Iterator<JCCallItem> iterator = new ArrayList<JCCallItem>(mCallItems).iterator(); iterator.hasNext(); ) {
                JCCallItem callItem = iterator.next();
                if (callItem.getNetStatus() == NET_STATUS_DISCONNECTED) {
                    // Elapsed time since the last net status update of this call. The comparison
                    // is strict, so a call exactly 30000 ms after its update is not ended yet; it
                    // gets a remaining delay of 0 and is checked again.
                    long time = System.currentTimeMillis() - callItem.getNetStatusUpdateTime();
                    if (time > NETWORK_TIMEOUT) {
                        // The item leaves the list later, through the engine's termination
                        // notification, or at once if the engine refuses the term request.
                        term(callItem, REASON_NETWORK, "");
                    } else {
                        if (NETWORK_TIMEOUT - time < nextDelayTime) {
                            nextDelayTime = NETWORK_TIMEOUT - time;
                        }
                    }
                }
            }

            // The check is posted again while any call is still at -3 inside the timeout, with the
            // smallest remaining time as the delay; for example, calls at 5000 ms and 12000 ms
            // elapsed repost after 18000 ms.
            if (nextDelayTime != Long.MAX_VALUE) {
                // mHasPostNetStatusRunnable stays true while a repost is pending, so onNotify does
                // not schedule a second copy of this runnable.
                JCClientThreadImpl.getInstance().postDelayed(mNetStatusRunnable, nextDelayTime);
            } else {
                //没有断网中的通话，停止运行Runnable
                mHasPostNetStatusRunnable = false;
            }
        }
    };

    /**
     * The callback is mandatory, and a null one throws at once. Every JCCallImpl therefore starts
     * with at least one listener, while addCallback can register more later.
     */
    JCCallImpl(JCClient client, JCMediaDevice device, JCCallCallback callback) {
        if (callback == null) {
            throw new RuntimeException("JCCallCallback cannot be null!");
        }

        mCallbacks.add(callback);
        mClient = client;
        mMediaDevice = device;
        mConference = false;

        // These three registrations must be matched by destroyObj; otherwise the client, the
        // device and the engine keep delivering events to this object.
        mClient.addCallback(this);
        mMediaDevice.addCallback(this);
        MtcEngine.getInstance().addMtcNotifyListener(this);
    }

    @Override
    public void onNotify(JCNotify notify) {
        // Only notifications of type 2 are handled, and they carry callNotify. Inside, the branch
        // is chosen by callNotify.type.
        if (notify.type != 2) return;

        final JCNotify.Call callNotify = notify.callNotify;
        if (callNotify.type == 1) {
            // Type 1 confirms a termination started here, so the call is removed with
            // REASON_TERM_BY_SELF.
            notifyCallItemRemove(callNotify.didTerm.callId, REASON_TERM_BY_SELF, "");
        } else if (callNotify.type == 2) {    //服务器通知结束
            // The engine status code is mapped to a cloud reason, for example 1001 becomes
            // REASON_BUSY. The engine description is passed on to listeners unchanged.
            notifyCallItemRemove(callNotify.termed.callId, translateFromMtcReason(callNotify.termed.statusCode),
                    callNotify.termed.desc);
        } else if (callNotify.type == 3) {  //来电
            // A repeated incoming call from the same user replaces the old item. The old one is
            // dropped from the list without a remove notification.
            JCCallItem callItem = getCallByUserId(callNotify.incoming.userId);
            if (callItem != null) {   //同一个人重复呼叫
                JCLog.info(TAG, "同一用户呼叫进来");
                mCallItems.remove(callItem);
            }

            boolean accept;
            // A video call is refused whenever any call exists. Any other call is accepted only
            // while the count is below maxCallNum. For example, with one audio call and maxCallNum
            // 2, an incoming audio call is accepted and an incoming video call is refused.
            if (mCallItems.size() > 0 && callNotify.incoming.video) {   //被视频呼叫
                JCLog.info(TAG, "已有通话，%s视频呼叫拒绝", callNotify.incoming.userId);
                accept = false;
            } else if (mCallItems.size() < maxCallNum) {
                accept = true;
            } else {   //通话数超过一定数量
                JCLog.info(TAG, "通话超过个数限制，%s呼叫拒绝", callNotify.incoming.userId);
                accept = false;
            }

            if (!accept) {
                // A refused call is ended with the decline code (1002 from translateToMtcReason).
                // No item is created and listeners hear nothing.
                JCParam.Term term = new JCParam.Term();
                term.callId = callNotify.incoming.callId;
                term.reason = translateToMtcReason(REASON_DECLINE);
                if (MtcEngine.getInstance().term(term).succ) {
                    JCLog.info(TAG, "term %s", callNotify.incoming.userId);
                }
                return;
            }

            callItem = new JCCallItem();
            callItem.setCallId(callNotify.incoming.callId);
            callItem.setUserId(callNotify.incoming.userId);
            callItem.setDisplayName(callNotify.incoming.displayName);
            callItem.setVideo(callNotify.incoming.video);
            callItem.setRenderId(callNotify.incoming.renderId);
            callItem.setState(STATE_PENDING);
            callItem.setDirection(DIRECTION_IN);
            // Only the first call becomes active on arrival. Later incoming calls stay inactive
            // until answer makes them active.
            callItem.setActive(mCallItems.size() == 0);
            // The local upload flag starts true, and answer overwrites it with the video choice
            // made when the call is picked up.
            callItem.setUploadVideoStreamSelf(true);
            callItem.setUploadVideoStreamOther(callNotify.incoming.video);
            callItem.setServerCallId(callNotify.incoming.serverCallId);
            callItem.setExtraParam(callNotify.incoming.extraParam);

            mCallItems.add(callItem);

            notifyCallItemAdd(callItem);
        } else if (callNotify.type == 11) {
            JCCallItem callItem = getCallItem(callNotify.trying.callId);
            if (callItem != null) {
                callItem.setServerCallId(callNotify.trying.serverCallId);
                notifyCallItemUpdate(callItem);
            }
        } else if (callNotify.type == 4) {
            JCCallItem callItem = getCallItem(callNotify.talking.callId);
            if (callItem != null) {
                // The talking start time is stored in seconds, not milliseconds. In conference
                // mode, each call that reaches talking is added to the voice mix.
                callItem.setState(STATE_TALKING);
                callItem.setTalkingBeginTime(System.currentTimeMillis() / 1000);
                notifyCallItemUpdate(callItem);

                if (mConference) {
                    updateVoiceMix(callItem);
                }
            }
        } else if (callNotify.type == 5) {
            JCCallItem callItem = getCallItem(callNotify.connecting.callId);
            if (callItem != null) {
                // Incoming calls start audio here. Outgoing calls start it in notifyCallItemAdd,
                // and only when they are the sole call.
                if (callItem.getDirection() == DIRECTION_IN) {
                    mMediaDevice.startAudio();
                }
                callItem.setState(STATE_CONNECTING);
                callItem.setVideo(callNotify.connecting.video);
                notifyCallItemUpdate(callItem);

                // This runs after the state is set to CONNECTING, because startSendMediaIfNeed
                // only sends for states from CONNECTING through TALKING.
                startSendMediaIfNeed();
            }
        } else if (callNotify.type == 6) {
            JCCallItem callItem = getCallItem(callNotify.alerted.callId);
            if (callItem != null) {
                // Type 6 (alerted) puts the call back to PENDING.
                callItem.setState(STATE_PENDING);
                notifyCallItemUpdate(callItem);
            }
        } else if (callNotify.type == 7) {
            dealMessage(callNotify.message);
        } else if (callNotify.type == 8) {
            JCCallItem callItem = getCallItem(callNotify.otherVideoStatus.callId);
            if (callItem != null) {
                // The peer's upload flag comes from comparing the status with one fixed value in
                // isOtherUploadVideo.
                callItem.setUploadVideoStreamOther(isOtherUploadVideo(callNotify.otherVideoStatus.status));
                notifyCallItemUpdate(callItem);
            }
        } else if (callNotify.type == 9) {
            // A missed-call record has no call id set. It is added to the list only so that
            // notifyCallItemRemove can look it up and report it, so listeners get onCallItemRemove
            // without an earlier add. Its state stays STATE_MISSED through the final-state
            // mapping.
            JCCallItem callItem = new JCCallItem();
            callItem.setUserId(callNotify.missCall.userId);
            callItem.setState(STATE_MISSED);
            callItem.setVideo(callNotify.missCall.video);
            callItem.setDisplayName(callNotify.missCall.displayName);
            callItem.setDirection(DIRECTION_IN);
            callItem.setBeginTime(callNotify.missCall.time);
            callItem.setServerCallId(callNotify.missCall.serverCallId);

            mCallItems.add(callItem);
            notifyCallItemRemove(callItem.getCallId(), REASON_NONE, "");
        } else if (callNotify.type == 10) {
            JCCallItem callItem = getCallItem(callNotify.netStatus.callId);
            if (callItem != null) {
                // Only reports with both send and video false change the stored net status. The
                // timestamp feeds the timeout check in mNetStatusRunnable.
                if (!callNotify.netStatus.send && !callNotify.netStatus.video) {
                    callItem.setNetStatus(callNotify.netStatus.status);
                    callItem.setNetStatusUpdateTime(System.currentTimeMillis());
                    notifyCallItemUpdate(callItem);

                    // The timeout check is scheduled only on a transition to disconnected and only
                    // when none is pending. The runnable then reschedules itself.
                    if (callNotify.netStatus.status == NET_STATUS_DISCONNECTED && !mHasPostNetStatusRunnable) {
                        mHasPostNetStatusRunnable = true;
                        JCClientThreadImpl.getInstance().postDelayed(mNetStatusRunnable, NETWORK_TIMEOUT);
                    }
                }
            }
        }
    }


    @Override
    public void onLogin(boolean succ, int reason) {
    }

    @Override
    public void onLogout(int reason) {
        // The loop works on a copy, because notifyCallItemRemove removes each item from
        // mCallItems. Every call ends locally with REASON_NOT_LOGIN, and no engine term request is
        // sent.
        for (JCCallItem item : new ArrayList<JCCallItem>(mCallItems)) {
            notifyCallItemRemove(item.getCallId(), REASON_NOT_LOGIN, "");
        }
    }

    @Override
    public void onClientStateChange(int state, int prestate) {
    }

    @Override
    public void onEventHandler(int eventType, JSONObject jsonObject) {

    }

    @Override
    protected void destroyObj() {
        // Registrations are undone in the same three places the constructor made them. Methods
        // that use mClient or mMediaDevice cannot run after the fields are cleared.
        mCallbacks.clear();

        mClient.removeCallback(this);
        mMediaDevice.removeCallback(this);
        MtcEngine.getInstance().removeMtcNotifyListener(this);

        mMediaDevice = null;
        mClient = null;
    }

    @Override
    public void onAudioOutputTypeChange(boolean speak) {
    }

    @Override
    public void onCameraUpdate() {
        // A camera change can allow the active video call to start sending, so the sending
        // conditions are checked again.
        startSendMediaIfNeed();
    }

    @Override
    public boolean call(String userId, boolean video, String extraParam) {
        // The checks run in order and each failure returns false with nothing changed. The order
        // is: logged in, no video call mixed with other calls, no second call to the same user, no
        // call to self, and the count below maxCallNum.
        if (mClient.getState() != JCClient.STATE_LOGINED) {
            JCLog.error(TAG, "call 未登陆");
            return false;
        }

        if (mCallItems.size() > 0) {
            if (video) {
                JCLog.error(TAG, "call 已有通话不能再发起视频呼叫");
                return false;
            } else if (mCallItems.get(0).getVideo()) {
                JCLog.error(TAG, "call 已有视频通话不能再发起呼叫");
                return false;
            }
        }

        if (getCallByUserId(userId) != null) {
            JCLog.error(TAG, "call 已有该用户呼叫");
            return false;
        }

        if (userId.equals(mClient.getUserId())) {
            JCLog.error(TAG, "call 无法拨打自己");
            return false;
        }

        if (mCallItems.size() >= maxCallNum) {
            JCLog.error(TAG, "call 超过最大通话数");
            return false;
        }

        final JCCallItem callItem = new JCCallItem();
        callItem.setUserId(userId);
        // The display name starts as the user id.
        callItem.setDisplayName(userId); //先显示账号
        callItem.setVideo(video);
        callItem.setDirection(DIRECTION_OUT);
        callItem.setUploadVideoStreamSelf(video);
        callItem.setUploadVideoStreamOther(video);

        mCallItems.add(callItem);

        // When other calls exist, becomeActive marks this one active and tries to hold the
        // previously active call. The first call is simply marked active.
        if (mCallItems.size() > 1) {
            becomeActive(callItem);
        } else {
            callItem.setActive(true);
        }

        // Listeners are notified before the engine is asked, so they see the item even if the
        // engine call then fails.
        notifyCallItemAdd(callItem);

        JCParam.Call call = new JCParam.Call();
        call.userId = userId;
        call.video = video;
        // The caller's name sent to the peer falls back to the own user id when displayName is
        // empty.
        call.displayName = TextUtils.isEmpty(mClient.displayName) ? mClient.getUserId() : mClient.displayName;
        call.extraParam = extraParam;
        JCResult result = MtcEngine.getInstance().call(call);
        if (result.succ) {
            // On success the engine returns the call id in longValue and the render id in
            // strValue, and later notifications find the item by that call id.
            callItem.setCallId(result.longValue);
            callItem.setRenderId(result.strValue);
            JCLog.info(TAG, "call %s", userId);
        } else {
            // The method still returns true here. The item is marked STATE_ERROR and removed with
            // REASON_CALL_FUNCTION_ERROR one second later on the client thread.
            callItem.setState(STATE_ERROR);
            JCLog.error(TAG, "call 调用失败");
            JCClientThreadImpl.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyCallItemRemove(callItem.getCallId(), REASON_CALL_FUNCTION_ERROR, "");
                }
            }, 1000);
        }
        return true;
    }

    @Override
    public boolean term(JCCallItem callItem, int reason, String tip) {
        // When the engine accepts the request, removal waits for its type 1 notification. When it
        // refuses, the call is removed locally at once and false is returned.
        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "term 找不到通话对象");
            return false;
        }

        JCParam.Term term = new JCParam.Term();
        term.callId = callItem.getCallId();
        // Only busy and decline have their own engine codes, and every other reason is sent as
        // 1000. For example, REASON_NETWORK is sent as 1000.
        term.reason = translateToMtcReason(reason);
        term.desc = tip == null ? "" : tip;
        if (MtcEngine.getInstance().term(term).succ) {  //交给引擎处理
            JCLog.info(TAG, "term %s", callItem.getUserId());
        } else {    //引擎处理不了，程序主动关闭呼叫
            JCLog.info(TAG, "term %s 调用失败强行term", callItem.getUserId());
            notifyCallItemRemove(callItem.getCallId(), REASON_TERM_BY_SELF, "");
            return false;
        }
        return true;
    }

    @Override
    public boolean answer(JCCallItem callItem, boolean video) {
        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "answer %s 找不到通话对象", callItem.getUserId());
            return false;
        }

        // The own upload choice is stored before the engine request, so it stays set even if
        // answering fails.
        callItem.setUploadVideoStreamSelf(video);

        JCParam.Answer answer = new JCParam.Answer();
        answer.callId = callItem.getCallId();
        answer.video = video;
        if (MtcEngine.getInstance().answer(answer).succ) {
            // In one-to-one mode, an answered inactive call becomes active and the previous active
            // call is held. In conference mode, active flags are left unchanged.
            if (!callItem.getActive() && !mConference) {
                becomeActive(callItem);
            }

            JCLog.info(TAG, "answer %s", callItem.getUserId());
            return true;
        }

        JCLog.error(TAG, "answer %s 失败", callItem.getUserId());

        // When the engine cannot answer, the call is removed with REASON_ANSWER_FAIL.
        notifyCallItemRemove(callItem.getCallId(), REASON_ANSWER_FAIL, "");

        return false;
    }

    @Override
    public boolean mute(JCCallItem item) {
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s 找不到通话对象", item.getUserId());
            return false;
        }

        if (item.getState() != STATE_TALKING) {
            JCLog.error(TAG, "通话中才能mute");
            return false;
        }

        // Each call flips its own mute flag, so differing flags stay different. For example, with
        // A muted and B unmuted, A ends up unmuted and B muted.
        if (mConference) { //会议模式下所有通话一起切换静音
            for (JCCallItem callItem : mCallItems) {
                callItem.setMute(!callItem.getMute());
                internalMute(callItem);
                notifyCallItemUpdate(callItem);
            }
        } else { //1V1的mute正常处理
            item.setMute(!item.getMute());
            internalMute(item);
            notifyCallItemUpdate(item);
        }
        return true;
    }

    @Override
    public boolean hold(JCCallItem item) {
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "hold 找不到通话对象");
            return false;
        }

        // Four checks run in order: the call is known, the peer has not held it, it is talking,
        // and in conference it is already on hold, since conference mode only allows unhold.
        if (item.getHeld()) { //被对方hold 不允许操作
            JCLog.error(TAG, "被hold，无法操作");
            return false;
        }

        if (item.getState() != STATE_TALKING) {
            JCLog.error(TAG, "通话中才能hold");
            return false;
        }

        if (mConference && !item.getHold()) { //会议模式只能进行unhold操作
            JCLog.error(TAG, "会议中只能unhold");
            return false;
        }

        // The local flag is toggled first, because both internalMute and sendHoldCommand read
        // getHold to build their requests.
        item.setHold(!item.getHold());
        internalMute(item);
        sendHoldCommand(item);
        notifyCallItemUpdate(item);

        JCLog.info(TAG, "hold %s %b", item.getUserId(), item.getHold());

        return true;
    }

    @Override
    public boolean enableUploadVideoStream(JCCallItem item) {
        // The item is not checked against mCallItems here; only the video flag is checked. The
        // local flag is toggled only after the engine accepts the type 4 request.
        if (!item.getVideo()) {
            JCLog.error(TAG, "enableUploadVideoStream 语音通话无法操作");
            return false;
        }

        JCParam.CallMedia callMedia = new JCParam.CallMedia();
        callMedia.type = 4;
        callMedia.callId = item.getCallId();
        callMedia.enable = !item.getUploadVideoStreamSelf();    //反过来
        if (MtcEngine.getInstance().callMedia(callMedia).succ) {
            item.setUploadVideoStreamSelf(!item.getUploadVideoStreamSelf());
            JCLog.info(TAG, "enableUploadVideoStream");
            notifyCallItemUpdate(item);
            return true;
        } else {
            JCLog.error(TAG, "enableUploadVideoStream 失败");
            return false;
        }
    }

    @Override
    public boolean audioRecord(JCCallItem item, boolean enable, String filePath) {
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "mute %s 找不到通话对象", item.getUserId());
            return false;
        }

        // Only one call records audio at a time. Starting a recording first stops every other
        // call's recording through the stop branch of this same method.
        if (enable) {   //开启录音
            if (item.getAudioRecord()) {    //已经在录这个人的音
                JCLog.error(TAG, "与 %s 正在录音中", item.getUserId());
                return false;
            }
            //其他录音的通话停止录音
            for (JCCallItem callItem : mCallItems) {
                if (callItem.getAudioRecord()) {
                    audioRecord(callItem, false, "");
                }
            }
        } else {    //停止录音
            if (!item.getAudioRecord()) {
                JCLog.error(TAG, "与 %s 未在录音 ", item.getUserId());
                return false;
            }
        }

        JCParam.CallMedia callMedia = new JCParam.CallMedia();
        callMedia.type = 5;
        callMedia.callId = item.getCallId();
        callMedia.enable = enable;
        callMedia.optionalValue = filePath;

        if (MtcEngine.getInstance().callMedia(callMedia).succ) {
            JCLog.info(TAG, "audioRecord");
            item.setAudioRecord(enable);
            // The stored path is cleared when recording stops.
            item.setAudioRecordFilePath(!enable ? "" : filePath);
            notifyCallItemUpdate(item);
            return true;
        }

        JCLog.error(TAG, "audioRecord 失败");
        return false;
    }

    @Override
    public boolean videoRecord(JCCallItem item, boolean enable, boolean remote, int width, int height, String filePath) {
        if (!mCallItems.contains(item)) {
            JCLog.error(TAG, "与 %s 视频录制找不到通话对象", item.getUserId());
            return false;
        }

        // Remote and local video recording are tracked separately, and at most one call records
        // each kind. Starting one kind stops that same kind on other calls.
        if (enable) {   //开启录制
            if (remote && item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "正在录制 %s 的视频", item.getUserId());
                return false;
            } else if (!remote && item.getLocalVideoRecord()) {
                JCLog.error(TAG, "正在录制本端视频");
                return false;
            }

            //如果有录制的全部关闭
            for (JCCallItem callItem : mCallItems) {
                if ((remote && callItem.getRemoteVideoRecord()) || (!remote && callItem.getLocalVideoRecord())) {
                    // The stop request passes zero size and an empty path, since those values are
                    // only used when recording starts.
                    videoRecord(callItem, false, remote, 0, 0, "");
                }
            }
        } else { //关闭录制
            if (remote && !item.getRemoteVideoRecord()) {
                JCLog.error(TAG, "与 %s 未在录制视频，关闭视频录制失败 ", item.getUserId());
                return false;
            } else if (!remote && !item.getLocalVideoRecord()) {
                JCLog.error(TAG, "本端视频未在录制，关闭视频录制失败 ");
                return false;
            }
        }

        JCParam.CallMedia callMedia = new JCParam.CallMedia();
        callMedia.callId = item.getCallId();
        callMedia.type = 6;
        callMedia.remote = remote;
        callMedia.enable = enable;
        callMedia.optionalValue = filePath;
        callMedia.videoRecordWidth = width;
        callMedia.videoRecordHeight = height;

        if (MtcEngine.getInstance().callMedia(callMedia).succ) {
            JCLog.info(TAG, "videoRecord");
            // Only the flag and path of the kind chosen by remote change, and the other kind's
            // recording is untouched.
            if (remote) {
                item.setRemoteVideoRecord(enable);
                item.setRemoteVideoRecordFilePath(enable ? filePath : "");
            } else {
                item.setLocalVideoRecord(enable);
                item.setLocalVideoRecordFilePath(enable ? filePath : "");
            }
            notifyCallItemUpdate(item);
            return true;
        }

        return false;
    }

    @Override
    public boolean becomeActive(JCCallItem callItem) {
        if (mConference) {  //会议模式不能切换
            JCLog.info(TAG, "switchActive 会议模式无法切换");
            return false;
        }

        if (callItem.getActive()) {  //已经是激活态了
            JCLog.info(TAG, "switchActive 已经为激活状态");
            return true;
        }

        // The old active call is marked inactive and held if it is not already. hold only acts on
        // a talking call, so a pending call just loses its active flag.
        JCCallItem active = getActiveCallItem();
        if (active != null) {
            active.setActive(false);
            if (!active.getHold()) {
                hold(active);
            }
            notifyCallItemUpdate(active);
        }

        callItem.setActive(true);
        // A new active call that was on hold is taken off hold. This again only works when it is
        // talking.
        if (callItem.getHold()) {
            hold(callItem);
        }
        notifyCallItemUpdate(callItem);

        return true;
    }

    @Override
    public void setConference(boolean conf) {
        // The flag is set before the loop. hold still allows the unhold below, because conference
        // mode only permits unhold and these items are on hold.
        mConference = conf; //会议模式

        for (JCCallItem callItem : mCallItems) {
            if (mConference) {
                //处于hold状态的通话会被取消
                if (callItem.getHold()) {
                    hold(callItem);
                }
                // Entering conference clears every mute flag. Leaving it keeps the flags.
                callItem.setMute(false);
            }

            // The voice mix follows mConference in both directions, and internalMute re-sends each
            // call's mute and hold state to the engine.
            updateVoiceMix(callItem);
            internalMute(callItem);
        }

        //刷新所有界面
        if (mCallItems.size() > 0) {
            // A null item tells listeners to refresh every call.
            notifyCallItemUpdate(null);
        }
    }

    @Override
    public boolean getConference() {
        return mConference; //返回是否会议模式
    }

    @Override
    public List<JCCallItem> getCallItems() {
        // The live list itself is returned, so callers see later changes.
        return mCallItems;
    }

    @Override
    public boolean sendMessage(JCCallItem callItem, String type, String content) {
        if (!mCallItems.contains(callItem)) {
            JCLog.error(TAG, "sendMessage 失败：无此通话");
        }

        JCParam.CallMessage callMessage = new JCParam.CallMessage();
        callMessage.callId = callItem.getCallId();
        callMessage.messageType = type;
        callMessage.content = content;

        // The result is the engine's succ flag for a callStreamData request. Hold commands use
        // callMessage instead.
        return MtcEngine.getInstance().callStreamData(callMessage).succ;
    }

    @Override
    public String getStatistics() {
        // Statistics cover only the active call. Without an active call the result is an empty
        // string.
        JCCallItem callItem = getActiveCallItem();
        if (callItem != null) {
            JCParam.CallStatistics callStatistics = new JCParam.CallStatistics();
            callStatistics.callId = callItem.getCallId();
            return MtcEngine.getInstance().callStatistics(callStatistics).strValue;
        }

        return "";
    }

    @Override
    protected void addCallback(JCCallCallback callCallback) {
        mCallbacks.add(callCallback);
    }

    @Override
    protected void removeCallback(JCCallCallback callCallback) {
        mCallbacks.remove(callCallback);
    }

    //通过userId查找callItem
    private JCCallItem getCallByUserId(String userId) {
        // Returns the first call whose user id equals the given one, or null when none matches.
        for (JCCallItem item : mCallItems) {
            if (item.getUserId().equals(userId)) {
                return item;
            }
        }
        return null;
    }

    //通过callId查找callItem
    private JCCallItem getCallItem(long callId) {
        // Returns the first call with this call id. On no match it logs an error and returns null,
        // which callers treat as "ignore".
        for (JCCallItem item : mCallItems) {
            if (item.getCallId() == callId) {
                return item;
            }
        }

        JCLog.error(TAG, "未找到通话对象");
        return null;
    }

    //自动挑选处于激活态的通话
    private void autoChooseActive() {
        // Only the first remaining call is made active, because the loop breaks after one pass.
        // With an empty list nothing happens.
        for (JCCallItem item : mCallItems) {
            item.setActive(true);
            // hold posts its own update when it succeeds. The else branch posts the update only
            // for calls that were not on hold.
            if (item.getHold()) {   //如果是hold状态的话，取消hold，内部已处理界面通知
                hold(item);
            } else {
                notifyCallItemUpdate(item);
            }
            break;
        }
    }

    void internalMute(JCCallItem item) {
        JCParam.CallMedia callMedia = new JCParam.CallMedia();
        callMedia.callId = item.getCallId();

        callMedia.type = 1;
        // Two requests reuse one CallMedia object. Type 1 is enabled by held, hold or mute, and
        // type 2 only by held or hold. For example, mute alone sends type 1 true and type 2 false.
        // The engine results are ignored.
        callMedia.enable = item.getHeld() || item.getHold() || item.getMute();     //被hold状态，主动hold状态，mute状态

        MtcEngine.getInstance().callMedia(callMedia);

        callMedia.type = 2;
        callMedia.enable = item.getHeld() || item.getHold(); //被hold状态，主动hold状态
        MtcEngine.getInstance().callMedia(callMedia);
    }

    //发送hold状态命令
    void sendHoldCommand(JCCallItem item) {
        try {
            // The peer receives a JSON object with CommandKey set to the hold command and the
            // boolean hold state. Its dealMessage reads this on tunnel 0. A failed send is only
            // logged.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(COMMANDKEY, COMMAND_HOLD);
            jsonObject.put(COMMAND_HOLDKEY, item.getHold());

            JCParam.CallMessage callMessage = new JCParam.CallMessage();
            callMessage.callId = item.getCallId();
            callMessage.content = jsonObject.toString();

            JCResult result = MtcEngine.getInstance().callMessage(callMessage);
            if (result.succ) {
                JCLog.info(TAG, "发送hold命令");
            } else {
                JCLog.error(TAG, "发送hold命令失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //获取Active通话
    private JCCallItem getActiveCallItem() {
        // Returns the first call marked active, or logs an error and returns null.
        for (JCCallItem callItem : mCallItems) {
            if (callItem.getActive()) {
                return callItem;
            }
        }

        JCLog.error(TAG, "未找到活跃通话对象");
        return null;
    }

    //更新对端混音
    private boolean updateVoiceMix(JCCallItem item) {
        // A type 3 request enables the mix when mConference is true and disables it otherwise. The
        // result is only logged and returned.
        JCParam.CallMedia cm = new JCParam.CallMedia();
        cm.type = 3;
        cm.callId = item.getCallId();
        cm.enable = mConference;
        if (MtcEngine.getInstance().callMedia(cm).succ) {
            JCLog.info(TAG, "%s 混音", item.getUserId());
            return true;
        } else {
            JCLog.info(TAG, "%s 混音失败", item.getUserId());
            return false;
        }
    }

    // 处理对方发过来的消息   主要为状态变化
    private void dealMessage(JCNotify.Call.Message message) {
        JCCallItem callItem = getCallItem(message.callId);
        if (callItem != null) {
            try {
                // Tunnel 0 carries JSON commands, and only the hold command is acted on; other
                // tunnels go to listeners as messages. optBoolean treats a missing value as false,
                // and content that is not JSON throws, which is caught and printed.
                if (message.tunnel == 0) {
                    //收到hold命令
                    JSONObject jsonObject = new JSONObject(message.content);
                    String commandKey = jsonObject.optString(COMMANDKEY);
                    if (TextUtils.equals(commandKey, COMMAND_HOLD)) {
                        JCLog.info(TAG, "处理hold命令");
                        callItem.setHeld(jsonObject.optBoolean(COMMAND_HOLDKEY));
                        internalMute(callItem);
                        notifyCallItemUpdate(callItem);
                    }
                } else {
                    notifyCallMessageReceived(callItem, message.type, message.content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //通知Item添加
    private void notifyCallItemAdd(final JCCallItem callItem) {
        // pickChangeParam runs here on the calling thread and its result is discarded.
        callItem.pickChangeParam();

        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemAdd, userId:%s", callItem.getUserId());

                for (JCCallCallback callCallback : mCallbacks) {
                    callCallback.onCallItemAdd(callItem);
                }

                // The size check runs when the runnable executes, so audio starts only if this
                // outgoing call is still the only call then.
                if (mCallItems.size() == 1 && callItem.getDirection() == DIRECTION_OUT) {  //呼出的
                    mMediaDevice.startAudio();
                }
            }
        });
    }

    //呼叫结束
    private void notifyCallItemRemove(long callId, final int reason, final String description) {
        // Removal happens synchronously and the posted runnable only notifies. An unknown call id
        // does nothing. When the removed call was active, another one takes over.
        final JCCallItem callItem = getCallItem(callId);
        if (callItem != null) {
            mCallItems.remove(callItem);
            if (callItem.getActive()) {
                autoChooseActive();
            }

            int state = callItem.getState();
            // The final state is derived from the state ordering. An incoming call at or before
            // pending becomes missed. Error and missed stay as they are. Connecting or later
            // becomes OK. Anything else becomes cancel when ended here and canceled otherwise. For
            // example, an outgoing pending call declined by the peer becomes STATE_CANCELED.
            if (state <= STATE_PENDING && callItem.getDirection() == DIRECTION_IN) {
                callItem.setState(STATE_MISSED);
            } else if (state == STATE_ERROR || state == STATE_MISSED) {    //有停止态
            } else if (state >= STATE_CONNECTING) {
                callItem.setState(STATE_OK);
            } else {
                if (reason == REASON_TERM_BY_SELF) {
                    callItem.setState(STATE_CANCEL);  //终止
                } else {
                    callItem.setState(STATE_CANCELED);
                }
            }
            callItem.setReason(reason);

            JCClientThreadImpl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    JCLog.info(TAG, "通话结束 %s 原因:%d", callItem.getUserId(), reason);

                    for (JCCallCallback callCallback : mCallbacks) {
                        callCallback.onCallItemRemove(callItem, reason, description);
                    }

                    // Audio is closed only when no call remains at the time the runnable runs, and
                    // the engine's hasCalls is then cleared.
                    if (mCallItems.size() == 0) {
                        //关闭音频设备
                        mMediaDevice.stopAudio();
                        mMediaDevice.enableSpeaker(false);

                        MtcEngine.getInstance().hasCalls = false;
                    }
                }
            });
        }
    }

    //呼叫更新，callItem为null时刷新所有
    private void notifyCallItemUpdate(final JCCallItem callItem) {
        // With a null item, listeners get null for both the item and the change parameter.
        // pickChangeParam runs on the client thread when the runnable executes.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallItemUpdate, userId:%s", callItem != null ? callItem.getUserId() : "");
                JCCallItem.ChangeParam param = callItem != null ? callItem.pickChangeParam() : null;
                for (JCCallCallback callCallback : mCallbacks) {
                    callCallback.onCallItemUpdate(callItem, param);
                }
            }
        });
    }

    //收到其他人发过来的消息
    private void notifyCallMessageReceived(final JCCallItem callItem, final String type, final String content) {
        // Messages from tunnels other than 0 reach every listener together with the call they
        // arrived on.
        JCClientThreadImpl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                JCLog.info(TAG, "notifyCallMessageReceived, from:%s, type:%s, content:%s", callItem.getUserId(),
                        type, content);
                for (JCCallCallback callCallback : mCallbacks) {
                    callCallback.onMessageReceive(type, content, callItem);
                }
            }
        });
    }

    //满足条件时开始发送本端视频
    private void startSendMediaIfNeed() {
        JCCallItem callItem = getActiveCallItem();
        // Sending starts only for the active call when it is a video call, the camera is open, own
        // upload is on and the state lies between CONNECTING and TALKING. The camera id from the
        // media device is passed with a type 0 request.
        if (callItem != null && callItem.getVideo() && mMediaDevice.isCameraOpen()
                && callItem.getUploadVideoStreamSelf()
                && (callItem.getState() >= STATE_CONNECTING && callItem.getState() <= STATE_TALKING)) {
            JCParam.CallMedia callMedia = new JCParam.CallMedia();
            callMedia.type = 0;
            callMedia.callId = callItem.getCallId();
            callMedia.enable = true;
            callMedia.optionalValue = mMediaDevice.getCamera();
            MtcEngine.getInstance().callMedia(callMedia);
        }
    }

    //获取对方是否上传视频流
    private boolean isOtherUploadVideo(int status) {
        // True only for one fixed status value; any other status counts as not uploading.
        return status == 1852992876;
    }

    //引擎提供的错误码转cloud的错误码
    private int translateFromMtcReason(int reason) {
        // Codes without a case map to REASON_OTHER. For example, 1101 becomes REASON_USER_OFFLINE,
        // and an unlisted code such as 1200 becomes REASON_OTHER.
        switch (reason) {
            case 1000: {
                return REASON_NONE;
            }
            case 1001: {
                return REASON_BUSY;
            }
            case 1002: {
                return REASON_DECLINE;
            }

            case 1100: {
                return REASON_TIMEOUT;
            }

            case 1101: {
                return REASON_USER_OFFLINE;
            }
            case 1102: {
                return REASON_NOT_FOUND;
            }
        }
        return REASON_OTHER;
    }

    private int translateToMtcReason(int reason) {
        // The mapping does not round-trip. REASON_TIMEOUT is sent as 1000, and
        // translateFromMtcReason reads 1000 back as REASON_NONE.
        switch (reason) {
            case REASON_BUSY: {
                return 1001;
            }
            case REASON_DECLINE: {
                return 1002;
            }
        }
        return 1000;
    }
}
