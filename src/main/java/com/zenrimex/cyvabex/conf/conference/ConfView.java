package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenrimex.conference.BaseConference;

/**
 * Screen contract driven by ConfPresenter. The mute, speaker and camera buttons must exist when
 * subscribeEvents runs, because click streams are bound to them there.
 */
public interface ConfView {
    void toggleSelfMute(View muteButton);

    void selectAudioRoute(View speakerButton);

    void toggleCameraWithPermission(View cameraButton);

    void setTitle(String title);

    View getMuteButton();

    View getSpeakerButton();

    View getCameraButton();

    Context getContext();

    void setAudioRoute(boolean speaker, int drawableId, String name, boolean showName);

    void showShareContent(BaseConference sdk, String uid);

    void showPermissionDialog();

    void stopChronometer();

    Activity getHostActivity();

    void setHost(boolean host);

    void showConnecting();

    void showWaitingOthers();

    void setStatusText(int resId);

    void setControlsEnabled(boolean enabled);

    void showUnmuteHint();

    void showHostEndDialog(boolean canLeave);

    void showMemberEndDialog();

    void detachViews();

    void showRejoinHint();

    void startChronometer();
}
