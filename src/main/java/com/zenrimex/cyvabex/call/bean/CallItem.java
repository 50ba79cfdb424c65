/*
 * Tracks the state of one call, including its engine call id, peer identity, camera and
 * video-receive flags, recording state and network status, and turns engine callbacks into side
 * effects and listener events. Engine events arrive through setCallState, onNetStatusChanged,
 * handleCallCommand, onVideoReceiveChanged and the two dispatch methods, and each change is pushed
 * to the registered CallListenerAdapter instances. Peer stream messages go first through
 * handleCustomMessage. They then go live to DataListener instances or, while none are registered,
 * into per-type queues that flushBuffer replays later. refreshState derives a call phase from the
 * flags and arms or cancels a 30-second termination timer. Instances come from fromIncomingInfo or
 * fromDialing and can cross a Parcel, whose read order must mirror writeToParcel.
 */
package com.zenrimex.cyvabex.call.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.google.common.collect.Lists;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.analytics.CallRecordTracker;
import com.zenrimex.cyvabex.analytics.CallTracker;
import com.zenrimex.cyvabex.bean.CallIncomingInfo;
import com.zenrimex.cyvabex.call.CallActivity;
import com.zenrimex.cyvabex.call.game.avatar.GameFactory;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.call.game.session.GameSession;
import com.zenrimex.cyvabex.call.notification.CallNotificationService;
import com.zenrimex.cyvabex.call.sync.CallSyncMessages;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.contact2.BuddyRelationSync;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.doodle.DoodleCache;
import com.zenrimex.cyvabex.doodle.DoodleFiles;
import com.zenrimex.cyvabex.doodle.DoodleRecorder;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.holder.CountHolder;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.AndroidMediaButtonManager;
import com.zenrimex.cyvabex.manager.AudioSessionManager;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.SessionStartEndManager;
import com.zenrimex.cyvabex.model.CallNetworkMonitor;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.notification.IncomingNotificationService;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.realm.ContactHelper;
import com.zenrimex.cyvabex.realm.RealmHelper;
import com.zenrimex.cyvabex.session.SessionInfo;
import com.zenrimex.cyvabex.settings.SettingsCallActivity;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.doodle.DoodleColors;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCall;
import com.cyvabex.cloud.lemon.MtcCallExt;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.FileUtil;
import com.cyvabex.ui.MtcDelegate;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives CallLauncher and MtcDelegate callbacks only while registered, which setCallState does
 * on entering state 1 or 7 and undoes on entering states 10 to 12.
 */
public class CallItem extends SessionInfo implements CallLauncher.CallStateCallback, MtcDelegate.StateListener {

    /**
     * Starts at the invalid id, and attachCamera, detachCamera and updateVideoSend do nothing
     * until setCallId replaces it. Every dispatch method drops events whose id differs from this
     * one.
     */
    private int callId = UserIdUtils.getInvalidId();
    /**
     * Filled from the engine on entering state 3, or right after setCallId in fromIncomingInfo.
     */
    private String serverCallId;
    private String userId;
    private String peerUri;
    private String displayName;
    private boolean incoming;
    private boolean videoCall;
    private boolean recordingEnabled;
    private boolean mute;
    private int reason;
    /**
     * Peer network level from onNetStatusChanged. A value of -3 or lower gives phase 5 and arms
     * the timeout, -2 gives phase 6, and onCallInactive resets it to 0.
     */
    private int netStatus;
    /**
     * Integer call state read through the static helpers below: 1 dialing, 2 to 5 connecting, 6
     * ringing, 6 and 7 incoming, 8 and 9 in call, below 10 active. setCallState runs its teardown
     * branch for 10 to 12.
     */
    private int callState = 0;
    private boolean cameraOn = false;
    private boolean nightVisionOn;
    /**
     * Bit set built by handleCustomMessage: bit 1 doodle, bit 2 game, bit 4 image share. For
     * example, doodle plus image share gives 5.
     */
    private int interactionStatus;
    private String phone;
    /**
     * -1 means no status has arrived yet. isVideoReceiving treats both -1 and 1668245094 as not
     * receiving.
     */
    private int videoReceiveStatus = -1;
    private boolean fullScreen;
    /**
     * Copy-on-write lists let a listener add or remove itself from inside a callback without
     * breaking the iteration in progress.
     */
    private List<CallListenerAdapter> listeners = new CopyOnWriteArrayList<>();
    private List<DataListener> dataListeners = new CopyOnWriteArrayList<>();
    private boolean mainBtnInteractTurnOn = false;
    private CallRecordingState recordingState = CallRecordingState.CallRecordingStateStopped;
    private boolean recordingVideo;
    private String mediaPath;
    private boolean peerRecording;
    private boolean peerRecordingVideo;
    /**
     * elapsedRealtime at which local recording began. It is used to report the duration and set
     * back to 0 after a stop.
     */
    private long recordingStartTime;
    /**
     * -1 until a camera has opened once. After that it holds the facing that setCameraOn passes
     * back to the camera manager so a reopened camera keeps the same side.
     */
    private int lastCamera = -1;
    private String endingMsg;
    private boolean poorConnectionShown;
    /**
     * Set by the "Call Interrupt" command and cleared, together with callPaused, by "Call Resume".
     */
    private boolean pausedByCs;
    private boolean callPaused = false;
    private boolean netUnavailable = false;
    /**
     * elapsedRealtime on entering state 8. Entering state 9 reports the time elapsed since then.
     */
    private long connectingTimestamp;
    private long callTime;
    private String termedFrom;
    /**
     * Counts how many times refreshState entered phase 5 or 6 with poorConnectionShown still
     * false. reset sets it back to 0.
     */
    private int poorConnectionShowCount;
    private boolean showingNotification;
    private boolean stranger;
    private List<TouchSticker> stickers = Lists.newArrayList();
    /**
     * Attached while above 0. Each attachToView must be paired with a detachFromView.
     */
    private int attachToViewCount = 0;
    private int doodleColor;
    private Bitmap snapshot;
    /**
     * Holds "JtCamera@" while the local camera is open and null otherwise. attachCamera and the
     * camera recorder use it.
     */
    private String localRenderId;
    /**
     * Set from the engine's call name in setCallId. tryMarkPeerJoined compares render ids against
     * it.
     */
    private String remoteRenderId;
    private boolean localViewInSmallVideo;
    private String scenario;
    private boolean nightVisionSupported;
    /**
     * Set when switchToVoice runs before the call reaches states 8 or 9. The switch is carried out
     * on entering state 9.
     */
    private boolean pendingVoiceSwitch;
    /**
     * Samples from entering state 9 until teardown. isLongConnected reads its average and worst
     * quality.
     */
    private CallNetworkMonitor networkMonitor = new CallNetworkMonitor();
    /**
     * While false, setVideoReceiveStatus only accepts 1852992876 and 1668245094. tryMarkPeerJoined
     * sets it, and receiving 1668245094 clears it.
     */
    private boolean peerJoined;
    /**
     * Stays null unless the camera was on when video recording started. stopVideoRecord saves a
     * camera file only when it is set.
     */
    private String cameraFilePath;

    /**
     * Each queue is created on the first buffered message of its type and stays null until then.
     * getPendingData and flushBufferTo accept null.
     */
    private CallEventQueue doodleBuffer;
    private CallEventQueue gameBuffer;
    private CallEventQueue imageBuffer;
    /**
     * Holds only the latest removal received while no DataListener was registered. It is replayed
     * and cleared with the image queue.
     */
    private CallNotice pendingEvent;

    /**
     * Non-null exactly while a termination is posted, so scheduleTimeout never posts a second one.
     */
    private Runnable timeoutTask;
    private Runnable incomingNotifyTask;

    /**
     * True for every state below 10 except 6. setCallState uses it to acquire or release the
     * session manager.
     */
    public static boolean isActiveNotRinging(int state) {
        return isActive(state) && !isRinging(state);
    }

    private CallItem(Context context, boolean isIncoming) {
        this.incoming = isIncoming;
        // 生成涂鸦画笔颜色
        int colorGroup = new Random().nextInt(2);
        // Picks group 0 or 1 and entry 0 to 8, so DoodleColors.COLORS needs at least two rows of
        // nine. For example, group 0 with entry 1 becomes group 1, entry 1.
        int colorItem = new Random().nextInt(9);
        // the first two colors of group 0 are not used
        if (colorGroup == 0 && colorItem < 2) {
            colorGroup = 1;
        }
        doodleColor = ContextCompat.getColor(context, DoodleColors.COLORS[colorGroup][colorItem]);
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. serverCallId, peerUri,
     * callTime, recordingState, recordingVideo, snapshot, stickers, the queues and the pending
     * tasks are not read back and keep their initial values.
     */
    protected CallItem(Parcel in) {
        super(in);
        callId = in.readInt();
        userId = in.readString();
        displayName = in.readString();
        incoming = in.readByte() != 0;
        videoCall = in.readByte() != 0;
        recordingEnabled = in.readByte() != 0;
        mute = in.readByte() != 0;
        reason = in.readInt();
        netStatus = in.readInt();
        callState = in.readInt();
        cameraOn = in.readByte() != 0;
        nightVisionOn = in.readByte() != 0;
        interactionStatus = in.readInt();
        phone = in.readString();
        videoReceiveStatus = in.readInt();
        fullScreen = in.readByte() != 0;
        mainBtnInteractTurnOn = in.readByte() != 0;
        peerRecording = in.readByte() != 0;
        mediaPath = in.readString();
        lastCamera = in.readInt();
        endingMsg = in.readString();
        poorConnectionShown = in.readByte() != 0;
        pausedByCs = in.readByte() != 0;
        callPaused = in.readByte() != 0;
        netUnavailable = in.readByte() != 0;
        connectingTimestamp = in.readLong();
        termedFrom = in.readString();
        poorConnectionShowCount = in.readInt();
        showingNotification = in.readByte() != 0;
        stranger = in.readByte() != 0;
        attachToViewCount = in.readInt();
        doodleColor = in.readInt();
        localRenderId = in.readString();
        remoteRenderId = in.readString();
        localViewInSmallVideo = in.readByte() != 0;
        scenario = in.readString();
        nightVisionSupported = in.readByte() != 0;
        pendingVoiceSwitch = in.readByte() != 0;
        peerJoined = in.readByte() != 0;
    }

    /**
     * Before state 9 the call is terminated, with reason 1001 from states 6 or 7 and 1000
     * otherwise. From state 9 on, audio is released and "Call Interrupt" is sent as call info, the
     * same string handleCallCommand reacts to. For example, state 3 gives reason 1000 and state 6
     * gives 1001.
     */
    @Override
    public void onCallActive() {
        if (callState < 9) {
            if (CallItem.isIncomingState(callState)) {
                CallManager.getInstance().terminateCall(this, 1001, "auto");
            } else {
                CallManager.getInstance().terminateCall(this, 1000, "auto");
            }
        } else {
            AndroidAudioManager.getInstance(App.getInstance()).release(getId());
            AudioSessionManager.getInstance().stopAudio(getId());
            MtcCall.Mtc_CallInfo(callId, "Call Interrupt");
            refreshState(netUnavailable);
        }
    }

    /**
     * Audio routing restarts one second later, through startAudioRouting. The netStatus check runs
     * before netStatus is reset to 0, so a peer that was lost keeps its 30-second timer while
     * refreshState then sees a normal peer status.
     */
    @Override
    public void onCallInactive() {
        MtcDelegate.handler.postDelayed(this::startAudioRouting, 1000);
        MtcCall.Mtc_CallInfo(callId, "Call Resume");
        if (netStatus <= -3) {
            scheduleTimeout();
        }
        netStatus = 0;
        refreshState(netUnavailable);
    }

    private void startAudioRouting() {
        // The delayed run is skipped if the call reached state 10 or above during the one-second
        // wait.
        if (callState <= 9) {
            AudioSessionManager.getInstance().startAudio(getId());
            AndroidAudioManager.getInstance(App.getInstance()).startRouting(getId(), true);
        }
    }

    @Override
    public void onStateChanged(int oldState, int newState) {

    }

    /**
     * On a metered network, listeners get onNetUnavailableChanged(true) only when recording is
     * enabled and the video-call prompt setting is on. On an unmetered network they always get
     * false. Nothing is sent while the network is unavailable.
     */
    @Override
    public void onNetChanged(int oldState, int newState) {
        refreshState(newState == -2);

        if (netUnavailable) {
            return;
        }

        if (MtcDelegate.isNetworkMetered(App.getInstance())) {
            if (isRecordingEnabled() && SettingsCallActivity.isVideoCallPromptEnabled(App.getInstance())) {
                for (CallListenerAdapter listener : listeners) {
                    listener.onNetUnavailableChanged(true);
                }
            }
        } else {
            for (CallListenerAdapter listener : listeners) {
                listener.onNetUnavailableChanged(false);
            }
        }
    }

    /**
     * True only in state 6, unlike the static isActive(int), which accepts every state below 10.
     */
    @Override
    public boolean isActive() {
        return callState == 6;
    }

    public void addListener(CallListenerAdapter listener) {
        // A duplicate add is ignored, so each listener gets each event once. The same rule holds
        // in addDataListener.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(CallListenerAdapter listener) {
        listeners.remove(listener);
    }

    public void addDataListener(DataListener listener) {
        if (dataListeners.contains(listener)) {
            return;
        }
        dataListeners.add(listener);
    }

    public void removeDataListener(DataListener listener) {
        dataListeners.remove(listener);
    }

    public void dispatchData(int id, String key, String value) {
        if (id != callId) {
            return;
        }
        // handleCustomMessage runs before either path, so its side effects happen even when the
        // message is only buffered. Type 0 matches no case in dispatchToBuffer and is dropped.
        // Messages delivered live are sent with sync set to false.
        int type = handleCustomMessage(key, value);
        if (dataListeners.isEmpty()) {
            dispatchToBuffer(type, id, key, value);
        } else {
            for (DataListener listener : dataListeners) {
                listener.onDataReceived(id, key, value, false);
            }
        }
    }

    public void dispatchDataRemoved(int id, String key, String value) {
        if (id != callId) {
            return;
        }
        // Removals skip handleCustomMessage. With no listener they go to type 16, which keeps only
        // the most recent one in pendingEvent.
        if (dataListeners.isEmpty()) {
            dispatchToBuffer(16, id, key, value);
        } else {
            for (DataListener listener : dataListeners) {
                listener.onDataRemoved(id, key, value, false);
            }
        }
    }

    public void onNetStatusChanged(int callId, boolean isCc, boolean isSelf, int status) {
        // Only the peer's status is stored. For the local side, a status above -3 just cancels the
        // timer.
        if (isCc || this.callId != callId) {
            return;
        }
        if (isSelf) {
            if (status > -3) {
                cancelTimeout();
            }
            return;
        }
        // Acts only on a change. Rising above -3 cancels the timer, and rising above -2 clears
        // poorConnectionShown so the next poor phase is counted and reported again. For example,
        // going from -3 to -1 does both.
        if (this.netStatus != status) {
            this.netStatus = status;
            refreshState(netUnavailable);
            if (this.netStatus > -3) {
                cancelTimeout();
            }
            if (this.netStatus > -2) {
                poorConnectionShown = false;
            }
        }
    }

    public void handleCallCommand(int callId, String command) {
        if (this.callId != callId) {
            return;
        }
        switch (command) {
            case "Call Interrupt":
                pausedByCs = true;
                refreshState(netUnavailable);
                ToneController.getInstance().stopTone();
                break;
            case "Call Pause":
                callPaused = true;
                refreshState(netUnavailable);
                ToneController.getInstance().stopTone();
                break;
            case "Call Resume":
                // A resume with neither flag set is ignored and does not trigger a refresh.
                if (!pausedByCs && !callPaused) {
                    break;
                }
                pausedByCs = false;
                callPaused = false;
                refreshState(netUnavailable);
                break;
            default:
                break;
        }
    }

    public void onVideoReceiveChanged(int callId, int videoStatus) {
        if (callId != this.callId) {
            return;
        }
        // Before the peer has joined, any other status is replaced by 1668245094, so it passes the
        // same gate in setVideoReceiveStatus.
        if (peerJoined || videoStatus == 1852992876 || videoStatus == 1668245094) {
            setVideoReceiveStatus(videoStatus);
        } else {
            setVideoReceiveStatus(1668245094);
        }
    }

    private void updateNetUnavailable(boolean networkAvailable) {
        boolean netUnavailableBefore = netUnavailable;
        // Unavailable only when the net type is -2 and either the flag passed in is true or
        // checkNet fails. Callers that pass the current netUnavailable keep it set for as long as
        // the net type stays -2.
        netUnavailable = MtcDelegate.getNetType() == -2
                && (networkAvailable || !MtcDelegate.checkNet(App.getInstance()));
        // The tone stops only on the transition into unavailable, not on every refresh.
        if (netUnavailable && !netUnavailableBefore) {
            ToneController.getInstance().stopTone();
        }
    }

    private void refreshState(boolean networkAvailable) {
        updateNetUnavailable(networkAvailable);
        int callPhase = getCallPhase();
        // Recording is never allowed without recordingEnabled, and is also disallowed in phases 0,
        // 3, 4 and 6.
        boolean recordingAllowed = recordingEnabled && callPhase != 0 && callPhase != 6 &&
                callPhase != 4 && callPhase != 3;
        for (CallListenerAdapter listener : listeners) {
            listener.onRecordingAllowed(recordingAllowed);
        }
        // Entering phase 5 or 6 with poorConnectionShown false counts and reports it once. Later
        // refreshes in phase 6 are sent to listeners as phase 0. Phase 5 is always passed on and
        // always arms the timer. For example, at netStatus -2 the first refresh sends 6 and the
        // second sends 0.
        if (callPhase == 6 || callPhase == 5) {
            if (!poorConnectionShown) {
                poorConnectionShowCount++;
                CallTracker.reportPoorConnection(App.getInstance(), poorConnectionShowCount, netStatus);
                poorConnectionShown = true;
            } else if (callPhase == 6) {
                callPhase = 0;
            }
            if (callPhase == 5) {
                scheduleTimeout();
            }
        } else if (callPhase == 1) {
            // No network combined with a lost peer (netStatus -3 or lower) also arms the 30-second
            // termination.
            if (netStatus <= -3) {
                scheduleTimeout();
            }
        }
        for (CallListenerAdapter listener : listeners) {
            listener.onCallPhaseChanged(callPhase);
        }
    }

    // 0 normal, 1 no network, 2 interrupted, 3 other call, 4 paused, 5 peer network lost, 6 poor network
    public int getCallPhase() {
        int phase = 0;
        // Outside states 8 and 9 the phase is always 0. Inside them the first matching check wins,
        // so pausedByCs together with netStatus -3 gives 2, not 5.
        if (isInCall(callState)) {
            if (netUnavailable) {
                phase = 1;
            } else if (pausedByCs) {
                phase = 2;
            } else if (CallLauncher.isInCall()) {
                phase = 3;
            } else if (callPaused) {
                phase = 4;
            } else if (netStatus <= -3) {
                phase = 5;
            } else if (netStatus == -2) {
                phase = 6;
            }
        }
        return phase;
    }

    public int getCallId() {
        return callId;
    }

    public void setCallId(int callId) {
        this.callId = callId;
        // remoteRenderId is taken from the engine here, so tryMarkPeerJoined can only match after
        // a call id is set.
        remoteRenderId = MtcCall.Mtc_CallGetName(callId);
        for (CallListenerAdapter listener : listeners) {
            listener.onCallIdChanged(callId);
        }
    }

    public String getServerCallId() {
        return serverCallId;
    }

    public void setServerCallId(String serverCallId) {
        this.serverCallId = serverCallId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPeerUri() {
        return peerUri;
    }

    public void setPeerUri(String peerUri) {
        this.peerUri = peerUri;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isVideoCall() {
        return videoCall;
    }

    public void setVideoCall(boolean videoCall) {
        this.videoCall = videoCall;
        // Also makes recordingEnabled follow the call type, which may leave full screen and force
        // recording to stop.
        setRecordingEnabled(videoCall);
    }

    public boolean isRecordingEnabled() {
        return recordingEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        // Acts only on a change. Any change, in either direction, calls setRecordingState with
        // Stopped, which stops and saves an active recording and reports a pending request as
        // cancelled.
        if (this.recordingEnabled == recordingEnabled) {
            return;
        }
        this.recordingEnabled = recordingEnabled;
        if (!recordingEnabled) {
            setFullScreen(false);
        }
        for (CallListenerAdapter listener : listeners) {
            listener.onRecordingEnabledChanged(recordingEnabled);
        }
        setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "auto");
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public int getCallState() {
        return callState;
    }

    public void setCallState(int callState) {
        // Same-state calls return here, so listeners and every side effect below fire only on a
        // real transition.
        if (this.callState == callState) {
            return;
        }
        int oldState = this.callState;
        this.callState = callState;

        // For example, entering 8 at 10000 ms and 9 at 12500 ms reports 2500 ms of connecting
        // time.
        if (callState == 8) {
            connectingTimestamp = SystemClock.elapsedRealtime();
            CallTracker.reportCallConnecting(App.getInstance(), incoming ? "1" : "0");
        } else if (callState == 9) {
            CallTracker.reportCallTalking(App.getInstance(), incoming ? "1" : "0",
                    SystemClock.elapsedRealtime() - connectingTimestamp);
        }

        // Listeners are told about the change before the tone, audio, camera and notification side
        // effects below run.
        for (CallListenerAdapter listener : listeners) {
            listener.onCallStateChanged(oldState, callState);
        }

        // Only the first matching branch runs. Entering 2 to 5 plays ringback, and entering 3 also
        // fetches the server call id. Leaving 2 to 5 stops the tone, and 6 starts or stops the
        // ringing audio session. For example, moving from 3 to 6 only stops the tone and does not
        // start the session.
        if (isConnectingState(callState)) {
            ToneController.getInstance().playRingback();
            if (callState == 3) {
                setServerCallId(MtcCallExt.Mtc_CallGetServerCallId(callId));
            }
        } else if (isConnectingState(oldState)) {
            ToneController.getInstance().stopTone();
        } else if (isRinging(callState)) {
            ToneController.getInstance().startAudioSession(App.getInstance());
        } else if (isRinging(oldState)) {
            ToneController.getInstance().stopAudioSession(App.getInstance());
        }
        // While the state is below 10 the media button is held, and the call notification is
        // started when showingNotification is set. From 10 upward both are released.
        if (isActive(callState)) {
            AndroidMediaButtonManager.getInstance(App.getInstance()).acquire(getId());
            if (showingNotification) {
                CallNotificationService.start(App.getInstance(), this);
            }
        } else {
            CallNotificationService.stop(App.getInstance(), this);
            AndroidMediaButtonManager.getInstance(App.getInstance()).release(getId());
        }
        boolean hasListener = false;
        // Leaving ringing always cancels the delayed incoming notification. If the call is still
        // active and no view is attached, the ongoing-call notification replaces it.
        if (callState == 6) {
            MtcCall.Mtc_CallAlert(callId, 0, 2001, false);
            CallTracker.reportCallAlert(App.getInstance(), 2001);
        } else if (oldState == 6) {
            cancelIncomingNotify();
            if (isActive(callState) && !isAttachedToView()) {
                CallNotificationService.start(App.getInstance(), this);
            }
        }
        if ((callState == 1 || callState == 6) && PlatformUtils.isSpecialDevice()) {
            EventBus.getDefault().post(new CountHolder(1));
        }
        // Registers for engine and launcher callbacks and starts routing. The speaker is preferred
        // only for a video call that is the sole audio session on a device where isNotHiStb holds.
        if (callState == 1 || callState == 7) {
            MtcDelegate.addListener(this);
            CallLauncher.addListener(this);
            AndroidAudioManager.getInstance(App.getInstance()).startRouting(getId(), false);
            hasListener = videoCall && isAlone() && PlatformUtils.isNotHiStb();
            AndroidAudioManager.getInstance(App.getInstance()).setSpeakerPreferred(hasListener);
        } else if (callState == 8) {
            AudioSessionManager.getInstance().startAudio(getId());
        } else if (callState == 9) {
            // switchToVoice needs states 8 or 9, so a deferred switch runs here. Otherwise, an
            // unknown receive status is defaulted from the call type and the camera is attached to
            // match cameraOn.
            if (pendingVoiceSwitch) {
                switchToVoice();
                detachCamera();
            } else {
                if (videoReceiveStatus == -1) {
                    setVideoReceiveStatus(videoCall ? 1852992876 : 1668245094);
                }
                if (cameraOn) {
                    attachCamera();
                } else {
                    detachCamera();
                }
            }
            AndroidAudioManager.getInstance(App.getInstance()).prepareCommunication();
            // Re-applies the current audio type after prepareCommunication.
            AndroidAudioManager.getInstance(App.getInstance()).setAudioType(AndroidAudioManager.getInstance(App.getInstance()).getAudioType());
            networkMonitor.startSampling(callId);
        } else if (callState >= 10 && callState <= 12) {
            if (videoCall) {
                RateHelper.setVideoCallPending(isLongConnected());
            } else {
                RateHelper.setVoiceCallPending(isLongConnected());
            }
            networkMonitor.stopSampling();
            // Forcing Stopped ends any active recording and saves its files before the listeners
            // are removed below.
            setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "auto");
            // The camera is detached here only when the call ends straight from state 9.
            if (oldState == 9 && cameraOn) {
                detachCamera();
            }
            CallLauncher.removeListener(this);
            MtcDelegate.removeListener(this);
            // Audio session and routing are released 2.5 seconds later, in resetRecordingState,
            // after the busy tone below has started.
            MtcDelegate.handler.postDelayed(this::resetRecordingState, 2500);
            DoodleCache.getInstance().remove(callId);
            if (snapshot != null) {
                snapshot.recycle();
                snapshot = null;
            }
            stickers.clear();
            ToneController.getInstance().stopAllTones();
            ToneController.getInstance().playBusyTone();
            if (cameraOn) {
                CallCameraManager.getInstance().release(getId());
            }
            if (PlatformUtils.isSpecialDevice()) {
                EventBus.getDefault().post(new CountHolder(2));
            }
        }
        // The session is held in every state below 10 except ringing (6), and released otherwise.
        if (isActiveNotRinging(callState)) {
            SessionStartEndManager.getInstance().acquire(getId());
        } else {
            SessionStartEndManager.getInstance().release(getId());
        }
        // Any state above 9 cancels a pending 30-second termination.
        if (callState > 9) {
            cancelTimeout();
        }
    }

    private void resetRecordingState() {
        // Runs 2.5 seconds after teardown and releases this call's audio session and routing by
        // its id.
        AudioSessionManager.getInstance().stopAudio(getId());
        AndroidAudioManager.getInstance(App.getInstance()).release(getId());
    }

    public boolean isCameraOn() {
        return cameraOn;
    }

    public void setCameraOn(boolean cameraOn) {
        this.cameraOn = cameraOn;
        if (this.cameraOn) {
            // Reopens the last-used facing when one is remembered, and otherwise lets the camera
            // manager choose.
            boolean opened = lastCamera != -1
                    ? CallCameraManager.getInstance().start(App.getInstance(), getId(),
                    CallCameraManager.getInstance().getTrafficFlag(), lastCamera)
                    : CallCameraManager.getInstance().start(App.getInstance(), getId(),
                    CallCameraManager.getInstance().getTrafficFlag());
            // On failure the flag is reverted and listeners are told the camera is off. The method
            // then returns before any attach, layout or recording change.
            if (!opened) {
                this.cameraOn = false;
                for (CallListenerAdapter listener : listeners) {
                    listener.onCameraChanged(this.cameraOn);
                }
                return;
            }
            localRenderId = "JtCamera@";
            lastCamera = CallCameraManager.getInstance().getFacing();
            for (CallListenerAdapter listener : listeners) {
                listener.onVideoChanged();
            }
        } else {
            CallCameraManager.getInstance().release(getId());
            localRenderId = null;
        }
        // Attach and detach both also update the engine's video-send flag, but only in states 8
        // and 9.
        if (this.cameraOn) {
            attachCamera();
        } else {
            detachCamera();
        }
        updateLocalView(false);
        // When no peer video arrives, recordingEnabled follows the camera. For example, turning
        // the camera on while the peer sends none enables recording.
        if (!isVideoReceiving()) {
            setRecordingEnabled(this.cameraOn);
        }
        for (CallListenerAdapter listener : listeners) {
            listener.onCameraChanged(this.cameraOn);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
        for (CallListenerAdapter listener : listeners) {
            listener.onFullScreenChanged(fullScreen);
        }
    }

    public boolean hasInteraction(int interaction) {
        // Every bit in the mask must be set, so a mask of 0 is always true.
        return (interactionStatus & interaction) == interaction;
    }

    public void addInteraction(int interaction) {
        interactionStatus |= interaction;
    }

    public void removeInteraction(int interaction) {
        // XOR runs only when all bits of the mask are set, so it clears them without toggling
        // unset bits. For example, status 5 minus 4 gives 1, while removing 2 from 5 changes
        // nothing.
        if (hasInteraction(interaction)) {
            interactionStatus ^= interaction;
        }
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getVideoReceiveStatus() {
        return videoReceiveStatus;
    }

    public void setVideoReceiveStatus(int videoReceiveStatus) {
        // Before the peer joins, only 1852992876 and 1668245094 are accepted. Anything else is
        // dropped without notifying listeners.
        if (!peerJoined && videoReceiveStatus != 1852992876 && videoReceiveStatus != 1668245094) {
            return;
        }
        int oldValue = this.videoReceiveStatus;
        if (oldValue == videoReceiveStatus) {
            return;
        }
        this.videoReceiveStatus = videoReceiveStatus;

        // Moving into or out of 1668245094 recomputes the layout and allows the local view into
        // the small slot. Reaching 1668245094 also clears peerJoined, so the gate above applies
        // again until tryMarkPeerJoined.
        if (this.videoReceiveStatus == 1668245094 || oldValue == 1668245094) {
            if (this.videoReceiveStatus == 1668245094) {
                peerJoined = false;
            }
            updateLocalView(true);
        }
        // With the camera off, recordingEnabled follows whether peer video is arriving.
        if (!cameraOn) {
            setRecordingEnabled(isVideoReceiving());
        }

        for (CallListenerAdapter listener : listeners) {
            listener.onVideoReceiveStatusChanged(callId, this.videoReceiveStatus, oldValue);
            if (isVideoReceiving()) {
                listener.onVideoChanged();
            }
        }

        // When the peer stops sending video, local recording is forced to stop.
        if (this.videoReceiveStatus == 1668245094) {
            setRecordingState(CallRecordingState.CallRecordingStateStopped, recordingVideo, "auto");
        }
    }

    public boolean isNightVisionOn() {
        return nightVisionOn;
    }

    public void setNightVisionOn(boolean nightVisionOn) {
        this.nightVisionOn = nightVisionOn;
    }

    public boolean isMainBtnInteractTurnOn() {
        return mainBtnInteractTurnOn;
    }

    public void setMainBtnInteractTurnOn(boolean mainBtnInteractTurnOn) {
        this.mainBtnInteractTurnOn = mainBtnInteractTurnOn;
    }

    public void setRecordingState(CallRecordingState state, boolean recordingVideo, String termedFrom) {
        CallRecordingState oldState = recordingState;
        // Same-state calls are ignored, so nothing is reported or sent twice.
        if (state == oldState) {
            return;
        }
        recordingState = state;
        this.recordingVideo = recordingVideo;
        if (state == CallRecordingState.CallRecordingStateRequesting) {
            CallRecordTracker.reportRecordStart(recordingVideo ? "video" : "voice");
            // Requesting asks the peer for permission over stream data. If the send fails, the old
            // state is restored, a failure is reported, and listeners are not notified.
            if (MtcCall.Mtc_CallSendStreamData(getCallId(), true,
                    recordingVideo ? "video_record_key" : "voice_record_key",
                    recordingVideo ? "video_record_value_request_permission" :
                            "voice_record_value_request_permission") != Mtc.ZOK) {
                recordingState = oldState;
                CallRecordTracker.reportRecordFail(recordingVideo ? "video" : "voice",
                        "invokeFail", termedFrom);
                return;
            }
        } else if (state == CallRecordingState.CallRecordingStateRecording) {
            // Recording starts the file recording. Coming from Requesting, meaning the peer
            // granted permission, it also stores the current year-month for the recording type.
            recordingStartTime = SystemClock.elapsedRealtime();
            if (recordingVideo) {
                startVideoRecord();
            } else {
                startVoiceRecord();
            }
            if (oldState == CallRecordingState.CallRecordingStateRequesting) {
                int yearMonth = TimeUtils.currentYearMonth();
                if (recordingVideo) {
                    ProfileManager.getInstance().setVideoRecordTimestamp(yearMonth);
                } else {
                    ProfileManager.getInstance().setVoiceRecordTimestamp(yearMonth);
                }
            }
        } else {
            // Any other state, such as Stopped, ends the previous one. A pending request is
            // reported as "deny" when termedFrom is "peer" and as "cancel" otherwise. An active
            // recording reports its length, for example 60000 ms when started at 5000 and stopped
            // at 65000, and is then stopped and saved.
            if (oldState == CallRecordingState.CallRecordingStateRequesting) {
                CallRecordTracker.reportRecordFail(recordingVideo ? "video" : "voice",
                        "peer".equals(termedFrom) ? "deny" : "cancel", termedFrom);
            } else if (oldState == CallRecordingState.CallRecordingStateRecording) {
                CallRecordTracker.reportRecordOk(recordingVideo ? "video" : "voice",
                        SystemClock.elapsedRealtime() - recordingStartTime, termedFrom);
                recordingStartTime = 0;
                if (recordingVideo) {
                    stopVideoRecord();
                } else {
                    stopVoiceRecord();
                }
            }
        }
        for (CallListenerAdapter listener : listeners) {
            listener.onRecordingStateChanged(oldState, recordingState, this.recordingVideo);
        }
    }

    private void resetRecordingStateValue() {
        // Changes the field directly, without the reports, stream messages or listener calls that
        // setRecordingState makes.
        recordingState = CallRecordingState.CallRecordingStateStopped;
    }

    public CallRecordingState getRecordingState() {
        return recordingState;
    }

    public boolean isRecordingVideo() {
        return recordingVideo;
    }

    public boolean isPeerRecording() {
        return peerRecording;
    }

    public void setPeerRecording(boolean peerRecording, boolean peerRecordingVideo) {
        // Listeners are notified on every call, even when the values are unchanged.
        this.peerRecording = peerRecording;
        this.peerRecordingVideo = peerRecordingVideo;
        for (CallListenerAdapter listener : listeners) {
            listener.onPeerRecordingChanged(this.peerRecording, this.peerRecordingVideo);
        }
    }

    public boolean isPeerRecordingVideo() {
        return peerRecordingVideo;
    }

    public long getRecordingStartTime() {
        return recordingStartTime;
    }

    public void setEndingMsg(String endingMsg) {
        this.endingMsg = endingMsg;
    }

    public String getEndingMsg() {
        return endingMsg;
    }

    public long getCallTime() {
        return callTime;
    }

    public void setCallTime(long callTime) {
        this.callTime = callTime;
    }

    /**
     * callTime: the elapsedRealtime the call connected at, which call timers count from. Before
     * it connects, an incoming call holds the call time key of its invitation there instead.
     */
    public long getStartTime() {
        return callTime;
    }

    /**
     * Same as getStartTime.
     */
    public long getTalkingStartTime() {
        return callTime;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public long getConnectingTimestamp() {
        return connectingTimestamp;
    }

    public String getTermedFrom() {
        return termedFrom;
    }

    public void setTermedFrom(String termedFrom) {
        this.termedFrom = termedFrom;
    }

    public int getPoorConnectionShowCount() {
        return poorConnectionShowCount;
    }

    public void setShowingNotification(boolean showingNotification) {
        this.showingNotification = showingNotification;
    }

    public boolean isStranger() {
        return stranger;
    }

    public void setStranger(boolean stranger) {
        this.stranger = stranger;
    }

    public boolean isAttachedToView() {
        // A count of 0 or below counts as detached.
        return attachToViewCount > 0;
    }

    public void attachToView() {
        // Once attached, any pending incoming notification is cancelled and the incoming
        // notification service is stopped.
        attachToViewCount++;
        if (isAttachedToView()) {
            cancelIncomingNotify();
        }
    }

    public void detachFromView() {
        attachToViewCount--;
    }

    public int getDoodleColor() {
        return doodleColor;
    }

    public void setDoodleColor(int doodleColor) {
        this.doodleColor = doodleColor;
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(Bitmap snapshot) {
        this.snapshot = snapshot;
    }

    public List<TouchSticker> getStickers() {
        return stickers;
    }

    public void setStickers(List<TouchSticker> stickers) {
        this.stickers = stickers;
    }

    public String getLocalRenderId() {
        return localRenderId;
    }

    public String getRemoteRenderId() {
        return remoteRenderId;
    }

    public boolean isLocalViewInSmallVideo() {
        return localViewInSmallVideo;
    }

    public void setLocalViewInSmallVideo(boolean localViewInSmallVideo) {
        if (this.localViewInSmallVideo == localViewInSmallVideo) {
            return;
        }
        this.localViewInSmallVideo = localViewInSmallVideo;
        for (CallListenerAdapter listener : listeners) {
            listener.onLocalViewChanged(localViewInSmallVideo);
        }
    }

    public String getScenario() {
        return scenario;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public boolean isNightVisionSupported() {
        return nightVisionSupported;
    }

    public void setNightVisionSupported(boolean nightVisionSupported) {
        this.nightVisionSupported = nightVisionSupported;
    }

    public boolean tryMarkPeerJoined(String renderId) {
        // Matches only once. A null remoteRenderId matches a null renderId, since TextUtils.equals
        // treats two nulls as equal. A match relayouts with the local view allowed into the small
        // slot.
        if (!peerJoined && TextUtils.equals(remoteRenderId, renderId)) {
            peerJoined = true;
            updateLocalView(true);
            return true;
        }
        return false;
    }

    public boolean isPeerJoined() {
        return peerJoined;
    }

    private void scheduleTimeout() {
        // Only one termination can be pending. For example, arming at 0 s and the peer recovering
        // at 20 s cancels it, and otherwise the call ends with reason -3 at 30 s.
        if (timeoutTask == null) {
            timeoutTask = this::onCallTimeout;
            int fixTimeSecond = 30;
            MtcDelegate.handler.postDelayed(timeoutTask, (long) fixTimeSecond * 1000);
        }
    }

    private void onCallTimeout() {
        CallManager.getInstance().terminateCall(this, -3, "auto");
        timeoutTask = null;
    }

    private void cancelTimeout() {
        if (timeoutTask != null) {
            MtcDelegate.handler.removeCallbacks(timeoutTask);
            timeoutTask = null;
        }
    }

    public void scheduleIncomingNotify() {
        // Shows the incoming notification after one second, unless a view attaches, the call
        // notification is showing, or the call stops ringing first.
        if (incomingNotifyTask == null) {
            incomingNotifyTask = this::showIncomingNotify;
            MtcDelegate.handler.postDelayed(incomingNotifyTask, 1000);
        }
    }

    private void showIncomingNotify() {
        if (!isAttachedToView() && !showingNotification && isRinging(callState)) {
            IncomingNotificationService.start(App.getInstance(), this, "CallItem");
        }
        incomingNotifyTask = null;
    }

    /**
     * IncomingNotificationService.stop runs even when no task was pending.
     */
    private void cancelIncomingNotify() {
        if (incomingNotifyTask != null) {
            MtcDelegate.handler.removeCallbacks(incomingNotifyTask);
            incomingNotifyTask = null;
        }
        IncomingNotificationService.stop();
    }

    // returns the buffer type the message belongs to: 1 doodle, 2 game, 4 image, 8 game score, 0 none
    private int handleCustomMessage(String key, String value) {
        // The checks run top to bottom and the first match wins. A doodle sync stop clears bit 1
        // and then falls through to return 0, so it is not buffered. A game sync stop returns 2
        // only for "sync_game_flappy_2015".
        if (DoodleRecorder.isDoodleType(key)) {
            return 1;
        } else if (TextUtils.equals("doodle_state", key)) {
            return 1;
        } else if (CallSyncMessages.isSyncStart(key) && TextUtils.equals("sync_doodle", value)) {
            addInteraction(1);
            return 1;
        } else if (CallSyncMessages.isSyncStop(key) && TextUtils.equals("sync_doodle", value)) {
            removeInteraction(1);
        } else if (TextUtils.equals("game_invitation", key)) {
            addInteraction(2);
            // Reassigning the parameter changes only the key given to obtainModel. dispatchData
            // still buffers or delivers the original key.
            key = CallSyncMessages.resolveGameKey(key, value);
            GameSession.getInstance().obtainModel(key, userId, true);
            return 2;
        } else if (CallSyncMessages.isSyncStart(key) && !TextUtils.isEmpty(GameFactory.syncToGameName(value))) {
            addInteraction(2);
            key = CallSyncMessages.resolveGameKey(key, value);
            GameSession.getInstance().obtainModel(key, userId, true);
            return 2;
        } else if (CallSyncMessages.isSyncStop(key) && TextUtils.equals("sync_game_flappy_2015", value)) {
            removeInteraction(2);
            return 2;
        }
        // The cases below return 0, apart from the score key (8) and image-share start and stop
        // (4).
        if (TextUtils.equals("flappy_game_key", key)) {
            return 8;
        } else if (CallSyncMessages.isSyncStart(key) && "sync_image_share".equals(value)) {
            addInteraction(4);
            return 4;
        } else if (CallSyncMessages.isSyncStop(key) && "sync_image_share".equals(value)) {
            removeInteraction(4);
            return 4;
        } else if ("video_record_key".equals(key) || "voice_record_key".equals(key)) {
            boolean videoRecord = "video_record_key".equals(key);
            // A permission request from the peer opens a confirm dialog with Allow and Deny,
            // passing the call id and recording type in the bundle.
            if ("video_record_value_request_permission".equals(value) ||
                    "voice_record_value_request_permission".equals(value)) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("extra_call_is_video", videoRecord);
                bundle.putInt("extra_call_item_id", getCallId());
                int msgId = videoRecord ? R.string.Request_video_record_permission : R.string.Request_voice_record_permission;
                BasicConfirmActivity.startNewTask(App.getInstance(),
                        App.getInstance().getString(msgId, getDisplayName()),
                        App.getInstance().getString(R.string.Allow), 1,
                        App.getInstance().getString(R.string.Deny), bundle);
            } else if ("video_record_value_permission_granted".equals(value) ||
                    "voice_record_value_permission_granted".equals(value)) {
                // The peer's grant starts local recording through setRecordingState, and its
                // denial or "stop_peer" stops it with termedFrom "peer".
                setRecordingState(CallRecordingState.CallRecordingStateRecording, videoRecord, "peer");
            } else if ("video_record_value_permission_denied".equals(value) ||
                    "voice_record_value_permission_denied".equals(value)) {
                setRecordingState(CallRecordingState.CallRecordingStateStopped, videoRecord, "peer");
            } else if ("video_record_value_start".equals(value) ||
                    "voice_record_value_start".equals(value)) {
                setPeerRecording(true, videoRecord);
            } else if ("video_record_value_stop".equals(value) ||
                    "voice_record_value_stop".equals(value)) {
                setPeerRecording(false, videoRecord);
            } else if ("video_record_value_stop_peer".equals(value) ||
                    "voice_record_value_stop_peer".equals(value)) {
                setRecordingState(CallRecordingState.CallRecordingStateStopped, videoRecord, "peer");
            } else {
                // An unrecognised recording value is sent back as "not_support" with the original
                // name and value as JSON.
                try {
                    JSONObject object = new JSONObject();
                    object.put("name", key);
                    object.put("value", value);
                    MtcCall.Mtc_CallSendStreamData(callId, true, "not_support", object.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if ("not_support".equals(key)) {
            JSONObject object;
            try {
                object = new JSONObject(value);
                key = object.optString("name");
                value = object.optString("value");
                // A reply to our own permission request resets the recording state without
                // reports, then tells listeners about the request and that recording is
                // unsupported.
                if ("voice_record_key".equals(key) || "video_record_key".equals(key)) {
                    if ("voice_record_value_request_permission".equals(value) ||
                            "video_record_value_request_permission".equals(value)) {
                        resetRecordingStateValue();
                        for (CallListenerAdapter listener : listeners) {
                            listener.onRecordPermissionRequested(recordingVideo);
                        }
                    }
                    for (CallListenerAdapter listener : listeners) {
                        listener.onRecordNotSupported();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("key_request_show_web_game".equals(key)) {
            // Opens the call screen with the value only when no view is attached.
            if (!isAttachedToView()) {
                CallActivity.start(App.getInstance(), this, value, false);
            }
        } else if ("remote_action".equals(key) && !TextUtils.isEmpty(value)) {
            JSONObject json = null;
            String feature = null, action = null;
            try {
                json = new JSONObject(value);
                feature = json.optString("remote_op_json_key_feature");
                action = json.optString("remote_op_json_key_action");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Requests are always answered with result -2. For night-vision responses, success
            // means a result of 0. A missing result counts as -2, so it is a failure.
            if ("remote_op_json_value_action_request".equals(action)) {
                JSONObject response = new JSONObject();
                try {
                    response.put("remote_op_json_key_feature", feature);
                    response.put("remote_op_json_key_action", "remote_action_json_value_action_respone");
                    response.put("remote_op_json_key_result", -2);
                    MtcCall.Mtc_CallSendStreamData(callId, true, "remote_action", response.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if ("remote_action_json_value_action_respone".equals(action)) {
                boolean nightVision = false, starting = false, success = false;
                if ("remote_op_json_value_feature_night_vision_start".equals(feature)) {
                    nightVision = starting = true;
                } else if ("remote_op_json_value_feature_night_vision_stop".equals(feature)) {
                    nightVision = true;
                }
                if (nightVision) {
                    success = 0 == json.optInt("remote_op_json_key_result", -2);
                }
                for (DataListener listener : dataListeners) {
                    listener.onRemoteActionResult(nightVision, starting, success);
                }
            } else if ("remote_op_json_value_action_switch_to_voice".equals(action)) {
                setCameraOn(false);
                setVideoReceiveStatus(1668245094);
            }
        }
        return 0;
    }

    private void dispatchToBuffer(int type, int id, String key, String value) {
        // Doodle messages are always queued. Game and image messages are queued only while their
        // bit is set, and otherwise the queue is emptied. Because the bit is cleared before this
        // runs, a stop message discards everything buffered for that type. Score messages are
        // applied at once.
        switch (type) {
            case 1:
                if (doodleBuffer == null) {
                    doodleBuffer = new CallEventQueue();
                }
                handleDoodleData(id, key, value);
                break;
            case 2:
                if (gameBuffer == null) {
                    gameBuffer = new CallEventQueue();
                }
                if (hasInteraction(2)) {
                    gameBuffer.enqueue(id, key, value);
                } else {
                    gameBuffer.clear();
                }
                break;
            case 4:
                if (imageBuffer == null) {
                    imageBuffer = new CallEventQueue();
                }
                if (hasInteraction(4)) {
                    imageBuffer.enqueue(id, key, value);
                } else {
                    imageBuffer.clear();
                    pendingEvent = null;
                }
                break;
            case 8:
                handleScoreUpdate(value);
                break;
            case 16:
                setPendingEvent(id, key, value);
                break;
        }
    }

    private void handleDoodleData(int id, String key, String value) {
        // A clean message discards buffered strokes but keeps a leading doodle sync start. A
        // replay then reads start, clean and the later strokes. The queue must already exist,
        // which dispatchToBuffer ensures.
        if (TextUtils.equals("data_name_clean", key)) {
            CallEvent head = doodleBuffer.dequeue();
            doodleBuffer.clear();
            if (head != null && TextUtils.equals("sync_start_key", head.getKey()) &&
                    TextUtils.equals("sync_doodle", head.getValue())) {
                doodleBuffer.enqueue(head);
            }
        }
        doodleBuffer.enqueue(id, key, value);
    }

    private void handleScoreUpdate(String value) {
        try {
            JSONObject object = new JSONObject(value);
            // A missing or zero versionCode reads as 0 through optInt, so the message is ignored.
            if (object.optInt("versionCode") == 0) {
                return;
            }
            String action = object.optString("action");
            if ("update_score".equals(action)) {
                int score = object.optInt("score");
                GameRecord game = GameSession.getInstance().getModel();
                // Keeps only the peer's best score. For example, with 12 stored, 9 is ignored and
                // 15 replaces it.
                if (game != null && score > game.peerMaxScore) {
                    game.peerMaxScore = score;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setPendingEvent(int id, String key, String value) {
        pendingEvent = new CallNotice(id, key, value);
    }

    public CallEvent getPendingData(int type) {
        // Peeks at the head without removing it. Types other than 1, 2 and 4 return null.
        switch (type) {
            case 1:
                return doodleBuffer != null ? doodleBuffer.peek() : null;
            case 2:
                return gameBuffer != null ? gameBuffer.peek() : null;
            case 4:
                return imageBuffer != null ? imageBuffer.peek() : null;
        }
        return null;
    }

    public void flushBuffer(int type) {
        // With no DataListener, nothing is flushed and the buffers are kept. flushBufferTo
        // dequeues, so the first listener drains the queue, and pendingEvent is cleared after it.
        for (DataListener listener : dataListeners) {
            switch (type) {
                case 1:
                    flushBufferTo(doodleBuffer, listener);
                    break;
                case 2:
                    flushBufferTo(gameBuffer, listener);
                    break;
                case 4:
                    flushBufferTo(imageBuffer, listener);
                    flushEventTo(pendingEvent, listener);
                    pendingEvent = null;
                    break;
            }
        }
    }

    private void flushBufferTo(CallEventQueue q, DataListener listener) {
        if (q == null || listener == null) {
            return;
        }
        // The size is read once, so only events present at the start are replayed. They are
        // delivered with sync set to true.
        int itemCount = q.size();
        for (int i = 0; i < itemCount; i++) {
            CallEvent event = q.dequeue();
            if (event != null) {
                listener.onDataReceived(event.getType(), event.getKey(), event.getValue(), true);
            }
        }
    }

    private void flushEventTo(CallNotice notice, DataListener listener) {
        if (notice != null && listener != null) {
            listener.onDataRemoved(notice.getType(), notice.getKey(), notice.getValue(), true);
        }
    }

    private void startVoiceRecord() {
        // After starting the engine recording, the peer is told so its handleCustomMessage can
        // mark it as recording.
        mediaPath = DoodleFiles.newAudioFile().getAbsolutePath();
        MtcCall.Mtc_CallRecCallStart(callId, mediaPath, (short) 7);
        MtcCall.Mtc_CallSendStreamData(callId, true, "voice_record_key", "voice_record_value_start");
    }

    private void startVideoRecord() {
        mediaPath = DoodleFiles.newVideoFile().getAbsolutePath();
        JSONObject param = new JSONObject();
        try {
            // The two option sets differ only in MtcMediaVideoRecordOptionKey: 4 for the received
            // stream and 0 for the camera.
            param.put("MtcMediaFileTypeKey", 12);
            param.put("MtcMediaVideoRecordOptionKey", 4);
            param.put("MtcMediaVideoQualityKey", 2);
            param.put("MtcMediaVideoFillModeKey", 0);
            param.put("MtcMediaVideoFrameRateKey", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject cameraParam = new JSONObject();
        try {
            cameraParam.put("MtcMediaFileTypeKey", 12);
            cameraParam.put("MtcMediaVideoRecordOptionKey", 0);
            cameraParam.put("MtcMediaVideoQualityKey", 2);
            cameraParam.put("MtcMediaVideoFillModeKey", 0);
            cameraParam.put("MtcMediaVideoFrameRateKey", 30);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MtcCall.Mtc_CallRecRecvVideoStart(callId, mediaPath, 480, 640, param.toString());
        // The local camera goes to its own file only when it is on. Otherwise cameraFilePath stays
        // null.
        cameraFilePath = null;
        if (cameraOn) {
            cameraFilePath = DoodleFiles.newSelfVideoFile().getAbsolutePath();
            MtcCall.Mtc_CallRecCameraStart(callId, cameraFilePath, localRenderId, 480, 640, cameraParam.toString());
        }
        MtcCall.Mtc_CallSendStreamData(callId, true, "video_record_key", "video_record_value_start");
    }

    private void stopVoiceRecord() {
        // Stops the engine recording, tells the peer, then saves the record entry using only the
        // file name.
        MtcCall.Mtc_CallRecCallStop(callId);
        MtcCall.Mtc_CallSendStreamData(callId, true, "voice_record_key", "voice_record_value_stop");
        File audioFile = new File(mediaPath);
        FileUtil.getExtension(audioFile);
        DoodleFiles.saveRecord(userId, "voice", audioFile.getName(), null, displayName);
    }

    private void stopVideoRecord() {
        MtcCall.Mtc_CallRecRecvVideoStop(callId);
        // Camera recording is stopped only while a local render id exists. A camera file is saved
        // alongside only when one was recorded.
        if (!TextUtils.isEmpty(localRenderId)) {
            MtcCall.Mtc_CallRecCameraStop(callId, localRenderId);
        }
        MtcCall.Mtc_CallSendStreamData(callId, true, "video_record_key", "video_record_value_stop");
        File videoFile = new File(mediaPath);
        File cameraFile = TextUtils.isEmpty(cameraFilePath) ? null : new File(cameraFilePath);
        if (null != cameraFile) {
            FileUtil.getExtension(cameraFile);
        }
        DoodleFiles.saveRecord(userId, "video", videoFile.getName(), null != cameraFile ? cameraFile.getName() : null, displayName);
    }

    private void attachCamera() {
        // Needs both a real call id and an open camera render. A failed attach is logged, and the
        // video-send flag is still updated.
        if (callId == UserIdUtils.getInvalidId() || TextUtils.isEmpty(localRenderId)) {
            return;
        }
        int ret = MtcCall.Mtc_CallCameraAttach(callId, localRenderId);
        if (ret != Mtc.ZOK) {
            Logger.error("CallItem", "Mtc_CallCameraAttach failed, ret = " + ret + ", localRenderId = " + localRenderId);
        }
        updateVideoSend();
    }

    private void detachCamera() {
        if (callId == UserIdUtils.getInvalidId()) {
            return;
        }
        MtcCall.Mtc_CallCameraDetach(callId);
        updateVideoSend();
    }

    private void updateVideoSend() {
        // Outside states 8 and 9 nothing is sent. Otherwise the send flag follows cameraOn.
        if (callId == UserIdUtils.getInvalidId() || !isInCall(callState)) {
            return;
        }
        MtcCall.Mtc_CallVideoSetSend(callId, cameraOn ? 1852992876 : 1668245094);
    }

    public int[] getVideoSize() {
        // Reads the local size when the local view sits in the small slot and the remote size
        // otherwise. The engine fills height then width, and the array returns width first.
        MtcNumber width = new MtcNumber(), height = new MtcNumber();
        if (localViewInSmallVideo) {
            MtcCallExt.Mtc_CallGetVideoLocalSize(callId, height, width);
        } else {
            MtcCallExt.Mtc_CallGetVideoRemoteSize(callId, height, width);
        }
        return new int[]{width.getValue(), height.getValue()};
    }

    public boolean takeSnapshot(String path) {
        // Uses the render snapshot when the local view is small and the capture snapshot
        // otherwise. True only when the engine returns ZOK.
        int ret = localViewInSmallVideo ? MtcCall.Mtc_CallRenderSnapshot(callId, path) :
                MtcCall.Mtc_CallCaptureSnapshot(callId, path);
        return ret == Mtc.ZOK;
    }

    public boolean isVideoReceiving() {
        return videoReceiveStatus != -1 && videoReceiveStatus != 1668245094;
    }

    /**
     * With both streams available, the flag is toggled and listeners are notified. With only
     * the local camera the flag is forced false, and with only remote video it is forced true.
     * With neither it returns false.
     */
    public boolean switchLocalRenderView() {
        if (TextUtils.isEmpty(localRenderId) || !cameraOn || TextUtils.isEmpty(remoteRenderId) || !isVideoReceiving()) {
            if (!TextUtils.isEmpty(localRenderId) && cameraOn) {
                localViewInSmallVideo = false;
                for (CallListenerAdapter listener : listeners) {
                    listener.onLocalViewChanged(localViewInSmallVideo);
                    listener.onVideoChanged();
                }
                return true;
            } else if (!TextUtils.isEmpty(remoteRenderId) && isVideoReceiving()) {
                localViewInSmallVideo = true;
                for (CallListenerAdapter listener : listeners) {
                    listener.onLocalViewChanged(localViewInSmallVideo);
                    listener.onVideoChanged();
                }
                return true;
            } else {
                return false;
            }
        } else {
            localViewInSmallVideo = !localViewInSmallVideo;
            for (CallListenerAdapter listener : listeners) {
                listener.onLocalViewChanged(localViewInSmallVideo);
                listener.onVideoChanged();
            }
            return true;
        }
    }

    public void rememberCamera() {
        // Stores the new facing so the next setCameraOn(true) reopens that side.
        CallCameraManager.getInstance().switchCamera();
        lastCamera = CallCameraManager.getInstance().getFacing();
    }

    public void reset() {
        // Prepares the item for a redial. It keeps peer identity, callState, videoCall and
        // recordingEnabled, and a video call reopens the camera through setCameraOn, which
        // notifies listeners.
        callId = UserIdUtils.getInvalidId();
        serverCallId = null;

        incoming = false;
        setNightVisionOn(false);
        interactionStatus = 0;
        doodleBuffer = null;
        gameBuffer = null;
        imageBuffer = null;
        pendingEvent = null;
        videoReceiveStatus = -1;
        cameraOn = false;
        fullScreen = false;
        mainBtnInteractTurnOn = false;
        peerRecording = false;
        connectingTimestamp = 0;
        poorConnectionShowCount = 0;
        setReason(0);
        setEndingMsg(null);
        setTermedFrom(null);
        scenario = "redial";
        pendingVoiceSwitch = false;
        if (videoCall) {
            setCameraOn(true);
        }
    }

    public void stopLocalCamera() {
        // Unlike setCameraOn(false), this neither detaches the camera from the call nor changes
        // recordingEnabled.
        cameraOn = false;
        CallCameraManager.getInstance().release(getId());
        localRenderId = null;
        updateLocalView(false);
        for (CallListenerAdapter listener : listeners) {
            listener.onCameraChanged(cameraOn);
        }
    }

    public void switchToVoice() {
        // Before states 8 or 9 the switch is only recorded, and entering state 9 performs it. A
        // send failure, including -10 for a JSON error, is only logged.
        if (!isInCall(callState)) {
            pendingVoiceSwitch = true;
            return;
        }
        pendingVoiceSwitch = false;

        int ret;
        try {
            JSONObject json = new JSONObject();
            json.put("remote_op_json_key_action", "remote_op_json_value_action_switch_to_voice");
            ret = MtcCall.Mtc_CallSendStreamData(callId, true, "remote_action", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            ret = -10;
        }
        if (ret != Mtc.ZOK) {
            Logger.error("CallItem", "sendToVoiceCall failed, ret = " + ret);
        }
    }

    private void updateLocalView(boolean allowToSmallView) {
        // 自己视频接收截断
        if ((localViewInSmallVideo && cameraOn && (!isInCall(callState) || !isVideoReceiving())) || (!cameraOn && !isVideoReceiving())) {
            // The local view leaves the small slot when the camera is on but the call is not in
            // states 8 or 9 or no peer video arrives, or when neither stream exists.
            setLocalViewInSmallVideo(false);
        }
        // 对方视频接收恢复
        else if (!localViewInSmallVideo && isInCall(callState) && isVideoReceiving() && peerJoined) {
            // The local view moves into the small slot once the call is in progress and the joined
            // peer's video arrives, unless the camera is on and the caller disallows it.
            // tryMarkPeerJoined allows it, and setCameraOn does not.
            if (!cameraOn || allowToSmallView) {
                setLocalViewInSmallVideo(true);
            }
        }
    }

    private boolean isAlone() {
        // The audio manager holds at most one session.
        return AndroidAudioManager.getInstance(App.getInstance()).getSessionCount() <= 1;
    }

    private boolean isLongConnected() {
        // A call counts as long only with average quality of 0 or more, worst quality above -3,
        // and more than 60 s since getUpdateTime. For example, 75000 minus 10000 gives 65000 ms,
        // which qualifies.
        final int callTime = getUpdateTime() <= 0 ? 0 : (int) (SystemClock.elapsedRealtime() - getUpdateTime());
        return networkMonitor.getAverageQuality() >= 0
                && networkMonitor.getWorstQuality() > -3
                && callTime > 60 * 1000;
    }

    @Override
    public String toString() {
        // The labels do not always match field names. For example, video= prints recordingEnabled.
        return "CallItem{" +
                "callId=" + callId +
                ", serverCallId='" + serverCallId + '\'' +
                ", userId='" + userId + '\'' +
                ", displayName='" + displayName + '\'' +
                ", incoming=" + incoming +
                ", isVideoCall=" + videoCall +
                ", video=" + recordingEnabled +
                ", mute=" + mute +
                ", reason=" + reason +
                ", netStatus=" + netStatus +
                ", callState=" + callState +
                ", isCameraOn=" + cameraOn +
                ", isNightVisionOn=" + nightVisionOn +
                ", interactionStatus=" + interactionStatus +
                ", phone='" + phone + '\'' +
                ", videoReceiveStatus=" + videoReceiveStatus +
                ", isFullScreen=" + fullScreen +
                ", mainBtnInteractTurnOn=" + mainBtnInteractTurnOn +
                ", isPeerRecording=" + peerRecording +
                ", mMediaPath='" + mediaPath + '\'' +
                ", lastCamera=" + lastCamera +
                ", endingMsg='" + endingMsg + '\'' +
                ", mPoorShown=" + poorConnectionShown +
                ", mPausedByCS=" + pausedByCs +
                ", mCallPaused=" + callPaused +
                ", netUnavailable=" + netUnavailable +
                ", connectingTimestamp=" + connectingTimestamp +
                ", termedFrom='" + termedFrom + '\'' +
                ", poorConnectionShowCount=" + poorConnectionShowCount +
                ", isShowingNotification=" + showingNotification +
                ", isStranger=" + stranger +
                ", attachToViewCount=" + attachToViewCount +
                ", doodleColor=" + doodleColor +
                ", localRenderId='" + localRenderId + '\'' +
                ", remoteRenderId='" + remoteRenderId + '\'' +
                ", localViewInSmallVideo=" + localViewInSmallVideo +
                ", scenario='" + scenario + '\'' +
                ", isSupportNightVision=" + nightVisionSupported +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must write in the same order the Parcel constructor reads, with booleans as single bytes
        // 1 or 0.
        super.writeToParcel(dest, flags);
        dest.writeInt(callId);
        dest.writeString(userId);
        dest.writeString(displayName);
        dest.writeByte((byte) (incoming ? 1 : 0));
        dest.writeByte((byte) (videoCall ? 1 : 0));
        dest.writeByte((byte) (recordingEnabled ? 1 : 0));
        dest.writeByte((byte) (mute ? 1 : 0));
        dest.writeInt(reason);
        dest.writeInt(netStatus);
        dest.writeInt(callState);
        dest.writeByte((byte) (cameraOn ? 1 : 0));
        dest.writeByte((byte) (nightVisionOn ? 1 : 0));
        dest.writeInt(interactionStatus);
        dest.writeString(phone);
        dest.writeInt(videoReceiveStatus);
        dest.writeByte((byte) (fullScreen ? 1 : 0));
        dest.writeByte((byte) (mainBtnInteractTurnOn ? 1 : 0));
        dest.writeByte((byte) (peerRecording ? 1 : 0));
        dest.writeString(mediaPath);
        dest.writeInt(lastCamera);
        dest.writeString(endingMsg);
        dest.writeByte((byte) (poorConnectionShown ? 1 : 0));
        dest.writeByte((byte) (pausedByCs ? 1 : 0));
        dest.writeByte((byte) (callPaused ? 1 : 0));
        dest.writeByte((byte) (netUnavailable ? 1 : 0));
        dest.writeLong(connectingTimestamp);
        dest.writeString(termedFrom);
        dest.writeInt(poorConnectionShowCount);
        dest.writeByte((byte) (showingNotification ? 1 : 0));
        dest.writeByte((byte) (stranger ? 1 : 0));
        dest.writeInt(attachToViewCount);
        dest.writeInt(doodleColor);
        dest.writeString(localRenderId);
        dest.writeString(remoteRenderId);
        dest.writeByte((byte) (localViewInSmallVideo ? 1 : 0));
        dest.writeString(scenario);
        dest.writeByte((byte) (nightVisionSupported ? 1 : 0));
        dest.writeByte((byte) (pendingVoiceSwitch ? 1 : 0));
        dest.writeByte((byte) (peerJoined ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CallItem> CREATOR = new Parcelable.Creator<CallItem>() {
        @Override
        public CallItem createFromParcel(Parcel in) {
            return fromParcel(in);
        }

        @Override
        public CallItem[] newArray(int size) {
            return newCallItemArray(size);
        }

        public CallItem fromParcel(Parcel in) {
            return new CallItem(in);
        }

        public CallItem[] newCallItemArray(int size) {
            return new CallItem[size];
        }
    };

    public static CallItem fromIncomingInfo(Context context, CallIncomingInfo info) {
        CallItem item = new CallItem(context, true);
        item.setCallId(info.getMtcCallIdKey());
        item.setServerCallId(MtcCallExt.Mtc_CallGetServerCallId(item.getCallId()));
        CallIncomingInfo.UserData userData = info.getMtcUserData();
        // A nonzero call type from user data decides directly, with 3 meaning video. Otherwise the
        // engine reports whether the peer offered video.
        int callType = null != userData ? userData.getCallTypeKey() : 0;
        if (callType != 0) {
            item.setVideoCall(callType == 3);
        } else {
            item.setVideoCall(MtcCall.Mtc_CallPeerOfferVideo(info.getMtcCallIdKey()));
        }
        item.setCallTime(null != userData ? userData.getCallTimeKey() : 0L);
        String userId = MtcCallExt.Mtc_CallGetPeerUid(info.getMtcCallIdKey());
        String peerUri = MtcCall.Mtc_CallGetPeerUri(info.getMtcCallIdKey());
        String displayName = MtcCall.Mtc_CallGetPeerDisplayName(info.getMtcCallIdKey());
        String phone = null;
        try (Realm realm = RealmHelper.getRealm(context)) {
            // A matching friend replaces the display name and phone. Its uid is used only when the
            // engine gave no uid and the friend's uid passes isUid.
            ServerFriend friend = BuddyRelationSync.findFriend(realm, userId, peerUri, false, displayName, null, null, null);
            if (friend != null) {
                displayName = friend.getDisplayName();
                phone = friend.getPhone();
                userId = TextUtils.isEmpty(userId) && UserIdUtils.isUid(friend.getUid()) ? friend.getUid() : userId;
            }
            item.setStranger(ContactHelper.isStrangerContact(realm, userId, peerUri, displayName, null, null));
        }
        // An empty uid is stored as "" and logged with the uri and both call ids.
        if (TextUtils.isEmpty(userId)) {
            userId = "";
            Logger.logUi(String.format(Locale.US, "incomingCallUidIsNull,uri:%s,serverCallId:%s,callId:%d", peerUri, item.getServerCallId(), item.getCallId()),
                    "incomingCallUidIsNull");
        }
        item.setUserId(userId);
        item.setPeerUri(peerUri);
        item.setDisplayName(displayName);
        item.setPhone(phone);
        return item;
    }

    public static CallItem fromDialing(Context context, String userId, String peerUri, String displayName,
                                       boolean isVideoCall, String scenario) {
        CallItem item = new CallItem(context, false);
        item.setUserId(userId);
        item.setPeerUri(peerUri);
        item.setDisplayName(displayName);
        item.setVideoCall(isVideoCall);
        item.setScenario(scenario);
        try (Realm realm = RealmHelper.getRealm()) {
            ServerFriend friend = BuddyRelationSync.lookupFriend(realm, item.getUserId(), item.getPeerUri(), false, item.getDisplayName(), null, null);
            item.setPhone(friend != null ? friend.getPhone() : null);
            item.setStranger(ContactHelper.isStrangerContact(realm, item.getUserId(), peerUri, item.getDisplayName(), null, null));
        }
        // Entering state 1 last means routing and callback registration see a fully filled item.
        // Listeners added afterwards never see this transition.
        item.setCallState(1);
        return item;
    }

    public static boolean isRinging(int callState) {
        return callState == 6;
    }

    public static boolean isActive(int callState) {
        // Includes 0, so a fresh item counts as active here.
        return callState < 10;
    }

    public static boolean isInCall(int callState) {
        return callState >= 8 && callState <= 9;
    }

    public static boolean isDialingOrRinging(int callState) {
        return callState == 1 || callState == 6;
    }

    public static boolean isDialing(int callState) {
        return callState == 1;
    }

    public static boolean isConnectingState(int callState) {
        return callState >= 2 && callState <= 5;
    }

    public static boolean isIncomingState(int callState) {
        return callState >= 6 && callState <= 7;
    }

    public static boolean isCallingState(int callState) {
        return callState == 2;
    }

    public interface DataListener {
        /**
         * sync is true for events replayed from a buffer by flushBuffer and false for live
         * delivery.
         */
        void onDataReceived(int callId, String key, String value, boolean sync);

        void onRemoteActionResult(boolean nightVision, boolean starting, boolean success);

        void onDataRemoved(int callId, String key, String value, boolean sync);
    }

    /**
     * Every callback has an empty default, so listeners override only the events they need.
     */
    public static class CallListenerAdapter {
        public void onVideoChanged() {
        }

        public void onRecordNotSupported() {
        }

        public void onCallStateChanged(int oldState, int callState) {
        }

        public void onVideoReceiveStatusChanged(int callId, int videoReceiveStatus, int oldVideoReceiveStatus) {
        }

        public void onRecordingStateChanged(CallRecordingState oldState, CallRecordingState state, boolean recordingVideo) {
        }

        public void onPeerRecordingChanged(boolean recording, boolean isVideo) {
        }

        public void onCallIdChanged(int callId) {
        }

        public void onCallPhaseChanged(int callPhase) {
        }

        public void onRecordingAllowed(boolean allowed) {
        }

        public void onRecordingEnabledChanged(boolean enabled) {
        }

        public void onNetUnavailableChanged(boolean unavailable) {
        }

        public void onLocalViewChanged(boolean inSmallVideo) {
        }

        public void onCameraChanged(boolean cameraOn) {
        }

        public void onFullScreenChanged(boolean fullScreen) {
        }

        public void onRecordPermissionRequested(boolean isVideo) {
        }
    }
}
