/*
 * Declares what the call screen must let its presenter do. The presenter can reach the host
 * Intent, Context, Activity and a Realm, and drive the UI for the call timer, the incoming, main
 * and abnormal call layouts, doodle, games, image sharing, video preview, recording, dialogs and
 * permission requests. Methods that return values, such as the snapshot and doodle bitmaps,
 * isMainPanelOpen and switchFaceMode, let the presenter read view state without holding widgets.
 */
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

public interface CallView {

    Intent getIntent();

    Context getContext();

    Activity getActivity();

    void setUserName(String name);

    void setChronometerText(String text);

    void hideChronometer();

    void startChronometer(long base);

    void stopChronometer();

    void showIncomingCall();

    void showMainCall();

    /**
     * Takes the call item to show as an argument rather than reading it from the presenter.
     */
    void showAbnormalCall(CallItem mCallItem);

    void openHome();

    void closeCall();

    void showDoodle(int style, String sessionId, String startTime, boolean faseMode, List<DoodleData> records, JSONArray strokeData, int currentStyle, Bitmap doodleBg, List<TouchSticker> lastStickerList);

    void applyDoodleUpdate(String tag, String data);

    void pauseDoodle();

    void setDoodleActive(boolean captureCall, boolean receiverActive);

    void resumeCallUi();

    void hideDoodle();

    void showGame(int callId, String senderId, String receiverId, boolean reconnected, GameRecord gameRecord);

    void updateGameData(int type, String key, String message);

    void showImageShare(int mode);

    void setShareImage(Bitmap bitmap);

    void hideImageShare();

    void dismissSavingDialog();

    Bitmap getSnapshotBitmap();

    Bitmap getDoodleBitmap();

    void saveDoodleFile(File file);

    void stopVideoPreview();

    void resumeVideoPreview();

    void restoreVideoPreview();

    Realm getRealm();

    /**
     * The flag tells the view whether the call is video; permissions for dialing and answering are
     * requested through separate methods.
     */
    void requestDialPermissions(boolean video);

    void requestAnswerPermissions(boolean video);

    void onWebGameFinished();

    void showWebGame(String gameType, String gameId, boolean mShowToastAfterLoadPage);

    void sendWebGameMessage(String message);

    void showCameraError();

    boolean isMainPanelOpen();

    void requestStoragePermission();

    void showWifiWarning(boolean isVideoCall);

    void confirmWifiDialog();

    void showAudioError(boolean isResumed);

    void dismissAllDialogs();

    void setPortraitLocked(boolean locked);

    void onVideoLayoutChanged(boolean portrait);

    void refreshRenderSources();

    void showVideoPauseHint();

    void hideVideoPauseHint();

    void setErrorMessage(String mErrorMessage);

    void setVideoMuted(boolean muted);

    void setRecordingAllowed(boolean allowed);

    void setLoading(boolean loading);

    boolean switchFaceMode();

    void showSavingDoodle();

    boolean showCallControls();

    void resetOverlays();

    void showRecording(boolean showGuide, boolean saving, long startTime, String text);
}
