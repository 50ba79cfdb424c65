/*
 * Passive call screen surface driven by CallMainPresenter. getContext supplies the Context used
 * for strings, preferences and the audio manager.
 */
package com.zenrimex.cyvabex.call.main;

import android.content.Context;

public interface CallView {

    void postGameListEvent();

    Context getContext();

    void showToast(String text);

    /**
     * CallMainPresenter passes the phone number and the recording-enabled flag here.
     */
    void openMeetingUserPicker(String id, boolean isRinging);

    void setFeaturePanelVisible(boolean visible);

    void setRecordingIndicator(boolean isVideo, boolean visible);

    /**
     * CallMainPresenter fills these seven flags by position with recording enabled, camera on,
     * mute, speakerphone on, night vision supported, night vision on, and whether a phone number
     * is present.
     */
    void updateCallControls(boolean isRinging, boolean active, boolean held,
                            boolean speakerMuted, boolean callEnded, boolean conf, boolean recording);

    void updateAudioRouteUi(boolean mute, int resId, String text, boolean isSupport);

    void setPanelsVisible(boolean visible);

    void showVideoRecordButton(boolean show);

    void setFlipButtonEnabled(boolean enabled);

    void setStatusText(int resId);

    void setCallPhoneButtonEnabled(boolean enabled);

    void showErrorText(int resId);

    void setCameraButtonSelected(boolean selected);

    void setNightVisionButtonSelected(boolean selected);

    void finishCall();

    void showRecordIntroDialog(boolean isVideo);

    void showStatusText(int resId);

    void showPermissionDialog();

    void setCallViewHidden(boolean hidden);

}
