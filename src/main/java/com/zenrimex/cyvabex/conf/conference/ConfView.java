package com.zenrimex.cyvabex.conf.conference;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.zenrimex.conference.BaseConference;

/**
 * Screen contract driven by ConfPresenter. The local, remote and share views must exist when
 * subscribeEvents runs, because click streams are bound to them there.
 */
public interface ConfView {
    void showLocalVideo(View videoView);

    void showRemoteVideo(View videoView);

    void showShareView(View shareView);

    void setTitle(String title);

    View getLocalVideoView();

    View getRemoteVideoView();

    View getShareView();

    Context getContext();

    void setAudioRoute(boolean speaker, int drawableId, String name, boolean showName);

    void showShareContent(BaseConference sdk, String uid);

    void showLeaveDialog();

    void updateControlState();

    Activity getHostActivity();

    void setHost(boolean host);

    void refreshControls();

    void refreshParticipants();

    void showToast(int resId);

    void setMuted(boolean mute);

    void showUnmuteHint();

    void setAddMemberEnabled(boolean enabled);

    void showParticipants();

    void detachViews();

    void showRejoinHint();

    void refreshAll();
}
