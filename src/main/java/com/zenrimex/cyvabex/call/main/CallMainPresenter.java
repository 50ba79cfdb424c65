/*
 * Mediates between a call item looked up through CallManager and a CallView, so loadCallItem must
 * run before attachView. attachView either finishes the view when no call item was found, or
 * pushes the current control state to the view and then subscribes to call item callbacks,
 * EventBus events and three RxBus event types; detachView undoes all three subscriptions.
 * Callbacks from the call item (call state, camera, own and peer recording) update the view, and
 * the recording banner is posted over EventBus from refreshRecordingUi. Audio route changes from
 * several sources all end in updateAudioRouteUi, and retryConnect counts retries that a delayed
 * ResetTask clears.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.text.TextUtils;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.call.bean.CallDisplayOptions;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.bean.CallRecordingState;
import com.zenrimex.cyvabex.call.notification.CallNotificationService;
import com.zenrimex.cyvabex.conf.ToneController;
import com.zenrimex.cyvabex.holder.HeadsetRemovedEvent;
import com.zenrimex.cyvabex.holder.EnabledHolder;
import com.zenrimex.cyvabex.holder.PriorityVisibleHolder;
import com.zenrimex.cyvabex.holder.ResultHolder;
import com.zenrimex.cyvabex.holder.SizeCaptionHolder;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AppUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.R;
import com.cyvabex.ui.CallLauncher;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class CallMainPresenter extends CallItem.CallListenerAdapter implements CallPresenter {

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the presenter, so
     * resetTask runs on that thread.
     */
    private Handler handler = new Handler();
    private CallView view;
    private CallItemHolder callSession = new CallItemHolder();
    /**
     * ResetTask reaches the presenter only through a weak reference, so a pending delayed post
     * does not hold the presenter strongly.
     */
    private ResetTask resetTask = new ResetTask(this);
    /**
     * Retries counted by retryConnect; a ResetTask that is allowed to run puts it back to 0.
     */
    private int retryCount;

    CallMainPresenter() {

    }

    @Override
    public void loadCallItem(int callId) {
        CallItem callItem = CallManager.getInstance().findCallById(callId);
        callSession.setCallItem(callItem);
    }

    @Override
    public void attachView(CallView v) {
        view = v;

        // hasCallItem is false when loadCallItem found no call for its id; the view is then
        // finished and no listeners are registered.
        if (callSession.hasCallItem()) {
            view.updateCallControls(
                    callSession.isRecordingEnabled(),
                    callSession.isCameraOn(),
                    callSession.isMute(),
                    callSession.isSpeakerphoneOn(view.getContext()),
                    callSession.isNightVisionSupported(),
                    callSession.isNightVisionOn(),
                    !TextUtils.isEmpty(callSession.getPhone()));
            // Reapplies the stored mute flag to the microphone, so a view that is attached again
            // keeps the call's mute state.
            callSession.setMicMute(callSession.isMute());
            view.setCameraButtonSelected(callSession.isCameraOn());
            if (callSession.isRecordingEnabled()) {
                view.setNightVisionButtonSelected(callSession.isNightVisionOn());
            }
            // Audio type 0 is the receiver row in updateAudioRouteUi; updateAudioRouteUi replaces
            // it with the speaker row when no devices report as connected.
            updateAudioRouteUi(0, AndroidAudioManager.getInstance(App.getInstance()).getActiveDeviceName());
            onFullScreenChanged(callSession.isFullScreen());
            // The indicator counts as active while our own recording is only requested as well as
            // while it runs.
            boolean isRecording = (callSession.getRecordingState() == CallRecordingState.CallRecordingStateRequesting
                    || callSession.getRecordingState() == CallRecordingState.CallRecordingStateRecording);
            view.setRecordingIndicator(callSession.isRecordingVideo(), isRecording);
            refreshRecordingUi();
            // Registration comes after the view is populated, so callbacks only arrive once the
            // view holds the starting state; detachView removes each registration made here.
            callSession.addCallListener(this);
            EventBus.getDefault().register(this);

            // Disposables are keyed by this presenter so that RxDisposables.disposeAll(this) in
            // detachView ends all three streams together.
            RxDisposables.addDisposable(this, RxBus.getInstance()
                    .observeType(SizeCaptionHolder.class)
                    .doOnNext(peerStatus -> onPeerStatusChanged(peerStatus))
                    .subscribe());
            RxDisposables.addDisposable(this, RxBus.getInstance()
                    .observeType(HeadsetRemovedEvent.class)
                    .doOnNext(configMarker -> onConfigChanged(configMarker))
                    .subscribe());
            RxDisposables.addDisposable(this, RxBus.getInstance()
                    .observeType(EnabledHolder.class)
                    .doOnNext(remoteStop -> onRemoteRecordStopped(remoteStop))
                    .subscribe());
        } else {
            view.finishCall();
        }
    }

    private void onPeerStatusChanged(SizeCaptionHolder peerStatus) throws Exception {
        // The event's height field is used as the audio type and its caption as the device name.
        updateAudioRouteUi(peerStatus.getHeight(), peerStatus.getCaption());
    }

    private void onConfigChanged(HeadsetRemovedEvent configMarker) throws Exception {
        refreshAudioRoute();
    }

    /**
     * An enabled flag stops our own recording and keeps its video or voice kind. Otherwise a stop
     * notice goes to the peer over the stream channel, with the key and value chosen by whether
     * the peer records video.
     */
    private void onRemoteRecordStopped(EnabledHolder remoteStop) throws Exception {
        if (remoteStop.getEnabled()) {
            callSession.setRecordingState(CallRecordingState.CallRecordingStateStopped, callSession.isRecordingVideo());
        } else {
            String key = callSession.isPeerRecordingVideo() ? "video_record_key" : "voice_record_key";
            String statusJson = callSession.isPeerRecordingVideo() ? "video_record_value_stop_peer" : "voice_record_value_stop_peer";
            callSession.sendStreamData(key, statusJson);
        }
    }

    @Override
    public void detachView() {
        EventBus.getDefault().unregister(this);
        RxDisposables.disposeAll(this);
        callSession.removeCallListener(this);
    }

    @Override
    public boolean isAttached() {
        return view != null;
    }

    @Override
    public int getCallState() {
        return callSession.getCallItemId();
    }

    @Override
    public void hangUp() {
        CallManager.getInstance().terminateCall(callSession.getCallItem(), 1000, "self");
    }

    @Override
    public void setMute(boolean mute) {
        // The flag is stored before it is applied to the microphone, so attachView and
        // onCallIdChanged can reapply it later.
        callSession.setMute(mute);
        callSession.setMicMute(mute);
    }

    @Override
    public void onFullScreenChanged(boolean full) {
        view.setCallViewHidden(full);
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        callSession.setSpeakerphoneOn(view.getContext(), on);
    }

    @Override
    public void postMuteEvent(boolean mute) {
        EventBus.getDefault().post(new ResultHolder(7).setEnabled(mute));
    }

    @Override
    public void onVoiceRecordClick(boolean on) {
        // When the intro-dialog preference reports disabled, the dialog is shown and recording
        // does not start yet; otherwise recording toggles at once.
        if (callSession.isPreferenceDisabled(view.getContext(), "key_voice_record_dialog_showed")) {
            view.showRecordIntroDialog(false);
        } else {
            toggleVoiceRecording(false);
        }
    }

    /**
     * Only two states act. Stopped moves to Requesting with the kind asked for, and Recording
     * moves to Stopped with the kind already in use. A tap while a request is pending does
     * nothing.
     */
    @Override
    public void toggleVoiceRecording(boolean isVideo) {
        switch (callSession.getRecordingState()) {
            case CallRecordingStateStopped:
                // Enable recording
                callSession.setRecordingState(CallRecordingState.CallRecordingStateRequesting, isVideo);
                break;
            case CallRecordingStateRecording:
                // Disable recording
                callSession.setRecordingState(CallRecordingState.CallRecordingStateStopped, callSession.isRecordingVideo());
                break;
        }
    }

    @Override
    public void onVideoRecordClick(boolean on) {
        // Same flow as onVoiceRecordClick, with the video preference key and a video intro dialog.
        if (callSession.isPreferenceDisabled(view.getContext(), "key_video_record_dialog_showed")) {
            view.showRecordIntroDialog(true);
        } else {
            toggleVoiceRecording(true);
        }
    }

    @Override
    public void setNightVision(boolean value) {
        // The request is sent to the peer as JSON under the remote_action key. If building the
        // JSON throws, the stack trace is printed and nothing is sent.
        JSONObject nightVision = new JSONObject();
        String nightVisionState = value ? "remote_op_json_value_feature_night_vision_start" : "remote_op_json_value_feature_night_vision_stop";
        try {
            nightVision.put("remote_op_json_key_feature", nightVisionState);
            nightVision.put("remote_op_json_key_action", "remote_op_json_value_action_request");
            callSession.sendStreamData("remote_action", nightVision.toString());
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void openMeetingUserPicker() {
        view.openMeetingUserPicker(callSession.getPhoneNumber(), callSession.isRecordingEnabled());
    }

    @Override
    public void markRecordDialogShown(boolean isVideo) {
        // Falls back to the application context so the flag can still be saved when no view is
        // attached.
        Context context = view != null ? view.getContext() : App.getInstance();
        String key = isVideo ? "key_video_record_dialog_showed" : "key_voice_record_dialog_showed";
        callSession.setPreference(context, key, true);
    }

    @Override
    public String getRemoteName() {
        return callSession.getDisplayName();
    }

    @Override
    public String getPeerNumber() {
        return callSession.getPhoneNumber();
    }

    @Override
    public String getDisplayName() {
        return callSession.getDisplayName();
    }

    @Override
    public void startCallNotification() {
        CallNotificationService.start(view.getContext(), callSession.getCallItem());
    }

    @Override
    public void stopCallNotification() {
        CallNotificationService.stop(view.getContext(), callSession.getCallItem());
    }

    @Override
    public String getPhone() {
        return callSession.getPhone();
    }

    @Override
    public void setMainBtnInteractTurnOn(boolean enabled) {
        callSession.setMainBtnInteractTurnOn(enabled);
    }

    @Override
    public boolean isMainBtnInteractTurnOn() {
        return callSession.isMainBtnInteractTurnOn();
    }

    @Override
    public void onRecordClick() {
        // If AppUtils reports recording as blocked, the call screen is finished instead of showing
        // the permission dialog.
        if (AppUtils.isRecordingBlocked(view.getContext())) {
            view.finishCall();
        } else {
            view.showPermissionDialog();
        }
    }

    @Override
    public boolean isFullScreen() {
        return callSession.isFullScreen();
    }

    @Override
    public void onPermissionGranted(String callId) {
        // The current call is ended only when CallLauncher reports that the dial succeeded.
        if (CallLauncher.dialNumber(view.getContext(), callId)) {
            CallManager.getInstance().terminateCall(callSession.getCallItem(), 1000, "self");
        }
    }

    @Override
    public void showGameList() {
        view.postGameListEvent();
    }

    /**
     * Each call cancels the pending reset and then counts. A reset runs only when 500 ms pass
     * without another call. For example, three calls less than 500 ms apart reach 3, reset the
     * count and post PriorityVisibleHolder; with a 600 ms gap the count returns to 0 in between.
     */
    @Override
    public void retryConnect() {
        handler.removeCallbacks(resetTask);
        retryCount++;
        if (retryCount < 3) {
            handler.postDelayed(resetTask, 500);
        } else {
            resetRetryCount();
            EventBus.getDefault().post(new PriorityVisibleHolder(callSession.getCallId(), callSession.isRecordingEnabled()));
        }
    }

    private void resetRetryCount() {
        retryCount = 0;
    }

    @Override
    public void switchToVoice() {
        callSession.setCameraOn(false);
        // Uses the same value that onVideoReceiveStatusChanged treats as hiding the video record
        // button.
        callSession.setVideoReceiveStatus(1668245094);
        callSession.switchToVoice();
    }

    @Override
    public void switchCamera() {
        callSession.rememberCamera();
    }

    @Override
    public void onAudioDeviceEvent(AndroidAudioManager.AudioInfo audioInfo) {
        updateAudioRouteUi(audioInfo.getAudioType(), audioInfo.getAudioName());
    }

    @Override
    public void onAudioRouteRequested() {
        updateAudioRouteUi(
                AndroidAudioManager.getInstance(view.getContext()).getAudioType(),
                AndroidAudioManager.getInstance(view.getContext()).getActiveDeviceName());
    }

    @Override
    public boolean isRecordingEnabled() {
        return callSession.isRecordingEnabled();
    }

    @Override
    public boolean isVideoReceiving() {
        return callSession.isVideoReceiving();
    }

    @Override
    public void onCallStateChanged(int callId, int callState) {
        // Call item callbacks can arrive before a view is attached; they are then ignored.
        if (view == null) {
            return;
        }
        // States below 9 hide the feature panel, state 9 shows the panels and the video record
        // button when video is received, and higher states hide the panels. In the first two cases
        // the flip button is enabled only when front and back cameras both exist and the camera is
        // on, so state 9 with the camera off leaves it disabled.
        if (callState < 9) {
            view.setFeaturePanelVisible(false);
            view.setFlipButtonEnabled(JtCameraUtils.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    && JtCameraUtils.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK) && callSession.isCameraOn());
            view.setCallPhoneButtonEnabled(!TextUtils.isEmpty(callSession.getPhone()));
        } else if (callState == 9) {
            view.setPanelsVisible(true);
            view.setFlipButtonEnabled(JtCameraUtils.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
                    && JtCameraUtils.hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK) && callSession.isCameraOn());
            view.setCallPhoneButtonEnabled(!TextUtils.isEmpty(callSession.getPhone()));
            view.showVideoRecordButton(callSession.isVideoReceiving());
        } else {
            view.setPanelsVisible(false);
        }
    }

    @Override
    public void onVideoReceiveStatusChanged(int callId, int enableVideo, int disableVideo) {
        if (view == null) {
            return;
        }
        // Only these two values change the button; any other value leaves it as it is.
        if (enableVideo == 1668245094) {
            view.showVideoRecordButton(false);
        } else if (enableVideo == 1852992876) {
            view.showVideoRecordButton(true);
        }
    }

    @Override
    public void onRecordingEnabledChanged(boolean enabled) {
        if (enabled) {
            showVideoLayout();
        } else {
            hideVideoLayout();
        }
    }

    @Override
    public void onCallIdChanged(int callId) {
        // A new call id gets the stored mute state applied again.
        callSession.setMicMute(callSession.isMute());
    }

    @Override
    public void onCameraChanged(boolean enabled) {
        if (view != null) {
            view.setFlipButtonEnabled(enabled);
            view.setCameraButtonSelected(enabled);
        }
    }

    @Override
    public void onRecordingStateChanged(CallRecordingState oldState, CallRecordingState newState, boolean isVideo) {
        if (oldState == CallRecordingState.CallRecordingStateStopped && newState == CallRecordingState.CallRecordingStateRequesting) {
            view.setRecordingIndicator(isVideo, true);
        } else if (oldState == CallRecordingState.CallRecordingStateRequesting && newState == CallRecordingState.CallRecordingStateRecording) {
            view.showErrorText(isVideo ? R.string.vip_video_record_start : R.string.vip_voice_record_start);
        } else if (oldState == CallRecordingState.CallRecordingStateRequesting && newState == CallRecordingState.CallRecordingStateStopped) {
            view.setRecordingIndicator(isVideo, false);
            view.showToast(view.getContext().getString(isVideo ? R.string.Video_record_permission_denied : R.string.Voice_record_permission_denied, callSession.getDisplayName()));
            // The refusal also plays the connect tone from ToneController.
            ToneController.getInstance().playConnectTone();
        } else if (oldState == CallRecordingState.CallRecordingStateRecording && newState == CallRecordingState.CallRecordingStateStopped) {
            view.setRecordingIndicator(isVideo, false);
            view.showStatusText(R.string.Saved_to_memories);
        } else {
            Logger.error("CallMainPresenter", "onRecordingStateChanged error, oldState:" + oldState + ", newState:" + newState + ", isVideo:" + isVideo);
        }
        refreshRecordingUi();
    }

    @Override
    public void onPeerRecordingChanged(boolean enabled, boolean isVideo) {
        if (view == null) {
            return;
        }
        if (enabled) {
            view.setStatusText(isVideo ? R.string.Video_recording_hint : R.string.Voice_recording_hint);
        }
        refreshRecordingUi();
    }

    @Override
    public void onRecordPermissionRequested(boolean isVideo) {
        if (view == null) {
            return;
        }
        view.setRecordingIndicator(isVideo, false);
        refreshRecordingUi();
    }

    @Override
    public void onRecordNotSupported() {
        if (view == null) {
            return;
        }
        view.showToast(view.getContext().getString(R.string.Operation_not_support_format, ""));
    }

    @Subscribe
    public void onCallEvent(ResultHolder event) {
        if (event == null) {
            return;
        }
        switch (event.getStatus()) {
            case 14:
                onCameraChanged(event.getEnabled());
                break;
            case 9:
                view.setNightVisionButtonSelected(event.getEnabled());
                callSession.setNightVisionOn(event.getEnabled());
                break;
        }
    }

    /**
     * Peer recording takes priority and posts a non-visible banner carrying the peer text. Without
     * it, our own state decides: Recording gives a visible, highlighted banner with no text,
     * Requesting gives a visible banner with the waiting text, and anything else posts the idle
     * event.
     */
    private void refreshRecordingUi() {
        if (view == null) {
            return;
        }

        if (callSession.isPeerRecording()) {
            int res = callSession.isPeerRecordingVideo() ? R.string.recording_video_format : R.string.recording_voice_format;
            postRecordingStatus(false, false, view.getContext().getString(res, getRemoteName()));
        } else {
            if (callSession.getRecordingState() == CallRecordingState.CallRecordingStateRecording) {
                postRecordingStatus(true, true, "");
            } else if (callSession.getRecordingState() == CallRecordingState.CallRecordingStateRequesting) {
                postRecordingStatus(true, false, view.getContext().getString(R.string.Waiting_to_allow_recording_format, getRemoteName()));
            } else {
                postRecordingIdle();
            }
        }
    }

    /**
     * Posts the banner options as ResultHolder status 18; postRecordingIdle posts status 19 with
     * no payload.
     */
    private void postRecordingStatus(boolean visible, boolean highlighted, String text) {
        CallDisplayOptions options = new CallDisplayOptions();
        options.setVisible(visible);
        options.setHighlighted(highlighted);
        options.setLabel(text);
        EventBus.getDefault().post(new ResultHolder(18).setPayload(options));
    }

    private void postRecordingIdle() {
        EventBus.getDefault().post(new ResultHolder(19));
    }

    private void refreshAudioRoute() {
        updateAudioRouteUi(
                AndroidAudioManager.getInstance(view.getContext()).getAudioType(),
                AndroidAudioManager.getInstance(view.getContext()).getActiveDeviceName());
    }

    /**
     * When hasConnectedDevices returns true, types 0 to 3 pick the receiver, speaker, headset and
     * Bluetooth rows. An unknown type sends resId 0, null text and mute true. When it returns
     * false, the speaker row is always shown and mute is true only for type 1. For example, type 2
     * gives the speaker row with mute false.
     */
    private void updateAudioRouteUi(int audioType, String name) {
        // Can be reached from RxBus and audio callbacks without an attached view, so it returns
        // without a context.
        if (view == null || view.getContext() == null) {
            return;
        }

        boolean mute = true;
        int resId = 0;
        String text = null;
        Context context = view.getContext();
        boolean isSupport = AndroidAudioManager.getInstance(context).hasConnectedDevices();
        if (isSupport) {
            switch (audioType) {
                case 0:
                    resId = R.drawable.conf_receiver_state;
                    text = context.getString(R.string.Receiver);
                    break;
                case 1:
                    resId = R.drawable.call_speaker_state;
                    text = context.getString(R.string.Speaker);
                    break;
                case 2:
                    resId = R.drawable.conf_headset_state;
                    text = context.getString(R.string.Headset);
                    break;
                case 3:
                    resId = R.drawable.conf_bluetooth_state;
                    // The name argument is used only here; an empty name falls back to the generic
                    // Bluetooth label.
                    text = TextUtils.isEmpty(name) ? context.getString(R.string.Bluetooth) : name;
                    break;
            }
        } else {
            mute = audioType == 1;
            resId = R.drawable.call_speaker_state;
            text = context.getString(R.string.Speaker);
        }
        // isSupport is passed on so the view can tell the device list case from the speaker-only
        // case.
        view.updateAudioRouteUi(mute, resId, text, isSupport);
    }

    /**
     * Shows the controls with recording turned off, resets the route row to type 0, and posts
     * ResultHolder statuses 10 and 13, the latter with enabled false.
     */
    private void hideVideoLayout() {
        view.updateCallControls(false, callSession.isCameraOn(), callSession.isMute(), callSession.isSpeakerphoneOn(view.getContext()), callSession.isNightVisionSupported(), callSession.isNightVisionOn(), !TextUtils.isEmpty(callSession.getPhone()));
        updateAudioRouteUi(0, AndroidAudioManager.getInstance(App.getInstance()).getActiveDeviceName());
        EventBus.getDefault().post(new ResultHolder(10));
        EventBus.getDefault().post(new ResultHolder(13).setEnabled(false));
    }

    private void showVideoLayout() {
        // Same as hideVideoLayout with recording turned on, and without the two EventBus posts.
        view.updateCallControls(true, callSession.isCameraOn(), callSession.isMute(), callSession.isSpeakerphoneOn(view.getContext()), callSession.isNightVisionSupported(), callSession.isNightVisionOn(), !TextUtils.isEmpty(callSession.getPhone()));
        updateAudioRouteUi(0, AndroidAudioManager.getInstance(App.getInstance()).getActiveDeviceName());
    }

    private static class ResetTask implements Runnable {

        private WeakReference<CallMainPresenter> presenterRef;

        ResetTask(CallMainPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void run() {
            // A presenter that has already been collected is skipped, so the task does nothing.
            CallMainPresenter presenter = presenterRef == null ? null : presenterRef.get();
            if (presenter != null) {
                presenter.resetRetryCount();
            }
        }

    }

}
