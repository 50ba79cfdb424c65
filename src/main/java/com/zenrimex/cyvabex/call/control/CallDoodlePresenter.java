package com.zenrimex.cyvabex.call.control;

import com.zenrimex.cyvabex.loader.ImageLoader2;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.View;

import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.GameRankingActivity;
import com.zenrimex.cyvabex.bean.GameBean;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.call.CallBitmapUtils;
import com.zenrimex.cyvabex.call.bean.CallDisplayOptions;
import com.zenrimex.cyvabex.call.bean.CallEvent;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.call.game.session.GameSession;
import com.zenrimex.cyvabex.call.sync.CallSyncMessages;
import com.zenrimex.cyvabex.doodle.DoodleCache;
import com.zenrimex.cyvabex.doodle.DoodleFiles;
import com.zenrimex.cyvabex.doodle.DoodleRecorder;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.EnabledHolder;
import com.zenrimex.cyvabex.holder.ResultHolder;
import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.loader.ImageLoader;
import com.zenrimex.cyvabex.manager.AndroidAudioManager;
import com.zenrimex.cyvabex.manager.AudioSessionManager;
import com.zenrimex.cyvabex.manager.CallManager;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.push.PushNotificationManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.settings.SettingsCallActivity;
import com.zenrimex.cyvabex.share.ShareHelper;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.AppUtils;
import com.zenrimex.cyvabex.utils.CallUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.ui.BitmapLoader;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.FileUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallDoodlePresenter extends CallItem.CallListenerAdapter implements CallPresenter, CallItem.DataListener, AudioSessionManager.RefreshListener, ZmfObserver {

    private CallView view;
    private boolean saving;
    private CallControl callState = new CallControl();
    private int audioErrorCount;

    @Override
    public void onCallItemSelected(int callId) {
        CallItem callItem = CallManager.getInstance().findCallById(callId);
        callState.setCallItem(callItem);
    }

    @Override
    public void attachView(CallView view) {
        this.view = view;

        callState.attach();

        if (callState.handleIntent(view.getIntent())) {
            this.view.onCallIntent();
        }

        if (!callState.isValid()) {
            this.view.finishView();
            return;
        }

        this.view.setDisplayName(callState.getDisplayName());
        callState.addListener((CallItem.CallListenerAdapter) this);
        callState.addListener((CallItem.DataListener) this);

        Zmf.addObserver(this);

        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(CameraEvent.class)
                .filter(e -> e.getCode() == 32)
                .filter(e -> isVideoStarted())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(cameraEvent -> this.view.onCameraDoodleEvent()).subscribe());

        AudioSessionManager.getInstance().addListener(this);
        onCallStateChanged(0, callState.getState());
    }

    @Override
    public void detachView() {
        AudioSessionManager.getInstance().removeListener(this);
        Zmf.removeObserver(this);
        RxDisposables.disposeAll(this);

        callState.detach();
        callState.removeListener((CallItem.CallListenerAdapter) this);
        callState.removeListener((CallItem.DataListener) this);

        this.view.cleanUp();
        this.view = null;
    }

    @Override
    public void onVisible() {
        if (CallItem.isRinging(callState.getState())) {
            showCallPanel();
        } else {
            checkCallState();
        }
        PushNotificationManager.getInstance().clearCallNotification();
    }

    @Override
    public int getStatus() {
        return callState.getCallId();
    }

    @Override
    public void onDoodleStart() {
        callState.setSharing(true);
        onCallAction(true);
    }

    @Override
    public void onDoodleEnd() {
        if (view != null) {
            view.resetVideoViews();
        }
        if (callState.getState() == 1 && callState.getPeerId() == UserIdUtils.getInvalidId()) {
            CallManager.getInstance().startCalling(callState.getCallItem());
        }
    }

    @Override
    public void syncDoodle() {
        CallSyncMessages.sendSyncStart(callState.getPeerId(), "sync_doodle");
        view.showDoodle(callState.getPeerId(), callState.getUid(), callState.getDisplayName(), callState.isVideo(),
                DoodleCache.getInstance().getDoodleList(callState.getPeerId()),
                DoodleCache.getInstance().getJsonArray(callState.getPeerId()),
                callState.getDoodleBitmap(), callState.getStickers(), callState.getCallMode());
        callState.addSync(1);
        restorePendingSync();
    }

    @Override
    public void sendDoodleData(JSONArray jsonList, long ts) {
        DoodleCache.getInstance().load(view.getContext(), callState.getPeerId(), jsonList, ts);
    }

    @Override
    public void sendDoodleState() {
        JSONObject jsonObject = new JSONObject();
        try {
            if (callState.isRemoteLarge()) {
                jsonObject.put("large_surface", "remote");
                jsonObject.put("small_surface", "local");
            } else {
                jsonObject.put("large_surface", "local");
                jsonObject.put("small_surface", "remote");
            }
            jsonObject.put("doodle_state_support_face_mode", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callState.setProperty("doodle_state", jsonObject.toString());
    }

    @Override
    public void sendDoodleStopState() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doodle_state_stop_face_mode", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callState.setProperty("doodle_state", jsonObject.toString());
    }

    @Override
    public void shareDoodle(boolean b) {
        String shareVerb = callState.isVideo() ? "callVideoDoodle" : "callVoiceDoodle";
        String shareObjectId = callState.isVideo() ? "cvid" : "cvod";
        ShareDialog.showShareSheet(
                view.getActivity(),
                view.getContext().getResources().getString(R.string.Share),
                new ShareContent.Builder(
                        3,
                        shareVerb,
                        new ShareMessage.Builder(
                                ShareMessage.addMeText(),
                                ShareMessage.inviteSourceText(shareObjectId))
                                .build()
                )
                        .setImage(new ShareImage.Builder().setShareAsFile(b).build())
                        .build(),
                shareListener);
    }

    @Override
    public void startDoodleSync() {
        callState.removeSync(1);
        CallSyncMessages.sendSyncStop(callState.getPeerId(), "sync_doodle");
    }

    @Override
    public void startGame() {
        int peerMtcId = callState.getPeerId();
        String uid = callState.getUid();

        String gameKey = CallSyncMessages.resolveGameKey(null, null);

        view.showGame(peerMtcId, uid, gameKey, true, GameSession.getInstance().obtainModel(gameKey, uid, false));

        callState.addSync(2);

        restorePendingSync();
    }

    @Override
    public void startWebGame(GameBean gameBean, boolean initiative, boolean inviter) {
        if (initiative) {
            setProperty("key_request_show_web_game", new Gson().toJson(gameBean));
        }

        setLoading(true);
        view.showWebGame(gameBean.getGameUrl(), gameBean.getGameId(), inviter);
    }

    @Override
    public void onGameStart() {
        callState.removeSync(2);
    }

    @Override
    public void syncImageShare() {
        CallSyncMessages.sendSyncStart(callState.getPeerId(), "sync_image_share");
        view.showImageShare(callState.getPeerId());
        callState.addSync(4);
    }

    @Override
    public void stopImageShare() {
        callState.removeSync(4);
        CallSyncMessages.sendSyncStop(callState.getPeerId(), "sync_image_share");
    }

    @Override
    public void inviteContact() {
        Person p = Person.fromIdsAndAvatarsWithPhone(callState.getAccountId(), callState.getUid(), callState.getDisplayName(), null, null, callState.getPhone());
        p.setUri(UserIdUtils.formatUserUriX("phone", callState.getPhone()));
        CallManager.getInstance().terminateCall(callState.getCallItem(), 1000, "self");
        CallLauncher.startCallOrMinCall(view.getContext(), p, "call");
    }

    @Override
    public void onInviteLinkShared(String link) {
        if (CallLauncher.dialNumber(view.getContext(), link)) {
            CallManager.getInstance().terminateCall(callState.getCallItem(), 1000, "self");
        }
    }

    @Override
    public void setSwapFlag(boolean swapFlag) {
        callState.setFullScreen(swapFlag);
    }

    @Override
    public void switchCamera() {
        int code = callState.isIncoming() ? 1002 : 1000;
        CallManager.getInstance().terminateCall(callState.getCallItem(), code, "self");
    }

    @Override
    public void requestOverlayPermission() {
        if (AppUtils.hasOverlayPermission(view.getContext())) {
            callState.requestOverlay(view.getContext());
        }
    }

    @Override
    public void resetCallState() {
        callState.reset();
    }

    @Override
    public CallItem getCallItem() {
        return callState.getCallItem();
    }

    @Override
    public void setProperty(String key, String value) {
        callState.setProperty(key, value);
    }

    @Override
    public void removeProperty(String key, String value) {
        callState.removeProperty(key, value);
    }

    @Override
    public boolean isMuted() {
        return callState.isMuted();
    }

    @Override
    public boolean isMainVideoActive() {
        return callState.isMainVideoActive();
    }

    @Override
    public boolean isPeerVideoVisible() {
        return callState.isPeerVideoVisible();
    }

    @Override
    public boolean isPeerVideoReady() {
        return callState.isPeerVideoReady();
    }

    @Override
    public boolean isVideoStarted() {
        return callState.isVideo();
    }

    @Override
    public boolean isVideoPrimary() {
        return callState.isRemoteLarge();
    }

    @Override
    public String getMyVideoUri() {
        return callState.getMyVideoUri();
    }

    @Override
    public String getPeerVideoUri() {
        return callState.getPeerVideoUri();
    }

    @Override
    public boolean isMyVideoVisible() {
        return callState.isMyVideoVisible();
    }

    @Override
    public int[] getVideoSize() {
        return callState.getVideoSize();
    }

    @Override
    public boolean hasScreenshot(String number) {
        return callState.hasScreenshot(number);
    }

    @Override
    public void onCallStateChanged(int callId, int state) {
        if (view == null) return;

        if (state == 6) {
            view.onProceeding();
        } else if (state >= 1 && state <= 9) {
            if (state == 8) {
                if (FocusUtils.isStandardLayout(view.getContext())) {
                    callState.updateLayout();
                } else {
                    callState.setFullScreen(false);
                }
            }
            view.onCallActive();
        } else if (state >= 10) {
            // Hided after ending
            view.hideOverlays();
            if (state == 12) {
                view.showRequestFailure(callState.getCallItem());
            } else if (state == 13) {
                view.finishView();
            }
        }

        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                view.setStatusText(view.getContext().getString(R.string.calling));
                break;
            case 5:
                view.setStatusText(view.getContext().getString(R.string.Ringing));
                break;
            case 6:
                if (callState.isStrangerCall(view.getCallerSource())) {
                    view.setStatusText(view.getContext().getString(R.string.stranger_call));
                } else {
                    view.showPeerInfo();
                }
                break;
            case 7:
                view.setStatusText(view.getContext().getString(R.string.Answering));
                break;
            case 8:
                view.setStatusText(view.getContext().getString(R.string.Connecting));
                break;
            case 9:
                view.startTalking(callState.getTalkingTime());
                break;
            case 10:
            case 11: {
                view.cleanUp();
                String error = callState.getErrorText();
                if (TextUtils.isEmpty(error)) {
                    error = view.getContext().getString(R.string.Call_ending);
                }
                view.setStatusText(error);
                break;
            }
            case 12: {
                view.cleanUp();
                String error = callState.getErrorText();
                if (TextUtils.isEmpty(error)) {
                    error = view.getContext().getString(R.string.Temporarily_unavailable);
                }
                view.setStatusText(error);
            }
            default:
                break;
        }

        if (!CallItem.isConnected(state)) {
            view.setHintText("");
        }
    }

    @Override
    public void onVideoReceiveStatusChanged(int callId, int oldStatus, int newStatus) {
        if (view == null) return;
        // Status values are four-character codes
        switch (newStatus) {
            case 1886482291:
                onRecordingAllowed(callState.isRecordingAllowed());
                view.refreshVideoState();
                break;
            case 1668245094:
                if (callState.isRecording()) {
                    onRecordingAllowed(callState.isRecordingAllowed());
                } else if (callState.isVideo()) {
                    ToastUtils.showToast(view.getContext(), R.string.Other_side_camera_off);
                }
                view.refreshVideoState();
                view.updateVideoViews();
                break;
            case 1852992876:
                onRecordingAllowed(callState.isRecordingAllowed());
                view.refreshVideoState();
                view.updateVideoViews();
                break;
            case 1885434724:
                view.showVideoPaused();
                break;
        }
    }

    @Override
    public void onRecordingAllowed(boolean allowed) {
        view.setRecordingAllowed(allowed);
    }

    @Override
    public void onRecordingEnabledChanged(boolean enabled) {
        if (view == null) return;
        if (enabled) {
            view.updateVideoViews();
        } else {
            view.resetVideoViews();
        }
        if (callState.isRecording()) {
            onRecordingAllowed(callState.isRecordingAllowed());
        }
    }

    @Override
    public void onCallIdChanged(int oldCallId) {
        if (callState.isVideo()) {
            showViewControls();
        }
    }

    @Override
    public void onNetUnavailableChanged(boolean netUnavailable) {
        if (view == null) return;
        if (netUnavailable) {
            view.showPrompt(false);
        } else {
            view.hidePrompt();
        }
    }

    @Override
    public void onLocalViewChanged(boolean isVideo) {
        if (view != null) {
            view.updateLocalView(isVideo);
        }
    }

    @Override
    public void onVideoChanged() {
        if (view != null) {
            view.refreshVideo();
        }
    }

    @Override
    public void onCameraChanged(boolean frontCam) {
        if (view != null) {
            view.updateVideoViews();
        }
    }

    @Override
    public void onCallPhaseChanged(int phase) {
        switch (phase) {
            case 1:
                view.setHintText(view.getContext().getString(R.string.Please_check_the_network_connection));
                break;
            case 2:
                view.setHintText(view.getContext().getString(R.string.Interrupted_by_regular_phone_call_description));
                break;
            case 3:
                view.setHintText(view.getContext().getString(R.string.Interrupted_by_regular_phone_call));
                break;
            case 4:
                view.setHintText(view.getContext().getString(R.string.Call_paused));
                break;
            case 5:
            case 6:
                view.setHintText(view.getContext().getString(R.string.Checking_best_connection));
                break;
            default:
                if (callState.isVideo() && callState.getVideoReceiveStatus() == 1886482291) {
                    view.setHintText(view.getContext().getString(R.string.Poor_connection_description));
                } else if (callState.isRecording() && callState.isVideo() && callState.getVideoReceiveStatus() == 1668245094) {
                    view.setHintText(view.getContext().getString(R.string.Other_side_camera_off));
                } else {
                    view.setHintText("");
                }
                break;
        }
    }

    @Override
    public void onDataReceived(int from, String key, String value, boolean first) {
        if (view == null) return;
        if (CallSyncMessages.isDoodleMessage(key, value)) {
            if (DoodleRecorder.isDoodleType(key)) {
                view.onDoodleData(key, value);
            } else if ("doodle_state".equals(key)) {
                if (callState.isVideo()) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("doodle_state_stop_face_mode")) {
                            view.stopFaceMode();
                        } else {
                            boolean supportFaceMode = jsonObject.optBoolean("doodle_state_support_face_mode");
                            boolean doodleSurface = "remote".equals(jsonObject.optString("large_surface"));
                            view.setFaceMode(supportFaceMode, doodleSurface);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (CallSyncMessages.isSyncStart(key) && "sync_doodle".equals(value)) {
                showDoodle();
                if (!first) {
                    restorePendingSync();
                }
            } else if (CallSyncMessages.isSyncStop(key) && "sync_doodle".equals(value)) {
                view.hideDoodle();
            }
        } else if (CallSyncMessages.isGameMessage(key, value)) {
            if (CallSyncMessages.isGameInvitationMessage(key, value)) {
                showGame(from, callState.getUid(), CallSyncMessages.resolveGameKey(key, value));
                if (!first) {
                    restorePendingSync();
                }
            }
            view.onGameMessage(from, key, value);
        } else if (CallSyncMessages.isImageShareMessage(key, value)) {
            if (CallSyncMessages.isSyncStart(key) && "sync_image_share".equals(value)) {
                showImageShare();
                if (!first) {
                    restorePendingSync();
                }
            } else if (CallSyncMessages.isSyncStop(key) && "sync_image_share".equals(value)) {
                view.hideImageShare();
            }
        } else if ("key_request_show_web_game".equals(key)) {
            onGameRequest(value);
        } else if ("key_result_finish_game".equals(key)) {
            view.onGameFinished();
        } else if ("key_web_game_send_message".equals(key)) {
            view.onWebGameMessage(value);
        }
    }

    @Override
    public void onDataRemoved(int from, String key, String value, boolean first) {
        RxDisposables.addDisposable(this,
                Observable.just(new Pair<>(key, value))
                        .filter(i -> view != null)
                        .map(i -> ImageLoader2.getBitmap(ImageLoader.with(view.getContext())
                                .asBitmap()
                                .signature(new ObjectKey(i.getFirst()))
                                .override(UiUtils.getScreenWidth(view.getContext()), UiUtils.getScreenHeight(view.getContext()))
                                .load(i.getSecond())))
                        .onErrorResumeNext(Observable.empty())
                        .compose(RxDisposables.defaultSchedulerToMain())
                        .doOnNext(i -> view.showImage(i))
                        .subscribe());
    }

    @Override
    public void onRemoteActionResult(boolean success, boolean started, boolean local) {
        if (success) {
            int resId;
            String action;
            boolean visible;
            if (started) {
                visible = true;
                resId = R.string.Peer_started_format;
                action = view.getContext().getString(R.string.Night_vision);
            } else {
                visible = false;
                resId = R.string.Peer_stopped_format;
                action = view.getContext().getString(R.string.Night_vision);
            }
            if (local) {
                String text = view.getContext().getString(resId, action);
                ToastUtils.showToast(view.getContext(), text);
                EventBus.getDefault().post(new ResultHolder(9).setValue(visible));
            } else {
                String text = view.getContext().getString(R.string.Operation_not_support_format, action);
                ToastUtils.showToast(view.getContext(), text);
            }
        }
    }

    @Override
    public Person toPerson(Realm realm) {
        return Person.fromRealmWithDetails(realm, callState.getUid(), callState.getDisplayName(), null, null);
    }

    @Override
    public void restorePendingSync() {
        if (view == null) return;
        if (callState.hasPending(2)) {
            CallEvent callEvent = callState.getPendingEvent(2);
            if (callEvent != null) {
                String uid = callState.getUid();
                String key = CallSyncMessages.resolveGameKey(callEvent.getKey(), callEvent.getValue());
                showGame(callEvent.getType(), uid, key);
                callState.removePending(2);
            }
        } else {
            if (callState.hasPending(4)) {
                showImageShare();
                callState.removePending(4);
            }
            if (callState.hasPending(1)) {
                showDoodle();
                callState.removePending(1);
            }
        }
    }

    @Override
    public void loadUserInfo() {
        RxDisposables.addDisposable(this,
                MtcUserManager.queryUserProp(callState.getUid())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe());
    }

    @Override
    public void toggleFaceMode() {
        if (callState.getState() != 9) return;
        if (!callState.isVideo()) {
            view.switchFaceMode();
        } else if (callState.isFullScreen() || !view.switchFaceMode()) {
            callState.setFullScreen(!callState.isFullScreen());
        }
    }

    @Override
    public void saveDoodle() {
        saveDoodleImage(3);
    }

    @Override
    public void setVideoOn(boolean on) {
        int code;
        if (on) {
            code = callState.isIncoming() ? 1002 : -10;
        } else {
            code = 1000;
        }
        CallManager.getInstance().terminateCall(callState.getCallItem(), code, "self");
    }

    @Override
    public void releaseDoodleResources() {
        if (callState.isAudioActive()) {
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).stopRouting(callState.getCallId());
            AudioSessionManager.getInstance().stopAudio(callState.getCallId());
            AudioSessionManager.getInstance().startAudio(callState.getCallId());
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).startRouting(callState.getCallId(), false);
        }
    }

    @Override
    public void onHangup() {
        CallManager.getInstance().terminateCall(callState.getCallItem(), -5, "self");
    }

    @Override
    public void openGameRanking() {
        if (callState.getState() > 9 && callState.getState() != 12) {
            if (GameSession.getInstance().getModel() != null) {
                GameRecord model = GameSession.getInstance().getModel();
                GameRankingActivity.start(view.getContext(), model.peerUri, model.myMaxScore, model.peerMaxScore, model.gameName, false);
                GameSession.getInstance().clearModel();
            }
        }
    }

    @Override
    public void onCallAction(boolean toggle) {
        if (toggle && callState.shouldShowVideoPrompt() && MtcDelegate.checkNet(view.getContext()) && MtcDelegate.isNetworkAvailable(view.getContext())
                && SettingsCallActivity.isVideoCallPromptEnabled(view.getContext())) {
            view.showPrompt(true);
        } else {
            if (callState.getState() == 1 && callState.getPeerId() == UserIdUtils.getInvalidId()) {
                CallManager.getInstance().startCalling(callState.getCallItem());
            } else {
                showViewControls();
            }
        }
    }

    @Override
    public void onGameRequest(String value) {
        GameBean gameBean = GsonUtils.fromJson(value, GameBean.class);
        if (gameBean != null) {
            hideOverlays();
            setLoading(true);
            view.showWebGame(gameBean.getGameUrl(), gameBean.getGameId(), false);
        }
    }

    public void showDoodle() {
        hideOverlays();
        view.showDoodle(callState.getPeerId(), callState.getUid(), callState.getDisplayName(), callState.isVideo(),
                DoodleCache.getInstance().getDoodleList(callState.getPeerId()),
                DoodleCache.getInstance().getJsonArray(callState.getPeerId()),
                callState.getDoodleBitmap(), callState.getStickers(), callState.getCallMode());
    }

    public void showImageShare() {
        hideOverlays();
        view.showImageShare(callState.getPeerId());
    }

    public void showGame(int from, String uid, String gameKey) {
        hideOverlays();
        GameRecord model = GameSession.getInstance().obtainModel(gameKey, uid, true);
        view.showGame(from, uid, gameKey, false, model);
    }

    @Override
    public void setCallMode(int callMode) {
        callState.setCallMode(callMode);
    }

    @Override
    public void setDoodleBitmap(Bitmap bitmap) {
        callState.setDoodleBitmap(bitmap);
    }

    @Override
    public void setStickers(List<TouchSticker> stickers) {
        callState.setStickers(stickers);
    }

    public void hideOverlays() {
        view.hideOverlays();
    }

    @Override
    public boolean isFullScreen() {
        return callState.isFullScreen();
    }

    @Override
    public boolean checkPermissions() {
        if (callState.hasPermissions()) {
            return true;
        }
        if (!isMuted() && !AppUtils.hasOverlayPermission(view.getContext()) && AppPrefs.shouldShowOverlayTip(view.getContext())) {
            AppPrefs.setOverlayTipShown(view.getContext());
            DialogUtils.showOverlayPermissionDialog(view.getContext());
            return true;
        }
        return false;
    }

    @Override
    public void setLoading(boolean loading) {
        if (view != null) {
            view.setLoading(loading);
        }
    }

    public boolean checkCallState() {
        return callState.checkState();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this::onViewClick;
    }

    private void onViewClick(View v) {
        if (callState.isMyVideoVisible() && callState.isPeerVideoVisible()) {
            callState.setRemoteLarge(!callState.isRemoteLarge());
        }
    }

    @Override
    public void setSharingEnabled(boolean sharingEnabled) {
        callState.setSharing(sharingEnabled);
    }

    @Override
    public void setPrivateMode(boolean privateMode) {
        callState.setRemoteLarge(privateMode);
    }

    @Override
    public void onActionReceived(CallDisplayOptions action) {
        view.showAction(action.getType(), action.getMessage(), callState.getActionExtra(), action.getExtra());
    }

    @Override
    public void postEnabledState() {
        RxBus.getInstance().post(new EnabledHolder(!callState.isCameraEnabled()));
    }

    private void showCallPanel() {
        if (callState.isIncoming()) {
            view.showIncomingCall(callState.isVideo());
        } else {
            view.showOutgoingCall(callState.isVideo());
        }
    }

    private void showViewControls() {
        if (view != null) {
            view.showControls();
        }
    }

    /**
     * Save doodle image
     */

    private void saveDoodleImage(int type) {
        if (!saving && view != null) {
            Observable.zip(Observable.just(view), Observable.just(type), (v, t) -> renderDoodleBitmap(v, t))
                    .onErrorResumeNext(Observable.empty())
                    .compose(RxDisposables.defaultSchedulerToMain())
                    .flatMap(p -> buildShareObservable(p))
                    .doOnSubscribe(this::markSaving)
                    .doOnTerminate(this::onSaveEnd)
                    .subscribe();
        }
    }

    private static ShareParams renderDoodleBitmap(CallView view, Integer type) throws Exception {
        Bitmap bitmap = view.getDoodleBitmap();
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            throw Exceptions.propagate(new CodedException("empty doodle bitmap"));
        }

        File file = null;
        if (type == 3) {
            file = DoodleFiles.newImageFile();
            CallBitmapUtils.saveBitmap(bitmap, DoodleFiles.toBaseFile(file));
        }

        // Has sticker
        Canvas canvas = new Canvas(bitmap);
        Bitmap sticker = view.getStickerBitmap();
        if (sticker != null) {
            int rotation = PlatformUtils.getDisplayRotation(view.getContext());
            DisplayMetrics metrics = UiUtils.getDisplayMetrics(view.getContext());
            final int length = Math.min(metrics.widthPixels, metrics.heightPixels);
            final int shortest = Math.max(metrics.widthPixels, metrics.heightPixels);
            final int max = -(shortest - length) / 2;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
                canvas.drawBitmap(sticker, max, 0, null);
            } else if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
                canvas.drawBitmap(sticker, 0, max, null);
            }
        }

        Bitmap waterprint = BitmapLoader.decodeResource(view.getContext(), view.getContext().getResources(), R.drawable.water_print);
        canvas.drawBitmap(
                waterprint,
                view.getContext().getResources().getDimensionPixelOffset(R.dimen.share_watermark_margin_left),
                bitmap.getHeight() - waterprint.getHeight() - view.getContext().getResources().getDimensionPixelOffset(R.dimen.share_watermark_margin_bottom),
                null);

        return new ShareParams(view, type, bitmap, file);
    }

    private ObservableSource buildShareObservable(ShareParams params) throws Exception {
        int type = params.type;
        Bitmap bitmap = params.bitmap;
        File file = params.file;
        String shareVerb = callState.isVideo() ? "callVideoDoodle" : "callVoiceDoodle";
        String shareObjectId = callState.isVideo() ? "cvid" : "cvod";
        if (type == 0) {
            return ShareHelper.shareViaPrimaryChannel(
                    view.getActivity(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else if (type == 1) {
            return ShareHelper.shareToMoments(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build(),
                    true);
        } else if (type == 3) {
            return saveDoodleFile(bitmap, file);
        } else if (type == 4) {
            return ShareHelper.shareToMoments(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build(),
                    false);
        } else if (type == 5) {
            return ShareHelper.shareToQq(
                    view.getActivity(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else if (type == 7) {
            return ShareHelper.shareToInstagram(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else if (type == 8) {
            return ShareHelper.shareToSystem(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else if (type == 9) {
            return ShareHelper.shareToTwitter(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else if (type == 10) {
            return ShareHelper.shareToWhatsApp(
                    view.getContext(),
                    new ShareContent.Builder(
                            3,
                            shareVerb,
                            new ShareMessage.Builder(
                                    ShareMessage.addMeText(),
                                    ShareMessage.inviteSourceText(shareObjectId))
                                    .build()
                    )
                            .setImage(new ShareImage.Builder().setImage(bitmap).build())
                            .build());
        } else {
            return Observable.just(false);
        }
    }


    private void markSaving(Disposable disposable) throws Exception {
        saving = true;
    }

    private void onSaveEnd() {
        saving = false;
        if (view != null) {
            view.onSaveFinished();
        }
    }

    private Observable<Boolean> saveDoodleFile(Bitmap bitmap, File file) {
        return Observable.just(new Pair<>(bitmap, file))
                .doOnNext(CallDoodlePresenter::checkSaveParams) // Check params
                .observeOn(Schedulers.io())
                .map(CallDoodlePresenter::saveBitmapFile) // Save bitmap
                .observeOn(AndroidSchedulers.mainThread())
                .zipWith(Observable.just(file), (result, f) -> onSaveResult(result, f)) // Check result
                .onErrorReturnItem(false);
    }

    private static void checkSaveParams(Pair<Bitmap, File> p) throws Exception {
        if (p.getFirst() == null || p.getSecond() == null) {
            throw Exceptions.propagate(new CodedException());
        }
    }

    private static Boolean saveBitmapFile(Pair<Bitmap, File> p) throws Exception {
        return CallBitmapUtils.saveBitmap(p.getFirst(), p.getSecond());
    }

    private Boolean onSaveResult(Boolean result, File file) throws Exception {
        if (result) {
            File jsonFile = DoodleFiles.toJsonFile(file);

            if (view != null) {
                view.onDoodleSaved(jsonFile);
            }

            if (UserIdUtils.isUid(callState.getUid())) {
                DoodleFiles.saveRecord(callState.getUid(), "doodle", file.getName(), null, callState.getDisplayName());
            }
            FileUtil.getExtension(file);
            ToastUtils.showToast(view != null ? view.getContext() : App.getInstance(), R.string.Saved_to_memories);
        } else {
            ToastUtils.showToast(view != null ? view.getContext() : App.getInstance(), R.string.Save_failed);
        }
        return result;
    }

    static class ShareParams {
        CallView view;
        int type;
        Bitmap bitmap;
        File file;

        ShareParams(CallView view, int type, Bitmap bitmap, File file) {
            this.view = view;
            this.type = type;
            this.bitmap = bitmap;
            this.file = file;
        }
    }

    // Maps share sheet items to share targets
    private ShareDialog.ShareCallback shareListener = new ShareDialog.ShareCallback() {
        @Override
        public void onItemSelected(int index, String tag) {
            switch (index) {
                case 11:
                    saveDoodleImage(10);
                    break;
                case 16:
                    saveDoodleImage(8);
                    break;
                case 21:
                    saveDoodleImage(4);
                    break;
                case 22:
                    saveDoodleImage(1);
                    break;
                case 23:
                    saveDoodleImage(5);
                    break;
                case 24:
                    saveDoodleImage(0);
                    break;
                case 26:
                    saveDoodleImage(9);
                    break;
                case 27:
                    saveDoodleImage(7);
                    break;
                case 28:
                    if (view != null) {
                        view.saveSticker();
                    } else {
                        ToastUtils.showToast(App.getInstance(), R.string.Save_failed);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onDismissed() {
            if (view != null) {
                view.onShareDismissed();
            }
        }
    };

    @Override
    public void handleNotification(int code, JSONObject notification) {
        switch (code) {
            case 7: {
                String error = notification.optString("AudioError");
                onAudioError(error);
                break;
            }
            case 27: {
                String render = notification.optString("Render");
                if (callState.isRenderTarget(render)) {
                    callState.updateLayout();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void showAudioErrorState() {
        view.showAudioError(callState.isAudioActive());
    }

    private void onAudioError(String error) {
        if (CallLauncher.isInCall() || !callState.canRecoverAudio()) {
            return;
        }
        if (audioErrorCount < 3) {
            audioErrorCount++;
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).stopRouting(callState.getCallId());
            AudioSessionManager.getInstance().stopAudio(callState.getCallId());
            AudioSessionManager.getInstance().startAudio(callState.getCallId());
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).startRouting(callState.getCallId(), callState.isSpeakerOn());
        } else if (audioErrorCount == 3) {
            String diagnotics = "call_audio_error:" + error + CallUtils.deviceModel();
            MtcDiagnostics.sendFeedback(0, false, diagnotics, "call_audio_error");
            view.showAudioError(callState.isAudioActive());
        }
    }

}
