package com.zenrimex.cyvabex.call.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.doodle.DoodleData;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import org.json.JSONArray;

/**
 * View side of the call screen, attached to a CallPresenter. Methods only render what they are
 * given.
 */
public interface CallView {

    void setCallItem(CallItem callItem);

    void setMuted(boolean muted);
    void setRecording(boolean recording);
    void setSpeaker(boolean speaker);
    void setDisplayName(String displayName);
    void setVideoMode(boolean video);
    void setFullScreen(boolean fullScreen);
    /**
     * The parameter name is misleading: it receives whatever status text the caller wants shown.
     */
    void setStatusText(String connecting);
    void showEndingUi();
    void showRingingUi();
    void showConnectingUi();
    void showAnsweringUi();

    void showNumber(String numberText);
    void refreshPeerVideo();
    void updateSmallWindow();
    void hideCallHint();
    void showCallHint();

    void setLocalVideo(boolean localVideo);
    void setCameraOn(boolean cameraOn);

    void showLoading();
    void hideLoading();
    /**
     * Shows the state, message and number together so the three stay consistent on screen.
     */
    void showCallStatus(int callState, String msg, String number);
    void showGame(int gameState, String gameName, String personName, boolean mute, GameRecord mRecord);
    /**
     * Restores the whole doodle layer in one call: colour, number, name, full-screen flag,
     * strokes, stickers, state, snapshot and sticker history.
     */
    void restoreDoodles(int color, String number, String displayName, boolean fullScreen, List<DoodleData> data, JSONArray stickers, int state,
                        Bitmap snapshot, List<TouchSticker> history);
    void updateCallButtons();
    void setCallState(int callState);

    Activity getActivity();

    Intent getIntent();

    void setCallTime(long callTime);

    void setSnapshot(Bitmap snapshot);

    void onFileReceived(File file);

    void showMessage(String message);

    void showStreamData(String key, String value);

    void showMediaMessage(String fileType, String streamFile, boolean self);

    void onCallStarted();

    void onCallEnded();

    void onVideoStarted();

    void onVideoStopped();

    void onRecordStarted();

    void onRecordStopped();

    void showVideoView();

    Bitmap getDoodleSnapshot();

    void hideVideoView();

    void setVideoState(boolean videoOn, boolean fullScreen);

    void showStickers();

    Bitmap getSnapshot();

    /**
     * Lets the presenter query data through the view's realm instead of opening its own.
     */
    Realm getRealm();

    Context getContext();

    void showRecordResult(boolean videoOn, boolean isSender, long duration, String target);

    void resetDoodles();

    boolean isDoodleEnabled();

    void clearDoodles();
}
