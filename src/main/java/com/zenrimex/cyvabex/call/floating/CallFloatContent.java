/*
 * Links one CallItem to a CallFloatView. It turns call callbacks into view updates, timer, live
 * video, status text or game ranking, and leaves all call queries to CallFloatHelper. attachView
 * must come before registerObserver, because callbacks use view without a null check. Only
 * onRotation guards against a detached view.
 */
package com.zenrimex.cyvabex.call.floating;

import android.content.Context;
import android.view.View;

import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.call.game.session.GameSession;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.cloud.lemon.ST_MTC_RECT;

class CallFloatContent extends CallItem.CallListenerAdapter {
    private CallFloatHelper helper;
    private CallFloatView view;

    CallFloatContent(CallItem item) {
        helper = new CallFloatHelper(item);
    }

    void attachView(CallFloatView view) {
        this.view = view;
        // Replays the current state with old state 0, so a newly attached view shows the right
        // mode before any real callback arrives.
        onCallStateChanged(0, helper.getCallState());
    }

    void detachView() {
        view = null;
    }

    void registerObserver() {
        helper.addObserver(this);
    }

    void unregisterObserver() {
        helper.removeObserver(this);
    }

    void openCall() {
        helper.openCallActivity(view.getContext());
    }

    View createVideoView() {
        return new MtcZmfVideoView(view.getContext())
                .setRenderSource(helper.getCallName(), -1, -1)
                .setFrameListener(this::onRotation);
    }

    private void onRotation(int rotate, int inWidth, int inHeight) {
        // Frame callbacks can still arrive after detachView, so this drops them.
        if (view == null) return;
        // Rotations of 0 or 180 give true, which becomes the isLandscape argument of getVideoRect.
        // 90 or 270 give false.
        boolean rotateSwap = rotate == 0 || rotate == 180;
        view.resizeVideo(rotateSwap);
    }

    ST_MTC_RECT getVideoRect(Context context, boolean isLandscape) {
        return helper.getVideoRect(context, isLandscape);
    }

    boolean isSameCall(CallItem item) {
        return helper.isSameCall(item);
    }

    @Override
    public void onCallStateChanged(int oldState, int newState) {
        // In state 9 a video call shows the timer with the video icon until remote video arrives,
        // then shows the live video.
        if (newState == 9 && helper.isVideoCall()) {
            if (helper.isNotConnected()) {
                view.showTimer(helper.getStartTime(), true);
                return;
            } else {
                view.showVideo();
                return;
            }
        } else if (newState == 9) {
            view.showTimer(helper.getStartTime(), false);
            return;
        } else if (newState >= 10 && newState <= 12) {
            GameRecord gameRecord = GameSession.getInstance().getModel();
            if (gameRecord != null) {
                view.showGameRanking(gameRecord);
                GameSession.getInstance().clearModel();
            }
            helper.endCall();
            return;
        }
        // Any other state shows the status text from CallUtils.statusText.
        view.showStatus(helper.getCallTitle(view.getContext()), helper.isVideoCall());
    }

    @Override
    public void onVideoReceiveStatusChanged(int callId, int newStatus, int oldStatus) {
        // Ignores callId and statuses and re-reads whether video is being received.
        if (helper.isNotConnected()) {
            view.showTimer(helper.getStartTime(), helper.isVideoCall());
        } else {
            view.showVideo();
        }
    }

    @Override
    public void onRecordingEnabledChanged(boolean isLocalRecording) {
        // Acts only in state 9, and then picks between timer and video the same way as above.
        if (!helper.isOnHold()) return;
        if (helper.isNotConnected()) {
            view.showTimer(helper.getStartTime(), helper.isVideoCall());
        } else {
            view.showVideo();
        }
    }
}
