package com.zenrimex.cyvabex.call.main;

import android.content.Context;

/**
 * Screen side of the call page. The presenter tolerates a null context only in the audio route
 * update.
 */
public interface CallView {

    void onCallPageReset();

    Context getContext();

    void showToast(String text);

    void showRecordingToast(String id, boolean isRinging);

    void setMicMuted(boolean mute);

    void setRecordingIndicator(boolean isVideo, boolean visible);

    /**
     * All seven parameters are booleans, so a swapped argument still compiles. Keep the order in
     * step with every caller.
     */
    void updateCallControls(boolean isRinging, boolean active, boolean held,
                            boolean speakerMuted, boolean callEnded, boolean conf, boolean recording);

    void updateAudioRouteUi(boolean mute, int resId, String text, boolean isSupport);

    void setSpeakerOn(boolean on);

    void setEncryptionOn(boolean on);

    void setLocalVideoVisible(boolean visible);

    void setStatusText(int resId);

    void setCameraPaused(boolean paused);

    void showErrorText(int resId);

    void setRecordingVisible(boolean visible);

    void setPreviewVisible(boolean visible);

    void finishCall();

    void setEndButtonEnabled(boolean enabled);

    void showStatusText(int resId);

    void showPermissionDialog();

    void setNightVisionOn(boolean on);

}
