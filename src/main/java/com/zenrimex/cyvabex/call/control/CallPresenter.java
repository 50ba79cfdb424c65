package com.zenrimex.cyvabex.call.control;

import android.graphics.Bitmap;
import android.view.View;

import com.zenrimex.cyvabex.bean.GameBean;
import com.zenrimex.cyvabex.call.bean.CallDisplayOptions;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.video.CallVideoManager;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.model.Person;

import io.realm.Realm;

import java.util.List;

import org.json.JSONArray;

/**
 * Presenter side of the call screen. It works with a CallView handed over through attachView and
 * released through detachView.
 */
public interface CallPresenter extends CallVideoManager.CallState {

    CallItem getCallItem();

    boolean isCallItemReady();

    int getCallState();

    /**
     * Lifecycle hooks mirror the host's start, resume, pause, stop and destroy. setPaused is
     * separate from onPause.
     */
    void start();

    void onCallAnswered();

    void onCallStarted();

    void onCallStateChanged(int state);

    void onCallEnded();

    void onVideoReceived();

    void onCameraRestart();

    void setCameraOn(boolean cameraOn);

    void setSpeakerOn(boolean speakerOn);

    void setRecording(boolean recording);

    void setMuted(boolean muted);

    void setVideoMuted(boolean muted);

    void endCall();

    boolean isMuteEnabled();

    boolean isEndingEnabled();

    View.OnClickListener getClickListener();

    void setFullScreen(boolean fullScreen);

    void setDisplayOptions(CallDisplayOptions options);

    void setSnapshot(Bitmap bitmap);

    void setStickers(List<TouchSticker> stickers);

    void refreshButtons();

    /**
     * The realm is passed in by the caller; the presenter does not hold its own.
     */
    Person findPerson(Realm realm);

    void setDisplayName(String displayName);

    void sendStreamData(String key, String value);

    void sendStreamFile(String file, String apngFile);

    /**
     * startTime comes paired with the history batch it belongs to.
     */
    void onHistoryLoaded(JSONArray histories, long startTime);

    void forwardToSelf(String redialPhone);

    void onGameSelected(GameBean game, boolean hostRecordVideo, boolean hostShowCam);

    void onStart();

    void onStop();

    void onResume();

    void setPaused(boolean paused);

    void onPause();

    void onDestroy();

    void closeView();

    void onAction(int state);

    /**
     * View callbacks are meaningful only between attachView and detachView.
     */
    void attachView(CallView view);

    void detachView();

    void openMessage();

    void shareInvite();

    void startInvite();

    void answerCall();

    void declineCall();

    void switchCamera();

    void startDoodle();

    void stopDoodle();

    void takeScreenshot();

}
