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

    void onCallItemSelected(int callId);

    /**
     * View callbacks are meaningful only between attachView and detachView.
     */
    void attachView(CallView view);

    void detachView();

    void onVisible();

    int getStatus();

    void onDoodleStart();

    void onDoodleEnd();

    void syncDoodle();

    /**
     * startTime comes paired with the history batch it belongs to.
     */
    void sendDoodleData(JSONArray histories, long startTime);

    void sendDoodleState();

    void sendDoodleStopState();

    void shareDoodle(boolean asFile);

    void startDoodleSync();

    void startGame();

    void startWebGame(GameBean game, boolean initiative, boolean inviter);

    void onGameStart();

    void syncImageShare();

    void stopImageShare();

    void inviteContact();

    void onInviteLinkShared(String link);

    void setSwapFlag(boolean swapFlag);

    void switchCamera();

    void requestOverlayPermission();

    void resetCallState();

    CallItem getCallItem();

    void setProperty(String key, String value);

    void removeProperty(String key, String value);

    boolean isMuted();

    /**
     * The realm is passed in by the caller; the presenter does not hold its own.
     */
    Person toPerson(Realm realm);

    void restorePendingSync();

    void loadUserInfo();

    void toggleFaceMode();

    void saveDoodle();

    void setVideoOn(boolean on);

    void releaseDoodleResources();

    void onHangup();

    void stopRecording();

    void openGameRanking();

    void onCallAction(boolean toggle);

    void onGameRequest(String value);

    void setCallMode(int callMode);

    void setDoodleBitmap(Bitmap bitmap);

    void setStickers(List<TouchSticker> stickers);

    boolean isFullScreen();

    boolean checkPermissions();

    void setLoading(boolean loading);

    View.OnClickListener getClickListener();

    void setSharingEnabled(boolean sharingEnabled);

    void setPrivateMode(boolean privateMode);

    void onActionReceived(CallDisplayOptions action);

    void postEnabledState();

}
