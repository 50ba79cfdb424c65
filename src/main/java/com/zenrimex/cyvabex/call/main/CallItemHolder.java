/*
 * Null-safe front for the call item a call screen works with. While no item is set, reads return
 * false, an empty string, 0, -1, the stopped recording state or the invalid user id, and writes
 * are dropped. Listener, camera, mute, recording and night-vision calls pass straight through to
 * the CallItem. Mic mute and stream data go to the MtcCall engine using the item's call id, while
 * speaker and boolean preference methods use the Android audio manager and default shared
 * preferences and work without any item.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;
import android.preference.PreferenceManager;

import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.bean.CallRecordingState;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCall;

/**
 * 封装当前的 callItem，未设置时返回默认值
 */
class CallItemHolder {

    /**
     * May be replaced or cleared with null at any time; every accessor rechecks it on each call
     * instead of caching values.
     */
    private CallItem callItem;

    boolean hasCallItem() {
        return callItem != null;
    }

    void setCallItem(CallItem callItem) {
        this.callItem = callItem;
    }

    /**
     * The listener is attached to the item present right now. A later setCallItem does not move
     * it, so remove it before replacing the item, since removeCallListener only reaches the
     * current one.
     */
    void addCallListener(CallItem.CallListenerAdapter callListener) {
        if (callItem != null) {
            callItem.addListener(callListener);
        }
    }

    void removeCallListener(CallItem.CallListenerAdapter callListener) {
        if (callItem != null) {
            callItem.removeListener(callListener);
        }
    }

    /**
     * Gives the same result as getPhone.
     */
    String getPhoneNumber() {
        return callItem != null ? callItem.getPhone() : "";
    }

    String getDisplayName() {
        return callItem != null ? callItem.getDisplayName() : "";
    }

    boolean isMute() {
        return callItem != null && callItem.isMute();
    }

    void setCameraOn(boolean cameraOn) {
        if (callItem != null) {
            callItem.setCameraOn(cameraOn);
        }
    }

    boolean isCameraOn() {
        return callItem != null && callItem.isCameraOn();
    }

    boolean isVideoReceiving() {
        return callItem != null && callItem.isVideoReceiving();
    }

    boolean isNightVisionOn() {
        return callItem != null && callItem.isNightVisionOn();
    }

    String getPhone() {
        return callItem != null ? callItem.getPhone() : "";
    }

    boolean isRecordingEnabled() {
        return callItem != null && callItem.isRecordingEnabled();
    }

    void setRecordingEnabled(boolean enabled) {
        if (callItem != null) {
            callItem.setRecordingEnabled(enabled);
        }
    }

    void setMute(boolean mute) {
        if (callItem != null) {
            callItem.setMute(mute);
        }
    }

    /**
     * The flag of status 9, which the peer's night vision result raises and clears.
     */
    void setNightVisionOn(boolean nightVisionOn) {
        if (callItem != null) {
            callItem.setNightVisionOn(nightVisionOn);
        }
    }

    boolean isMainBtnInteractTurnOn() {
        return callItem != null && callItem.isMainBtnInteractTurnOn();
    }

    CallRecordingState getRecordingState() {
        return callItem != null ? callItem.getRecordingState() : CallRecordingState.CallRecordingStateStopped;
    }

    void setRecordingState(CallRecordingState recordingState, boolean showTips) {
        if (callItem != null) {
            // Every change made through this holder carries the fixed source tag "self".
            callItem.setRecordingState(recordingState, showTips, "self");
        }
    }

    boolean isRecordingVideo() {
        return callItem != null && callItem.isRecordingVideo();
    }

    boolean isPeerRecording() {
        return callItem != null && callItem.isPeerRecording();
    }

    boolean isPeerRecordingVideo() {
        return callItem != null && callItem.isPeerRecordingVideo();
    }

    boolean isFullScreen() {
        return callItem != null && callItem.isFullScreen();
    }

    int getCallState() {
        return callItem != null ? callItem.getCallState() : 0;
    }

    void setVideoReceiveStatus(int videoReceiveStatus) {
        if (callItem != null) {
            callItem.setVideoReceiveStatus(videoReceiveStatus);
        }
    }

    void rememberCamera() {
        if (callItem != null) {
            callItem.rememberCamera();
        }
    }

    /**
     * Falls back to UserIdUtils.getInvalidId(), which setMicMute and sendStreamData compare
     * against before calling into MtcCall.
     */
    int getCallId() {
        return callItem != null ? callItem.getCallId() : UserIdUtils.getInvalidId();
    }

    /**
     * This is the item's own getId(), separate from getCallId(), with -1 as its default.
     */
    int getCallItemId() {
        return callItem != null ? callItem.getId() : -1;
    }

    CallItem getCallItem() {
        return callItem;
    }

    void setMainBtnInteractTurnOn(boolean turnOn) {
        if (callItem != null) {
            callItem.setMainBtnInteractTurnOn(turnOn);
        }
    }

    boolean isNightVisionSupported() {
        return callItem != null && callItem.isNightVisionSupported();
    }

    void switchToVoice() {
        if (callItem != null) {
            callItem.switchToVoice();
        }
    }

    void setMicMute(boolean micMute) {
        // Talks to the engine only and does not touch CallItem's mute flag, which setMute records
        // separately.
        if (getCallId() != UserIdUtils.getInvalidId()) {
            MtcCall.Mtc_CallSetMicMute(getCallId(), micMute);
        }
    }

    boolean isSpeakerphoneOn(Context context) {
        return AndroidAudioManager.getInstance(context).isSpeakerphoneOn();
    }

    void setSpeakerphoneOn(Context context, boolean enabled) {
        // The flag is passed to scheduleScoStart, so the timing of the switch is left to the audio
        // manager instead of being applied here.
        AndroidAudioManager.getInstance(context).scheduleScoStart(enabled);
    }

    boolean isPreferenceDisabled(Context context, String prefName) {
        // An unset preference reads as false and so counts as disabled; a name never written
        // returns true here.
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(prefName, false);
    }

    void setPreference(Context context, String prefName, boolean value) {
        // apply() writes to disk in the background, but the in-memory value updates at once, so an
        // immediate isPreferenceDisabled already sees it.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(prefName, value).apply();
    }

    boolean sendStreamData(String cmd, String subCmd) {
        // True only when a call id exists and the engine returns Mtc.ZOK for the send; with no
        // item it returns false without calling the engine.
        return getCallId() != UserIdUtils.getInvalidId() && Mtc.ZOK == MtcCall.Mtc_CallSendStreamData(getCallId(), true, cmd, subCmd);
    }
}
