/*
 * Declares what the call screen's presenter offers to its CallView. This covers lifecycle hooks,
 * starting, ending and hanging up voice and video calls, doodle, game and image-share sessions,
 * stream data, the floating window, recording, and permission and network checks. It extends
 * CallVideoManager.CallState, so any implementation also answers that interface. attachView and
 * detachView bracket the time a CallView is bound to it.
 */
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

public interface CallPresenter extends CallVideoManager.CallState {

    void onCallItemSelected(int callId);

    void attachView(CallView view);

    void detachView();

    void onVisible();

    int getCallItemId();

    void startVideoCall();

    void startVoiceCall();

    void syncDoodle();

    void cacheDoodleData(JSONArray histories, long startTime);

    void sendDoodleState();

    void sendDoodleStopState();

    void shareDoodle(boolean asFile);

    void stopDoodleSync();

    void startGame();

    void startWebGame(GameBean game, boolean initiative, boolean inviter);

    void onGameClosed();

    void syncImageShare();

    void stopImageShare();

    void callPeerPhone();

    void dialNumber(String number);

    void setFullScreen(boolean fullScreen);

    void endCall();

    void showFloatWindow();

    void hideFloatWindow();

    CallItem getCallItem();

    void sendStreamData(String key, String value);

    void sendStreamFile(String fileType, String streamFile);

    boolean isCallEnded();

    Person toPerson(Realm realm);

    void restorePendingSync();

    void loadUserInfo();

    void toggleFaceMode();

    void saveDoodle();

    void endCallOnMobileNetwork(boolean videoCall);

    void restartAudio();

    void onHangup();

    void stopRecording();

    void openGameRanking();

    void onCallAction(boolean toggle);

    void onGameRequest(String value);

    void setDoodleColor(int color);

    void setDoodleBitmap(Bitmap bitmap);

    void setStickers(List<TouchSticker> stickers);

    boolean isFullScreen();

    boolean checkPermissions();

    void setLoading(boolean loading);

    View.OnClickListener getClickListener();

    void setCameraOn(boolean cameraOn);

    void setLocalViewInSmallVideo(boolean inSmallVideo);

    void onActionReceived(CallDisplayOptions action);

    void postEnabledState();

}
