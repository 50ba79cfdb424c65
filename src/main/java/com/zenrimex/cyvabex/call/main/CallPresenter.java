/*
 * Contract the call screen uses to drive its presenter. attachView and detachView bracket the time
 * when call callbacks reach the view, and CallMainPresenter expects loadCallItem to have run
 * before attachView, finishing the view otherwise.
 */
package com.zenrimex.cyvabex.call.main;

import com.zenrimex.cyvabex.manager.AndroidAudioManager;

public interface CallPresenter {

    void attachView(CallView view);

    boolean isAttached();

    void detachView();

    void loadCallItem(int callId);

    void showGameList();

    void setMute(boolean mute);

    int getCallState();

    void hangUp();

    void switchCamera();

    void switchToVoice();

    boolean isRecordingEnabled();

    boolean isVideoReceiving();

    String getRemoteName();

    String getPeerNumber();

    String getDisplayName();

    void setSpeakerphoneOn(boolean on);

    String getPhone();

    void postMuteEvent(boolean mute);

    void startCallNotification();

    void stopCallNotification();

    void setNightVision(boolean value);

    void openMeetingUserPicker();

    void onAudioDeviceEvent(AndroidAudioManager.AudioInfo audioInfo);

    void onAudioRouteRequested();

    void onVoiceRecordClick(boolean on);

    void onVideoRecordClick(boolean on);

    void toggleVoiceRecording(boolean isVideo);

    void markRecordDialogShown(boolean isVideo);

    /**
     * In CallMainPresenter, the third call within 500 ms intervals posts PriorityVisibleHolder.
     */
    void retryConnect();

    void setMainBtnInteractTurnOn(boolean enabled);

    boolean isMainBtnInteractTurnOn();

    void onRecordClick();

    boolean isFullScreen();

    void onPermissionGranted(String callId);

}
