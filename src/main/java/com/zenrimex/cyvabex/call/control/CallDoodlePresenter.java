/*
 * Drives the in-call screen for one call: call state, video receive status and network phase
 * changes are turned into CallView updates, and doodle, game, web game and image share sessions
 * are relayed with the peer over the call's stream data channel. attachView must run first; it
 * binds the view, registers this presenter with the call, data, audio session and Zmf sources, and
 * replays the current state. detachView undoes that and nulls view, which most callbacks check
 * before acting. Per-call state, including open interactions and their buffered data, lives in
 * callState. Saving and sharing render the doodle, draw a sticker snapshot and watermark onto it,
 * then save it or pass it to a share target.
 */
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
import com.zenrimex.cyvabex.call.bean.CallRecordingState;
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

/**
 * One object serves as the view's presenter and as the listener for call events, stream data,
 * audio session refreshes and Zmf notifications, so all of them share the same callState and view.
 */
public class CallDoodlePresenter extends CallItem.CallListenerAdapter implements CallPresenter, CallItem.DataListener, AudioSessionManager.RefreshListener, ZmfObserver {

    /**
     * Null whenever no view is attached: before attachView, after detachView, and while attachView
     * returns early for a missing call item.
     */
    private CallView view;
    /**
     * True while a save or share chain is subscribed; saveDoodleImage starts nothing while it is
     * set, so two renders of the same doodle cannot overlap.
     */
    private boolean saving;
    /**
     * Holds the selected CallItem and all per-call UI state: full screen, camera, which view is
     * small, doodle color, snapshot, stickers, open interactions and pending data.
     */
    private CallItemHolder callState = new CallItemHolder();
    /**
     * Counts audio errors handled by onAudioError; nothing in this class resets it, so it grows to
     * 3 and then stays there.
     */
    private int audioErrorCount;

    @Override
    public void onCallItemSelected(int callId) {
        // A null result is kept as is; attachView then sees no call item and closes the call
        // screen.
        CallItem callItem = CallManager.getInstance().findCallById(callId);
        callState.setCallItem(callItem);
    }

    @Override
    public void attachView(CallView view) {
        this.view = view;

        // The holder is bound to the view before the intent and call item checks, so detachView's
        // matching detachFromView always has something to undo.
        callState.attachToView();

        // An external call intent opens the home screen first but does not return; the call screen
        // is still set up below.
        if (callState.isExternalCallIntent(view.getIntent())) {
            this.view.openHome();
        }

        // With no call item nothing is registered, so no callback can reach a view that is about
        // to close.
        if (!callState.hasCallItem()) {
            this.view.closeCall();
            return;
        }

        this.view.setUserName(callState.getDisplayName());
        callState.addCallListener((CallItem.CallListenerAdapter) this);
        callState.addDataListener((CallItem.DataListener) this);

        Zmf.addObserver(this);

        // Camera errors with code 32 are shown only during a video call; the subscription is keyed
        // to this presenter and ends in detachView through disposeAll.
        RxDisposables.addDisposable(this, RxBus.getInstance().observeType(CameraEvent.class)
                .filter(e -> e.getCode() == 32)
                .filter(e -> isVideoStarted())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(cameraEvent -> this.view.showCameraError()).subscribe());

        AudioSessionManager.getInstance().addListener(this);
        // Replays the current state with call id 0 so the view matches a call that was already
        // ringing, connecting or in progress before it attached.
        onCallStateChanged(0, callState.getCallState());
    }

    @Override
    public void detachView() {
        // Every source registered in attachView is unregistered before view is nulled, so no late
        // callback finds a half-detached view.
        AudioSessionManager.getInstance().removeListener(this);
        Zmf.removeObserver(this);
        RxDisposables.disposeAll(this);

        callState.detachFromView();
        callState.removeCallListener((CallItem.CallListenerAdapter) this);
        callState.removeDataListener((CallItem.DataListener) this);

        this.view.stopChronometer();
        this.view = null;
    }

    @Override
    public void onVisible() {
        // A ringing call only needs its panel; any other state goes through checkCallState, which
        // may ask for dial permissions. The call notification is cleared either way.
        if (CallItem.isRinging(callState.getCallState())) {
            showCallPanel();
        } else {
            checkCallState();
        }
        PushNotificationManager.getInstance().clearCallNotification();
    }

    @Override
    public int getCallItemId() {
        // The call fragments look their call up by the item id (CallManager.findCallById).
        return callState.hasCallItem() ? callState.getCallItem().getId() : -1;
    }

    @Override
    public void startVideoCall() {
        // The camera flag is set before onCallAction so that the metered network check and the
        // controls see a video call.
        callState.setCameraOn(true);
        onCallAction(true);
    }

    @Override
    public void startVoiceCall() {
        // Skips the metered network prompt of onCallAction; it only refreshes render sources and
        // dials when the call is still in state 1 with no valid call id.
        if (view != null) {
            view.refreshRenderSources();
        }
        if (callState.getCallState() == 1 && callState.getCallIdOrInvalid() == UserIdUtils.getInvalidId()) {
            CallManager.getInstance().startCalling(callState.getCallItem());
        }
    }

    @Override
    public void syncDoodle() {
        // Tells the peer to open its doodle, then opens the local one with the cached strokes,
        // color, snapshot and stickers, so both sides start from the same drawing.
        CallSyncMessages.sendSyncStart(callState.getCallIdOrInvalid(), "sync_doodle");
        view.showDoodle(callState.getCallIdOrInvalid(), callState.getUserId(), callState.getDisplayName(), callState.isVideoCall(),
                DoodleCache.getInstance().getDoodleList(callState.getCallIdOrInvalid()),
                DoodleCache.getInstance().getJsonArray(callState.getCallIdOrInvalid()),
                callState.getDoodleColor(), callState.getSnapshot(), callState.getStickers());
        // Marks doodle (interaction 1) as open; restorePendingSync then re-applies anything
        // buffered for the open interactions.
        callState.addInteraction(1);
        restorePendingSync();
    }

    @Override
    public void cacheDoodleData(JSONArray jsonList, long ts) {
        // Stores the strokes from the doodle view in DoodleCache under the current call id, which
        // syncDoodle and showDoodle read back.
        DoodleCache.getInstance().load(view.getContext(), callState.getCallIdOrInvalid(), jsonList, ts);
    }

    @Override
    public void sendDoodleState() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The surfaces are named from this side's layout; the receiver in onDataReceived reads
            // large_surface. For example, with the local view in the small window this sends
            // large_surface remote, and the peer calls setDoodleActive with true as its surface
            // flag.
            if (callState.isLocalViewInSmallVideo()) {
                jsonObject.put("large_surface", "remote");
                jsonObject.put("small_surface", "local");
            } else {
                jsonObject.put("large_surface", "local");
                jsonObject.put("small_surface", "remote");
            }
            // Also announces face mode support; a receiver that is not in a video call ignores the
            // whole doodle_state message.
            jsonObject.put("doodle_state_support_face_mode", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callState.sendStreamData("doodle_state", jsonObject.toString());
    }

    @Override
    public void sendDoodleStopState() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Sent under the same doodle_state key as sendDoodleState; the receiver checks this
            // flag first and pauses its doodle instead of reading the surface fields.
            jsonObject.put("doodle_state_stop_face_mode", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callState.sendStreamData("doodle_state", jsonObject.toString());
    }

    @Override
    public void shareDoodle(boolean b) {
        // Video calls and voice calls use different share verbs and invite source ids;
        // buildShareObservable picks them the same way.
        String shareVerb = callState.isVideoCall() ? "callVideoDoodle" : "callVoiceDoodle";
        String shareObjectId = callState.isVideoCall() ? "cvid" : "cvod";
        // Only shows the share sheet; the item the user picks reaches shareListener, which starts
        // the actual render and share through saveDoodleImage. The flag b only sets share-as-file
        // on the sheet's image.
        ShareDialog.showShareSheet(
                view.getActivity(),
                view.getContext().getResources().getString(R.string.Share),
                new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
    public void stopDoodleSync() {
        // The local interaction is closed before the peer is told to stop, so buffered doodle data
        // is no longer replayed after the stop.
        callState.removeInteraction(1);
        CallSyncMessages.sendSyncStop(callState.getCallIdOrInvalid(), "sync_doodle");
    }

    @Override
    public void startGame() {
        int peerMtcId = callState.getCallIdOrInvalid();
        String uid = callState.getUserId();

        // With no key and no value the key comes from resolveGameKey's own default; incoming
        // invitations resolve their key from the message instead.
        String gameKey = CallSyncMessages.resolveGameKey(null, null);

        // Passes true to the view for a locally started game and asks GameSession for a model with
        // false; showGame, used for peer invitations, passes the opposite values.
        view.showGame(peerMtcId, uid, gameKey, true, GameSession.getInstance().obtainModel(gameKey, uid, false));

        callState.addInteraction(2);

        restorePendingSync();
    }

    @Override
    public void startWebGame(GameBean gameBean, boolean initiative, boolean inviter) {
        // Only the side that starts the game sends the request; the peer gets it in onDataReceived
        // and opens the same game through onGameRequest as non-inviter.
        if (initiative) {
            sendStreamData("key_request_show_web_game", new Gson().toJson(gameBean));
        }

        // Loading stays on until the view turns it off again.
        setLoading(true);
        view.showWebGame(gameBean.getGameUrl(), gameBean.getGameId(), inviter);
    }

    @Override
    public void onGameClosed() {
        callState.removeInteraction(2);
    }

    @Override
    public void syncImageShare() {
        CallSyncMessages.sendSyncStart(callState.getCallIdOrInvalid(), "sync_image_share");
        view.showImageShare(callState.getCallIdOrInvalid());
        callState.addInteraction(4);
    }

    @Override
    public void stopImageShare() {
        callState.removeInteraction(4);
        CallSyncMessages.sendSyncStop(callState.getCallIdOrInvalid(), "sync_image_share");
    }

    @Override
    public void callPeerPhone() {
        // Builds a contact from the peer's ids, name and phone, then swaps its uri for a phone uri
        // so the new call goes to the phone number.
        Person p = Person.fromIdsAndAvatarsWithPhone(callState.getPeerUri(), callState.getUserId(), callState.getDisplayName(), null, null, callState.getPhone());
        p.setUri(UserIdUtils.formatUserUriX("phone", callState.getPhone()));
        // The running call is ended with code 1000 before the phone call is launched.
        CallManager.getInstance().terminateCall(callState.getCallItem(), 1000, "self");
        CallLauncher.startCallOrMinCall(view.getContext(), p, "call");
    }

    @Override
    public void dialNumber(String number) {
        // The current call ends only when the dialer accepted the number; a failed dial leaves the
        // call running.
        if (CallLauncher.dialNumber(view.getContext(), number)) {
            CallManager.getInstance().terminateCall(callState.getCallItem(), 1000, "self");
        }
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        callState.setFullScreen(fullScreen);
    }

    @Override
    public void endCall() {
        // An incoming call ends with 1002, an outgoing one with 1000.
        int code = callState.isIncoming() ? 1002 : 1000;
        CallManager.getInstance().terminateCall(callState.getCallItem(), code, "self");
    }

    @Override
    public void showFloatWindow() {
        // Without overlay permission nothing is shown; checkPermissions is where the permission
        // prompt is offered.
        if (AppUtils.hasOverlayPermission(view.getContext())) {
            callState.showFloatWindow(view.getContext());
        }
    }

    @Override
    public void hideFloatWindow() {
        // Back on screen: the floating window that onStop showed goes away.
        callState.hideFloatWindow();
    }

    @Override
    public CallItem getCallItem() {
        return callState.getCallItem();
    }

    @Override
    public void sendStreamData(String key, String value) {
        callState.sendStreamData(key, value);
    }

    @Override
    public void sendStreamFile(String fileType, String streamFile) {
        // The holder takes its arguments in the opposite order from this method: file first, then
        // type.
        callState.sendStreamFile(streamFile, fileType);
    }

    @Override
    public boolean isCallEnded() {
        return callState.isCallEnded();
    }

    @Override
    public boolean isMainVideoActive() {
        return callState.isCallActive();
    }

    @Override
    public boolean isPeerVideoVisible() {
        // Reports whether the peer has joined, which handleNotification sets when code 27 names a
        // render.
        return callState.isPeerJoined();
    }

    @Override
    public boolean isPeerVideoReady() {
        return callState.isVideoReceiving();
    }

    @Override
    public boolean isVideoStarted() {
        return callState.isVideoCall();
    }

    @Override
    public boolean isVideoPrimary() {
        // True when the local view is in the small window; onViewClick flips it.
        return callState.isLocalViewInSmallVideo();
    }

    @Override
    public String getMyVideoUri() {
        return callState.getLocalRenderId();
    }

    @Override
    public String getPeerVideoUri() {
        return callState.getRemoteRenderId();
    }

    @Override
    public boolean isMyVideoVisible() {
        return callState.isCameraOn();
    }

    @Override
    public int[] getVideoSize() {
        return callState.getVideoSizes();
    }

    @Override
    public boolean takeSnapshot(String path) {
        return callState.takeSnapshot(path);
    }

    @Override
    public void onCallStateChanged(int callId, int state) {
        // Every branch below touches the view, so nothing happens while detached.
        if (view == null) return;

        // State 6 shows the incoming call panel, states 1 to 9 the main call panel, and states 10
        // and up clear overlays, with 12 showing the abnormal call screen and 13 closing it.
        if (state == 6) {
            view.showIncomingCall();
        } else if (state >= 1 && state <= 9) {
            // State 8 lets standard layouts recompute full screen from the call; other layouts
            // leave full screen.
            if (state == 8) {
                if (FocusUtils.isStandardLayout(view.getContext())) {
                    callState.updateFullScreen();
                } else {
                    callState.setFullScreen(false);
                }
            }
            view.showMainCall();
        } else if (state >= 10) {
            // Hided after ending
            view.resetOverlays();
            if (state == 12) {
                view.showAbnormalCall(callState.getCallItem());
            } else if (state == 13) {
                view.closeCall();
            }
        }

        // Picks the status line: a fixed text for states 1 to 8, a running chronometer for 9, and
        // the call's ending message for 10 to 12 with a default when it is empty.
        switch (state) {
            case 1:
            case 2:
            case 3:
            case 4:
                view.setChronometerText(view.getContext().getString(R.string.calling));
                break;
            case 5:
                view.setChronometerText(view.getContext().getString(R.string.Ringing));
                break;
            case 6:
                // Calls from strangers show a label; for other incoming calls the status line is
                // hidden.
                if (callState.isStranger()) {
                    view.setChronometerText(view.getContext().getString(R.string.stranger_call));
                } else {
                    view.hideChronometer();
                }
                break;
            case 7:
                view.setChronometerText(view.getContext().getString(R.string.Answering));
                break;
            case 8:
                view.setChronometerText(view.getContext().getString(R.string.Connecting));
                break;
            case 9:
                // The chronometer counts from the call's own start time, so reattaching mid-call
                // shows the full elapsed time.
                view.startChronometer(callState.getCallStartTime());
                break;
            case 10:
            case 11: {
                view.stopChronometer();
                String error = callState.getEndingMsg();
                if (TextUtils.isEmpty(error)) {
                    error = view.getContext().getString(R.string.Call_ending);
                }
                view.setChronometerText(error);
                break;
            }
            case 12: {
                view.stopChronometer();
                String error = callState.getEndingMsg();
                if (TextUtils.isEmpty(error)) {
                    error = view.getContext().getString(R.string.Temporarily_unavailable);
                }
                view.setChronometerText(error);
            }
            default:
                break;
        }

        // The error line is cleared for every state outside CallItem.isInCall, so phase messages
        // from onCallPhaseChanged do not outlive the call.
        if (!CallItem.isInCall(state)) {
            view.setErrorMessage("");
        }
    }

    @Override
    public void onVideoReceiveStatusChanged(int callId, int oldStatus, int newStatus) {
        if (view == null) return;
        // Status values are four-character codes
        switch (newStatus) {
            // Three of the four codes hide the pause hint and push the recording flag; only the
            // last one shows the hint. Codes not listed change nothing.
            case 1886482291:
                onRecordingAllowed(callState.isRecordingEnabled());
                view.hideVideoPauseHint();
                break;
            case 1668245094:
                // This code pushes the recording flag while recording; otherwise a video call
                // shows the camera off toast.
                if (callState.isRecording()) {
                    onRecordingAllowed(callState.isRecordingEnabled());
                } else if (callState.isVideoCall()) {
                    ToastUtils.showToast(view.getContext(), R.string.Other_side_camera_off);
                }
                view.hideVideoPauseHint();
                view.resumeVideoPreview();
                break;
            case 1852992876:
                onRecordingAllowed(callState.isRecordingEnabled());
                view.hideVideoPauseHint();
                view.resumeVideoPreview();
                break;
            case 1885434724:
                view.showVideoPauseHint();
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
        // A re-enabled recording resumes the preview; a disabled one refreshes the render sources.
        if (enabled) {
            view.resumeVideoPreview();
        } else {
            view.refreshRenderSources();
        }
        // The recording allowed flag is pushed only while a recording runs.
        if (callState.isRecording()) {
            onRecordingAllowed(callState.isRecordingEnabled());
        }
    }

    @Override
    public void onCallIdChanged(int oldCallId) {
        if (callState.isVideoCall()) {
            showViewControls();
        }
    }

    @Override
    public void onNetUnavailableChanged(boolean netUnavailable) {
        if (view == null) return;
        // Losing the network shows the warning with false; getting it back confirms the dialog.
        if (netUnavailable) {
            view.showWifiWarning(false);
        } else {
            view.confirmWifiDialog();
        }
    }

    @Override
    public void onLocalViewChanged(boolean isVideo) {
        if (view != null) {
            view.onVideoLayoutChanged(isVideo);
        }
    }

    @Override
    public void onVideoChanged() {
        if (view != null) {
            view.restoreVideoPreview();
        }
    }

    @Override
    public void onCameraChanged(boolean frontCam) {
        if (view != null) {
            view.resumeVideoPreview();
        }
    }

    @Override
    public void onCallPhaseChanged(int phase) {
        // Phases 1 to 6 each show a fixed message, with 5 and 6 sharing one. Any other phase falls
        // back to the video receive status, using the same codes as onVideoReceiveStatusChanged.
        switch (phase) {
            case 1:
                view.setErrorMessage(view.getContext().getString(R.string.Please_check_the_network_connection));
                break;
            case 2:
                view.setErrorMessage(view.getContext().getString(R.string.Interrupted_by_regular_phone_call_description));
                break;
            case 3:
                view.setErrorMessage(view.getContext().getString(R.string.Interrupted_by_regular_phone_call));
                break;
            case 4:
                view.setErrorMessage(view.getContext().getString(R.string.Call_paused));
                break;
            case 5:
            case 6:
                view.setErrorMessage(view.getContext().getString(R.string.Checking_best_connection));
                break;
            default:
                // During a video call this first status code gives the poor connection text; the
                // second code gives the camera off text only while recording; anything else clears
                // the line.
                if (callState.isVideoCall() && callState.getVideoReceiveStatus() == 1886482291) {
                    view.setErrorMessage(view.getContext().getString(R.string.Poor_connection_description));
                } else if (callState.isRecording() && callState.isVideoCall() && callState.getVideoReceiveStatus() == 1668245094) {
                    view.setErrorMessage(view.getContext().getString(R.string.Other_side_camera_off));
                } else {
                    view.setErrorMessage("");
                }
                break;
        }
    }

    @Override
    public void onDataReceived(int from, String key, String value, boolean first) {
        if (view == null) return;
        // Messages are routed by group: doodle, game, image share, then three web game keys. A key
        // that matches none of them is ignored.
        if (CallSyncMessages.isDoodleMessage(key, value)) {
            // Stroke messages go straight to the doodle view; doodle_state, sync start and sync
            // stop are handled below.
            if (DoodleRecorder.isDoodleType(key)) {
                view.applyDoodleUpdate(key, value);
            } else if ("doodle_state".equals(key)) {
                if (callState.isVideoCall()) {
                    try {
                        JSONObject jsonObject = new JSONObject(value);
                        if (jsonObject.optBoolean("doodle_state_stop_face_mode")) {
                            view.pauseDoodle();
                        } else {
                            boolean supportFaceMode = jsonObject.optBoolean("doodle_state_support_face_mode");
                            // doodleSurface is true when the sender's large surface shows its
                            // remote view; sendDoodleState builds this field.
                            boolean doodleSurface = "remote".equals(jsonObject.optString("large_surface"));
                            view.setDoodleActive(supportFaceMode, doodleSurface);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (CallSyncMessages.isSyncStart(key) && "sync_doodle".equals(value)) {
                showDoodle();
                // When first is false, restorePendingSync also re-applies buffered data for
                // whichever interaction is open.
                if (!first) {
                    restorePendingSync();
                }
            } else if (CallSyncMessages.isSyncStop(key) && "sync_doodle".equals(value)) {
                view.hideDoodle();
            }
        } else if (CallSyncMessages.isGameMessage(key, value)) {
            if (CallSyncMessages.isGameInvitationMessage(key, value)) {
                // Only an invitation opens the game, but every game message, invitation included,
                // is passed on to updateGameData.
                showGame(from, callState.getUserId(), CallSyncMessages.resolveGameKey(key, value));
                if (!first) {
                    restorePendingSync();
                }
            }
            view.updateGameData(from, key, value);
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
            view.onWebGameFinished();
        } else if ("key_web_game_send_message".equals(key)) {
            view.sendWebGameMessage(value);
        }
    }

    @Override
    public void onDataRemoved(int from, String key, String value, boolean first) {
        // Loads the image named by value as a bitmap, with key as its cache signature and the
        // screen size as its target, and hands it to setShareImage on the main thread. A view
        // detached before it runs or a load error gives nothing.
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
                        .doOnNext(i -> view.setShareImage(i))
                        .subscribe());
    }

    @Override
    public void onRemoteActionResult(boolean success, boolean started, boolean local) {
        // Failures show nothing. Both branches name the same action; only the message format and
        // the posted visibility differ.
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
            // A local result shows the started or stopped text and posts the new visibility under
            // ResultHolder code 9; otherwise the action is reported as not supported.
            if (local) {
                String text = view.getContext().getString(resId, action);
                ToastUtils.showToast(view.getContext(), text);
                EventBus.getDefault().post(new ResultHolder(9).setEnabled(visible));
            } else {
                String text = view.getContext().getString(R.string.Operation_not_support_format, action);
                ToastUtils.showToast(view.getContext(), text);
            }
        }
    }

    @Override
    public Person toPerson(Realm realm) {
        return Person.fromRealmWithDetails(realm, callState.getUserId(), callState.getDisplayName(), null, null);
    }

    @Override
    public void restorePendingSync() {
        if (view == null) return;
        // An open game (interaction 2) takes precedence: its pending event reopens the game and is
        // flushed, and doodle and image share are not restored in the same pass.
        if (callState.hasInteraction(2)) {
            CallEvent callEvent = callState.getPendingData(2);
            // With no pending game event nothing is shown and the buffer is left as it is.
            if (callEvent != null) {
                String uid = callState.getUserId();
                String key = CallSyncMessages.resolveGameKey(callEvent.getKey(), callEvent.getValue());
                showGame(callEvent.getType(), uid, key);
                callState.flushBuffer(2);
            }
        } else {
            // Image share is restored before doodle, so when both are open the doodle ends up on
            // top, because each show call first clears overlays.
            if (callState.hasInteraction(4)) {
                showImageShare();
                callState.flushBuffer(4);
            }
            if (callState.hasInteraction(1)) {
                showDoodle();
                callState.flushBuffer(1);
            }
        }
    }

    @Override
    public void loadUserInfo() {
        // The query result is not used here; errors are swallowed so a failed lookup cannot end
        // the subscription with an error.
        RxDisposables.addDisposable(this,
                MtcUserManager.queryUserProp(callState.getUserId())
                        .onErrorResumeNext(Observable.empty())
                        .subscribe());
    }

    @Override
    public void toggleFaceMode() {
        // Only works in state 9, the state where the chronometer runs.
        if (callState.getCallState() != 9) return;
        // A voice call just switches face mode. In a video call, full screen is left when it is
        // on; otherwise face mode is tried first and full screen is entered only when
        // switchFaceMode returns false.
        if (!callState.isVideoCall()) {
            view.switchFaceMode();
        } else if (callState.isFullScreen() || !view.switchFaceMode()) {
            callState.setFullScreen(!callState.isFullScreen());
        }
    }

    @Override
    public void saveDoodle() {
        // Type 3 is the save-to-file path in buildShareObservable.
        saveDoodleImage(3);
    }

    @Override
    public void endCallOnMobileNetwork(boolean videoCall) {
        int code;
        if (videoCall) {
            // On a mobile network a video call ends with 1002 when incoming and -10 when outgoing;
            // a voice call ends with 1000.
            code = callState.isIncoming() ? 1002 : -10;
        } else {
            code = 1000;
        }
        CallManager.getInstance().terminateCall(callState.getCallItem(), code, "self");
    }

    @Override
    public void restartAudio() {
        // Does nothing unless the call is active. Audio is released, stopped, started and then
        // routed again, in that order, so routing runs on the new session.
        if (callState.isActiveState()) {
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).release(callState.getMtcCallId());
            AudioSessionManager.getInstance().stopAudio(callState.getMtcCallId());
            AudioSessionManager.getInstance().startAudio(callState.getMtcCallId());
            // Routing restarts with false here, while onAudioError passes the video call flag.
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).startRouting(callState.getMtcCallId(), false);
        }
    }

    @Override
    public void onHangup() {
        CallManager.getInstance().terminateCall(callState.getCallItem(), -5, "self");
    }

    @Override
    public void stopRecording() {
        CallItem callItem = callState.getCallItem();
        if (callItem != null) {
            // Keeps the current video recording flag and attributes the stop to self.
            callItem.setRecordingState(CallRecordingState.CallRecordingStateStopped, callItem.isRecordingVideo(), "self");
        }
    }

    @Override
    public void openGameRanking() {
        // Only after the call passed state 9, and not in the abnormal state 12; the model is
        // cleared after use, so the ranking opens once per game.
        if (callState.getCallState() > 9 && callState.getCallState() != 12) {
            if (GameSession.getInstance().getModel() != null) {
                GameRecord model = GameSession.getInstance().getModel();
                GameRankingActivity.start(view.getContext(), model.peerUri, model.myMaxScore, model.peerMaxScore, model.gameName, false);
                GameSession.getInstance().clearModel();
            }
        }
    }

    @Override
    public void onCallAction(boolean toggle) {
        // The warning appears only for a toggle in a video call on a connected, metered network
        // with the prompt setting on; it takes the place of dialing or showing controls.
        if (toggle && callState.isVideoCall() && MtcDelegate.checkNet(view.getContext()) && MtcDelegate.isNetworkMetered(view.getContext())
                && SettingsCallActivity.isVideoCallPromptEnabled(view.getContext())) {
            view.showWifiWarning(true);
        } else {
            // A call still in state 1 with no valid call id has not been dialed yet, so it is
            // dialed here; any other call just shows its controls.
            if (callState.getCallState() == 1 && callState.getCallIdOrInvalid() == UserIdUtils.getInvalidId()) {
                CallManager.getInstance().startCalling(callState.getCallItem());
            } else {
                showViewControls();
            }
        }
    }

    @Override
    public void onGameRequest(String value) {
        // JSON that does not parse to a GameBean is ignored; otherwise overlays are cleared and
        // the game opens as non-inviter.
        GameBean gameBean = GsonUtils.fromJson(value, GameBean.class);
        if (gameBean != null) {
            hideOverlays();
            setLoading(true);
            view.showWebGame(gameBean.getGameUrl(), gameBean.getGameId(), false);
        }
    }

    public void showDoodle() {
        // Used for doodles the peer started, so overlays are cleared first; the locally started
        // syncDoodle skips that step.
        hideOverlays();
        view.showDoodle(callState.getCallIdOrInvalid(), callState.getUserId(), callState.getDisplayName(), callState.isVideoCall(),
                DoodleCache.getInstance().getDoodleList(callState.getCallIdOrInvalid()),
                DoodleCache.getInstance().getJsonArray(callState.getCallIdOrInvalid()),
                callState.getDoodleColor(), callState.getSnapshot(), callState.getStickers());
    }

    public void showImageShare() {
        hideOverlays();
        view.showImageShare(callState.getCallIdOrInvalid());
    }

    public void showGame(int from, String uid, String gameKey) {
        hideOverlays();
        // Asks GameSession for a model with true for a peer-started game; the view also gets
        // false, unlike startGame.
        GameRecord model = GameSession.getInstance().obtainModel(gameKey, uid, true);
        view.showGame(from, uid, gameKey, false, model);
    }

    @Override
    public void setDoodleColor(int color) {
        callState.setDoodleColor(color);
    }

    @Override
    public void setDoodleBitmap(Bitmap bitmap) {
        callState.setSnapshot(bitmap);
    }

    @Override
    public void setStickers(List<TouchSticker> stickers) {
        callState.setStickers(stickers);
    }

    public void hideOverlays() {
        view.resetOverlays();
    }

    @Override
    public boolean isFullScreen() {
        return callState.isFullScreen();
    }

    @Override
    public boolean checkPermissions() {
        // Returns true when permissions are granted or when the overlay prompt was just shown; the
        // tip is marked shown first, so it appears once per preference.
        if (callState.hasPermissions()) {
            return true;
        }
        if (!isCallEnded() && !AppUtils.hasOverlayPermission(view.getContext()) && AppPrefs.shouldShowOverlayTip(view.getContext())) {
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
        // A call not dialed yet asks for its permissions; the grant starts the dial.
        if (view != null && callState.getCallState() == 1 && callState.getCallIdOrInvalid() == UserIdUtils.getInvalidId()) {
            view.requestDialPermissions(callState.isVideoCall());
        }
        // The result only reports progress; a permission request does not change it.
        return callState.isInProgress();
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this::onViewClick;
    }

    private void onViewClick(View v) {
        // Tapping swaps the windows only while the local camera is on and the peer has joined;
        // otherwise the tap is ignored.
        if (callState.isCameraOn() && callState.isPeerJoined()) {
            callState.setLocalViewInSmallVideo(!callState.isLocalViewInSmallVideo());
        }
    }

    @Override
    public void setCameraOn(boolean cameraOn) {
        callState.setCameraOn(cameraOn);
    }

    @Override
    public void setLocalViewInSmallVideo(boolean inSmallVideo) {
        callState.setLocalViewInSmallVideo(inSmallVideo);
    }

    @Override
    public void onActionReceived(CallDisplayOptions action) {
        view.showRecording(action.isHighlighted(), action.isVisible(), callState.getRecordingStartTime(), action.getLabel());
    }

    @Override
    public void postEnabledState() {
        // Posts the inverse of the camera flag.
        RxBus.getInstance().post(new EnabledHolder(!callState.isCameraOn()));
    }

    private void showCallPanel() {
        if (callState.isIncoming()) {
            view.showIncomingCall();
        } else {
            view.showMainCall();
        }
    }

    private void showViewControls() {
        if (view != null) {
            view.showCallControls();
        }
    }

    /**
     * Save doodle image
     */

    private void saveDoodleImage(int type) {
        // A second request is dropped while a save is running, and so is any request without a
        // view.
        if (!saving && view != null) {
            // The view and the type are zipped so renderDoodleBitmap gets both. A render error
            // ends the chain empty, and so does a share error after flatMap. doOnTerminate then
            // clears saving and dismisses the dialog.
            RxDisposables.addDisposable(this, Observable.zip(Observable.just(view), Observable.just(type), (v, t) -> renderDoodleBitmap(v, t))
                    .onErrorResumeNext(Observable.empty())
                    .compose(RxDisposables.defaultSchedulerToMain())
                    .flatMap(p -> buildShareObservable(p))
                    .onErrorResumeNext(Observable.empty())
                    .doOnSubscribe(d -> markSaving((Disposable) d))
                    .doOnTerminate(this::onSaveEnd)
                    .doOnDispose(() -> saving = false)
                    .subscribe());
        }
    }

    private static ShareParams renderDoodleBitmap(CallView view, Integer type) throws Exception {
        Bitmap bitmap = view.getDoodleBitmap();
        // A missing or zero-sized doodle is turned into an error, which saveDoodleImage swallows.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            throw Exceptions.propagate(new CodedException("empty doodle bitmap"));
        }

        File file = null;
        // Only the save path gets a file. The plain doodle is written to its base file here,
        // before the sticker and watermark are drawn; the composited image goes to the file itself
        // later.
        if (type == 3) {
            file = DoodleFiles.newImageFile();
            CallBitmapUtils.saveBitmapAsJpeg(bitmap, DoodleFiles.toBaseFile(file));
        }

        // Has sticker
        Canvas canvas = new Canvas(bitmap);
        Bitmap sticker = view.getSnapshotBitmap();
        if (sticker != null) {
            // The snapshot is centered along the long side of the display. With 1080 by 1920
            // pixels, max is -(1920 - 1080) / 2 = -420, so the snapshot is drawn at x -420 in
            // rotations 0 and 180, or at y -420 in 90 and 270.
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
        // The watermark sits at the left margin and the bottom margin; for a 1920-pixel-high
        // doodle with a 100-pixel mark and a 40-pixel margin it is drawn at y 1780.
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
        String shareVerb = callState.isVideoCall() ? "callVideoDoodle" : "callVoiceDoodle";
        String shareObjectId = callState.isVideoCall() ? "cvid" : "cvod";
        // Every share target gets the same message and the composited bitmap; type 3 saves to a
        // file instead; any type not listed emits false and shares nothing.
        if (type == 0) {
            return ShareHelper.shareViaPrimaryChannel(
                    view.getActivity(),
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
                    new com.zenrimex.cyvabex.snsshare.ShareParams.Builder(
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
            view.dismissSavingDialog();
        }
    }

    private Observable<Boolean> saveDoodleFile(Bitmap bitmap, File file) {
        // Runs on the main thread, except the JPEG write on the io scheduler; onSaveResult runs
        // back on the main thread so it can show toasts.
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
            // Exceptions.propagate wraps the checked exception so it can be thrown from doOnNext;
            // onErrorReturnItem turns it into false.
            throw Exceptions.propagate(new CodedException());
        }
    }

    private static Boolean saveBitmapFile(Pair<Bitmap, File> p) throws Exception {
        return CallBitmapUtils.saveBitmapAsJpeg(p.getFirst(), p.getSecond());
    }

    private Boolean onSaveResult(Boolean result, File file) throws Exception {
        if (result) {
            // The doodle data is written to the JSON file that matches the image, so the strokes
            // can be stored alongside the saved picture.
            File jsonFile = DoodleFiles.toJsonFile(file);

            if (view != null) {
                view.saveDoodleFile(jsonFile);
            }

            // A save record is added only when the peer id passes isUid.
            if (UserIdUtils.isUid(callState.getUserId())) {
                DoodleFiles.saveRecord(callState.getUserId(), "doodle", file.getName(), null, callState.getDisplayName());
            }
            FileUtil.getExtension(file);
            // Falls back to the application context for the toast, so a view that detached
            // mid-save still gets feedback.
            ToastUtils.showToast(view != null ? view.getContext() : App.getInstance(), R.string.Saved_to_memories);
        } else {
            ToastUtils.showToast(view != null ? view.getContext() : App.getInstance(), R.string.Save_failed);
        }
        return result;
    }

    /**
     * Carries the composited bitmap, the share type and the file, which is set only for type 3,
     * from renderDoodleBitmap to buildShareObservable.
     */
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
            // Maps the sheet item index to a share type for saveDoodleImage. Item 28 opens the
            // view's saving flow instead and, with no view, reports failure; other indexes do
            // nothing.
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
                        view.showSavingDoodle();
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
            // Closing the sheet returns the call UI whether or not an item was picked.
            if (view != null) {
                view.resumeCallUi();
            }
        }
    };

    @Override
    public void handleNotification(int code, JSONObject notification) {
        switch (code) {
            case 7: {
                // Code 7 carries the audio error text in its AudioError field, which is passed on
                // to onAudioError.
                String error = notification.optString("AudioError");
                onAudioError(error);
                break;
            }
            case 27: {
                String render = notification.optString("Render");
                // Full screen is recomputed only when this render is what marks the peer as
                // joined.
                if (callState.tryMarkPeerJoined(render)) {
                    callState.updateFullScreen();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Has no null check of view, so refreshes are expected only while a view is attached.
        view.showAudioError(callState.isActiveState());
    }

    private void onAudioError(String error) {
        // Nothing is done while CallLauncher reports a call running elsewhere, or while this call
        // is not active.
        if (CallLauncher.isInCall() || !callState.isActiveState()) {
            return;
        }
        // The first three errors each restart the audio, with counts 0, 1 and 2 rising to 3. Since
        // the count then stays at 3, every later error sends the diagnostic feedback and shows the
        // error.
        if (audioErrorCount < 3) {
            audioErrorCount++;
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).release(callState.getMtcCallId());
            AudioSessionManager.getInstance().stopAudio(callState.getMtcCallId());
            AudioSessionManager.getInstance().startAudio(callState.getMtcCallId());
            AndroidAudioManager.getInstance(view != null ? view.getContext() : App.getInstance()).startRouting(callState.getMtcCallId(), callState.isVideoCall());
        } else if (audioErrorCount == 3) {
            // The report joins the error text and the device model with no separator.
            String diagnotics = "call_audio_error:" + error + CallUtils.deviceModel();
            MtcDiagnostics.sendFeedback(0, false, diagnotics, "call_audio_error");
            view.showAudioError(callState.isActiveState());
        }
    }

}
