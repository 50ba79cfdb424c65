/*
 * Runs an outgoing call from the app to a phone number by joining a newly named conference room
 * through the Mtc conference API, then asking a signalling gateway to dial the person's number
 * into that room. A launch intent goes through handleIntent to placeCall, which fetches the caller
 * number and requests permissions. Once audio is up, configureAudio leads to checkPaymentThenCall,
 * whose positive result posts a delayed join message that reaches joinConference and joinRoom.
 * Progress then arrives as Mtc notifications in mtcNotified, which invite the number, switch to
 * talking and end in onCallTermed, the one place that tears the call down and picks the end
 * screen. The shared OutCallInfo holds the numeric call state, a stage label for statistics, the
 * conference id and the audio route, and most methods branch on that state.
 */
package com.zenrimex.cyvabex;

import com.cyvabex.ui.UiUtils;
import com.zenrimex.cyvabex.utils.NetworkUtils;
import com.zenrimex.cyvabex.utils.Logger;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.analytics.CallStatsLogger;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.calllog.CallLogManager;
import com.zenrimex.cyvabex.common.BaseActionBarActivity;
import com.zenrimex.cyvabex.conf.ConfManager;
import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.dialog.rx.RxDialog;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.friend.FriendChecker;
import com.zenrimex.cyvabex.friend.ServerFriend;
import com.zenrimex.cyvabex.helpers.ApiClientHelper;
import com.zenrimex.cyvabex.helpers.ProHelper;
import com.zenrimex.cyvabex.im.MessageActivity;
import com.zenrimex.cyvabex.media.CallMonitor;
import com.zenrimex.cyvabex.media.ConfEngine;
import com.zenrimex.cyvabex.manager.AudioStreamHelper;
import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.outcall.OutCallInfo;
import com.zenrimex.cyvabex.outcall.OutCallOperationLayer;
import com.zenrimex.cyvabex.outcall.OutCallRouteDialog;
import com.zenrimex.cyvabex.plus.PremiumChecker;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.realm.RealmProvider;
import com.zenrimex.cyvabex.rx.ContextRequest;
import com.zenrimex.cyvabex.rx.RxTransformers;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.ui.infocard.InfoActivity;
import com.zenrimex.cyvabex.ui.web.BridgeWebViewActivity;
import com.zenrimex.cyvabex.utils.ActivityStateUtils;
import com.zenrimex.cyvabex.utils.ColorUtils2;
import com.zenrimex.cyvabex.utils.DisplayUtils;
import com.zenrimex.cyvabex.utils.ListDialogUtils;
import com.zenrimex.cyvabex.utils.StringUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.view.StatisticView;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.MtcConstants;
import com.cyvabex.cloud.lemon.MtcMedia;
import com.cyvabex.cloud.lemon.MtcSgw;
import com.cyvabex.cloud.zmf.Zmf;
import com.cyvabex.cloud.zmf.ZmfObserver;
import com.cyvabex.ui.BluetoothAudioRouter;
import com.cyvabex.ui.CallLauncher;
import com.cyvabex.ui.DisplayNames;
import com.cyvabex.ui.MtcHeadsetPlugReceiver;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ProximityLock;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as four listeners at once: Zmf engine events arrive in handleNotification, headset plugging
 * in onPlugChanged, Mtc conference and gateway notifications in mtcNotified, and Bluetooth device
 * changes in onDevicesChanged. All of them end up reading or changing the single callInfo.
 */
public class OutCallActivity extends BaseActionBarActivity implements ZmfObserver, MtcHeadsetPlugReceiver.PlugListener, MtcNotify.Callback, BluetoothAudioRouter.DeviceListener {

    /**
     * Wait before joining the room after a successful payment check. In debug mode the caller's
     * shorter delay (200 or 400 ms) is used instead.
     */
    private static final int START_CALL_DELAY_MILLIS = 5000;
    /**
     * Default wait before MSG_FINISH closes the screen after a call ends. onCallTermed overrides
     * it per status code.
     */
    private static final int FINISH_DELAY_MILLIS = 5000;
    /**
     * First argument handed to RxTransformers.countdown when talking starts. The second argument
     * is the whole allowed talk time.
     */
    private static final int PROMPT_DELAY_MILLIS = 60 * 1000;

    /**
     * Static so isOutCallActive can be asked without an instance, and weak so a destroyed activity
     * is not kept alive by it. It is set at the end of onCreate and cleared in onDestroy.
     */
    private static WeakReference<OutCallActivity> activityRef;
    /**
     * One object per activity holding the call state number, stage label, conference id, person,
     * audio route and the audio, notification, mute and speaker flags. It is final, so a second
     * call on the same screen reuses and overwrites it.
     */
    private final OutCallInfo callInfo = new OutCallInfo();

    private MtcHeadsetPlugReceiver headsetReceiver;
    private BluetoothAudioRouter audioRouter;

    private AudioManager audioManager;
    /**
     * One third of the maximum music volume, using integer division: a maximum of 15 gives 5.
     * adjustVoiceVolume and onKeyDown keep the music stream from staying below this level.
     */
    private int volumeThreshold;

    /**
     * Drives every delayed step: joining, finishing, speaker debounce, statistic tap reset,
     * floating window and audio focus. Callers cancel pending messages by code with
     * removeMessages.
     */
    private Handler handler = new MessageHandler(this);

    /**
     * Holds the activity only weakly, so delayed messages still queued after the activity is
     * collected are dropped instead of touching a dead screen.
     */
    private static class MessageHandler extends Handler {

        /**
         * Sent by onPaymentResult with callInfo as msg.obj. The other codes carry no payload.
         */
        private static final int MSG_JOIN_ROOM = 0;
        private static final int MSG_FINISH = 1;
        private static final int MSG_SPEAKER_DELAY = 4;
        private static final int MSG_STATISTIC_DELAY = 5;
        private static final int MSG_BACKGROUND_DELAY = 6;
        private static final int MSG_CALL_TIMEOUT = 7;
        private static final int MSG_RESTORE_AUDIO = 8;

        private final WeakReference<OutCallActivity> activityRef;

        MessageHandler(OutCallActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // A null referent means the activity is gone; the message is ignored.
            OutCallActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case MSG_JOIN_ROOM:
                    // msg.obj is always the callInfo passed by onPaymentResult, so the person is
                    // read at delivery time, not at posting time.
                    activity.joinConference(((OutCallInfo) msg.obj).getPerson());
                    break;
                case MSG_FINISH: {
                    activity.finish();
                    break;
                }
                case MSG_CALL_TIMEOUT:
                    // Goes through onConnectFailed, which sets state 10 so onCallTermed shows the
                    // busy screen.
                    activity.onConnectFailed();
                    break;
                case MSG_SPEAKER_DELAY: {
                    activity.applySpeakerState();
                    break;
                }
                case MSG_STATISTIC_DELAY:
                    activity.resetStatistic();
                    break;
                case MSG_BACKGROUND_DELAY: {
                    // Posted by onStop 500 ms after the screen leaves the foreground during a
                    // call. The resource flag is passed as the window's default.
                    FloatWindowService.show(activity, activity.getResources().getBoolean(R.bool.float_window_default));
                    break;
                }
                case MSG_RESTORE_AUDIO: {
                    // Posted from onResume and cancelled in onPause, so focus is only re-requested
                    // if the screen stays visible for 500 ms.
                    activity.requestAudioFocusIfNeeded();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Supplied by ProHelper and built around callInfo. It draws the call controls and reports taps
     * as operation strings handled in initOperationLayer.
     */
    private OutCallOperationLayer operationLayer;

    private ViewGroup containerView;
    /**
     * Built lazily by stateIconIds and indexed by route number: 0 earpiece, 1 headset, 2 speaker,
     * 3 Bluetooth.
     */
    private int[] stateIcons;

    private StatisticView statisticView;
    /**
     * Counts taps on the statistic control. MSG_STATISTIC_DELAY resets it after a 500 ms pause.
     */
    private int statisticCount = 0;

    /**
     * Caller number returned by fetchFromPhone. inviteNumber uses it as the "from" number and
     * falls back to the profile phone when it is empty.
     */
    private String callNumber;

    /**
     * Closed and cleared by resetCallUi whenever a call ends.
     */
    private AlertDialog errorDialog;

    protected boolean isActionBarEnabled() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turn the screen on, keep it on and show over the lock screen
        Window window = getWindow();
        // The flags are set before super.onCreate so they are already in place when the window
        // first shows, which lets the call screen appear over the lock screen and wake the
        // display.
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        window.setAttributes(attributes);

        super.onCreate(savedInstanceState);

        enableKeepScreen();

        setContentView(ProHelper.getInstance().getOutCallActivityLayoutId(this));
        // The operation layer is built before the restore checks below, so even an instance that
        // finishes at once has attached views.
        operationLayer = ProHelper.getInstance().getOutCallOperationLayer(this, callInfo);
        initViews();
        initOperationLayer();

        // Saved state means the system recreated the screen. callInfo is brand new and holds no
        // call to resume, so the user is sent to the home page instead.
        if (savedInstanceState != null) {
            logDebug("re-initialized");
            MainActivity.start(this, MainActivity.PAGE_HOME);
            finish();
            return;
        }

        Intent intent = getIntent();
        // Reopening from recents would replay the original intent and dial the same person again,
        // so this launch only goes home.
        boolean fromHistory = (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0;
        if (fromHistory) {
            logDebug("LAUNCHED_FROM_HISTORY");
            MainActivity.start(this, MainActivity.PAGE_HOME);
            finish();
            return;
        }
        // The notification's intent carries no person. A new instance started from it has nothing
        // to dial, so it closes.
        if (intent.getBooleanExtra("com.zenrimex.cyvabex.CallActivity.notify_call", false)) {
            logDebug("onCreate INTENT_FROM_NOTIFICATION");
            finish();
            return;
        }
        audioManager = (AudioManager) getApplication().getSystemService(AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // With a maximum of 15 the threshold is 5. Volumes 0 to 4 are later raised to 5.
        volumeThreshold = maxVolume / 3;

        headsetReceiver = new MtcHeadsetPlugReceiver();
        headsetReceiver.setListener(this);
        audioRouter = new BluetoothAudioRouter(getApplicationContext());
        audioRouter.setListener(this);

        // Registered before handleIntent so audio engine events for the new call are not missed.
        // It is removed in both finish and onDestroy.
        Zmf.addObserver(this);

        handleIntent(intent);

        // Set after handleIntent, so while the first intent is handled, isOutCallActive still
        // describes any earlier instance and not this one.
        activityRef = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        // A finish queued by an ended call must not fire after destruction.
        handler.removeMessages(MessageHandler.MSG_FINISH);

        activityRef = null;

        FloatWindowService.stop(this);
        MtcNotify.removeCallback(callInfo.getCallbackCookie());

        removeNotification(true);
        // Closes any activity this one started for a result with request code 3.
        finishActivity(3);
        ConfManager.getInstance().updateRing(this, callInfo.getSessionId(), false, null);
        ConfManager.getInstance().stopRing();

        // finish already ran stopAudio. Only a destroy that did not go through finish, such as one
        // started by the system, still needs it here.
        if (!isFinishing()) {
            stopAudio();
        }
        Zmf.removeObserver(this);

        if (headsetReceiver != null) {
            headsetReceiver.setListener((MtcHeadsetPlugReceiver.PlugListener) null);
        }

        if (audioRouter != null) {
            audioRouter.setListener((BluetoothAudioRouter.DeviceListener) null);
        }

        ProximityLock.release(getPageName());

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning within 500 ms of onStop cancels the floating window before it appears.
        if (handler.hasMessages(MessageHandler.MSG_BACKGROUND_DELAY)) {
            handler.removeMessages(MessageHandler.MSG_BACKGROUND_DELAY);
        }
        // Hides any floating window shown for this page now that the full screen is back.
        FloatWindowService.dismiss(this, getPageName());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The floating window only appears while a call is in progress. A finishing screen never
        // shows it.
        if (isCallInProgress() && !isFinishing()) {
            handler.sendEmptyMessageDelayed(MessageHandler.MSG_BACKGROUND_DELAY, 500);
        }
    }

    @Override
    public void finish() {
        // Repeats the onDestroy teardown so ringing, audio and the notification stop the moment
        // the screen starts finishing, not later when it is destroyed.
        removeNotification(true);
        finishActivity(3);
        FloatWindowService.stop(this);
        ConfManager.getInstance().updateRing(this, callInfo.getSessionId(), false, null);
        ConfManager.getInstance().stopRing();
        stopAudio();
        Zmf.removeObserver(this);

        if (headsetReceiver != null) {
            headsetReceiver.setListener((MtcHeadsetPlugReceiver.PlugListener) null);
        }

        if (audioRouter != null) {
            audioRouter.setListener((BluetoothAudioRouter.DeviceListener) null);
        }

        // The listeners are detached before super.finish so late plug or Bluetooth events cannot
        // change routes on a closing screen.
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // false only demotes the call service from foreground, and does nothing when no
        // notification is shown. The full screen replaces the notification.
        removeNotification(false);
        // Raises the music stream back up to the threshold if it was lowered while the screen was
        // away. It never lowers it.
        adjustVoiceVolume(false);
        handler.sendEmptyMessageDelayed(MessageHandler.MSG_RESTORE_AUDIO, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeMessages(MessageHandler.MSG_RESTORE_AUDIO);
        // While a call is in progress and CallHelper allows it, leaving the screen posts an
        // ongoing notification. Otherwise any existing one is demoted.
        if (isCallInProgress() && CallHelper.shouldPostNotification(this, false)) {
            postNotification();
        } else {
            removeNotification(false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Intents without extras carry no person and cannot start a call, so they are ignored.
        if (intent.getExtras() == null) {
            return;
        }
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always ends the call instead of leaving the screen with it running.
        onEndClicked();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            // In state 1 volume keys are swallowed without changing any volume.
            if (callInfo.getState() == 1) {
                return true;
            }
            boolean intercept = true;
            int mode = audioManager.getMode();
            int streamType = getAudioStream();
            // When the system is already in communication mode on the voice call stream, the
            // platform's own volume handling is enough.
            if (mode == getAudioModeInCall() && streamType == AudioManager.STREAM_VOICE_CALL) {
                intercept = super.onKeyDown(keyCode, event);
            } else {
                int direction = keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? AudioManager.ADJUST_LOWER : AudioManager.ADJUST_RAISE;
                // Lowering the music stream stops at the threshold. With threshold 5, pressing
                // down at volume 6 gives 5; at 5 adjustVoiceVolume sets 5 again and shows the
                // volume panel, so it stays at 5.
                if (streamType == AudioManager.STREAM_MUSIC && direction == AudioManager.ADJUST_LOWER) {
                    if (volumeThreshold < audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)) {
                        audioManager.adjustStreamVolume(streamType, direction, AudioManager.FLAG_SHOW_UI);
                    } else {
                        adjustVoiceVolume(true);
                    }
                } else {
                    audioManager.adjustStreamVolume(streamType, direction, AudioManager.FLAG_SHOW_UI);
                }
            }
            // true when the volume was changed here, so the platform does not change it a second
            // time.
            return intercept;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed in state 1, matching the volume key rule above.
            if (callInfo.getState() == 1) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    public static boolean isOutCallActive() {
        // True only while the live instance exists and its state is between 1 and 9. A screen left
        // showing an end message reports false.
        return activityRef != null && activityRef.get() != null && activityRef.get().isCallInProgress();
    }

    void restoreAudio() {
        // If audio is already running, the audio setup is skipped and the payment check starts
        // directly with a 200 ms debug delay. Otherwise startAudio's setup ends in
        // startCallDelayed2, which runs the same check with 400 ms.
        if (callInfo.isAudioStarted()) {
            checkPaymentThenCall(callInfo.getPerson(), 200);
        } else {
            startAudio(false, false);
        }

        // The route icon and speaker state follow whatever output is available now: Bluetooth,
        // then headset, then earpiece.
        updateAudioState(getDefaultAudioRoute());
    }

    void onEndClicked() {
        endCallBySelf();
    }

    void bindEndRequests() {
        // Each end signal from CallHelper hangs up this call. Binding to DESTROY drops the
        // subscription with the screen.
        CallHelper.observeEndCall(this)
                .doOnNext(this::onEndSignal)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void onEndSignal(Boolean internal) throws Exception {
        endCallBySelf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handleResult(this, requestCode, grantResults);
    }

    private void endCallBySelf() {
        // Ends with status 1000 without first setting state 12. A talking call therefore shows
        // call_finished and closes after 3 s, while endCallWithReason shows call_canceled after 1
        // s.
        onCallTermed(callInfo.getConfId(), 1000, "", "self");
    }

    private void adjustVoiceVolume(boolean showUI) {
        int streamType = getAudioStream();
        // Only the music stream is managed. A voice call stream keeps the platform's volume.
        if (streamType != AudioManager.STREAM_MUSIC) {
            return;
        }
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume is only raised up to the threshold, never lowered. With threshold 5 a volume
        // of 3 becomes 5 and a volume of 8 is left alone.
        if (volumeThreshold < streamVolume) {
            return;
        }
        int flags = showUI ? AudioManager.FLAG_SHOW_UI : 0;
        audioManager.setStreamVolume(streamType, volumeThreshold, flags);
    }

    private void setVolumeToMax() {
        int streamType = getAudioStream();
        if (streamType != AudioManager.STREAM_MUSIC) {
            return;
        }
        // Used when audio starts and on every route change, so a music output stream always plays
        // at full volume.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioManager.setStreamVolume(streamType, maxVolume, 0);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout and background are reapplied because the activity handles configuration
        // changes itself.
        operationLayer.refreshLayout();
        ProHelper.getInstance().setOutCallBackground(this);
    }

    public boolean isCallInProgress() {
        // States 1 to 9 count as in progress. States 0, 10, 12 and 13 do not.
        return callInfo.getState() > 0 && callInfo.getState() <= 9;
    }

    public boolean isCallConnected() {
        // Subset of in progress: 6 is connected, 7 is talking. postNotification adds a chronometer
        // only in this range.
        return callInfo.getState() >= 6 && callInfo.getState() <= 9;
    }

    private void placeCall(Person person) {
        logDebug("call:" + person.getUid());
        logDebug(person.toString());
        // A finish queued by the previous call's end screen would otherwise close the screen while
        // this new call is being prepared.
        if (handler.hasMessages(MessageHandler.MSG_FINISH)) {
            // 防止 OutCallActivity 退出
            handler.removeMessages(MessageHandler.MSG_FINISH);
        }
        // Calling the same uid again while a call exists is ignored, so a repeated intent does not
        // dial twice.
        if (callInfo.getState() != 0 && TextUtils.equals(callInfo.getPerson().getUid(), person.getUid())) {
            return;
        }
        callInfo.setPerson(person);
        // State 3 is what isCallStarting and joinConference later require. If the call ends before
        // the delayed join runs, the join is skipped.
        setCallState(3);
        operationLayer.setState(1);
        operationLayer.setName(callInfo.getDisplayName());
        operationLayer.setStatus(getString(R.string.call_prepared), true);
        // Refreshes an already shown notification with the new name and state text.
        if (callInfo.isNotificationShown()) {
            postNotification();
        }

        // Runs on RxTransformers' schedulers: it asks the server for the caller number, stores it,
        // then requests permissions. Any error shows the error dialog and is then swallowed, so
        // the chain simply ends.
        Observable.just(person)
                .compose(RxTransformers.applySchedulers())
                .flatMap(this::fetchFromPhone)
                .doOnNext(this::setCallNumber)
                .doOnNext(this::requestCallPermissions)
                .doOnError(throwable -> onCallFailed(person, throwable))
                .onErrorResumeNext(Observable.empty())
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private ObservableSource<String> fetchFromPhone(Person person) throws Exception {
        // The number type comes from ProHelper. The emitted string becomes callNumber for the
        // later gateway invite.
        return ApiClientHelper.getInstance().getFromPhone(this, person.getPhone(), ProHelper.getInstance().getFromPhoneType());
    }

    private void setCallNumber(String number) throws Exception {
        callNumber = number;
    }

    void requestCallPermissions(String number) throws Exception {
        // Runs after callNumber is set, so the number is ready before anything that follows a
        // permission grant.
        PermissionUtils.request(this);
    }

    private void onCallFailed(Person person, Throwable e) throws Exception {
        operationLayer.setStatus(getString(R.string.call_ended), false);
        operationLayer.setState(4);
        // State 0 lets a later placeCall for the same person pass the duplicate check.
        setCallState(0);
        MtcException termedException = (MtcException) e;
        // The error's code selects the dialog text in getErrorMessage. Code 5001 turns the button
        // into a recharge link.
        showErrorDialog(termedException.getCode(), person.getDisplayName());
    }

    private void checkPaymentThenCall(final Person person, final int delayMillis) {
        String fromNumber = person.getPhone();
        callInfo.setStage("checkPayment");
        // PremiumChecker reports back with an error code, remaining minutes and a brief. The stage
        // label records where the call stood if it ends during the check.
        PremiumChecker.check(this, fromNumber, (errorCode, timeRemain, brief) -> onPaymentResult(delayMillis, person, errorCode, timeRemain, brief));
    }

    private void onPaymentResult(int delayMillis, Person person, int errorCode, int timeRemain, String brief) {
        // The result can arrive after the user has left; a finishing screen ignores it.
        if (isFinishing()) {
            return;
        }
        //有额度
        if (timeRemain > 0) {
            // The remaining minutes later set the countdown in onCallStarted: 3 minutes gives 3 ×
            // 60 × 1000 = 180000 ms of talk time.
            callInfo.setRemainMinutes(timeRemain);
            callInfo.setPaymentBrief(brief);
            // A fresh session id per attempt keys the ring tone in ConfManager.
            callInfo.setSessionId(UUID.randomUUID().toString());
            // The join is posted, not run at once. joinConference re-checks the state when the
            // message arrives, so hanging up during the wait cancels it.
            Message message = handler.obtainMessage(MessageHandler.MSG_JOIN_ROOM, callInfo);
            long delay = DisplayNames.isDebugMode() ? delayMillis : START_CALL_DELAY_MILLIS;
            handler.sendMessageDelayed(message, delay);
        } else {
            // errorCode -1 leaves the stage label unchanged. Any other code records the shortage
            // in it.
            if (errorCode != -1) {
                callInfo.setStage("paymentNotEnough");
            }
            // The room is joined even here so a conference id exists. onCallTermed filters by that
            // id and would otherwise ignore the -11 status.
            joinRoom(person);

            //余额不足 直接发起end call
            onCallTermed(callInfo.getConfId(), -11, null, "fail");
        }
    }

    @Override
    public void mtcNotified(String notification, int callId, String infoJson) {
        logDebug(notification + " " + infoJson);

        // Each notification name moves the call one step. The callback was registered in joinRoom,
        // and callId is not checked in this method.
        if ("MtcConfJoinOkNotification".equals(notification)) {
            // 加入会议成功
            try {
                JSONObject jsonObject = new JSONObject(infoJson);
                // The conference number assigned on join is what the gateway needs in order to
                // dial the person into this room.
                String confNumber = jsonObject.optString("MtcConfNumberKey");
                inviteNumber(callInfo.getPerson().getPhone(), confNumber, "");
            } catch (JSONException e) {
                // Do nothing.
            }
        } else if ("MtcConfJoinDidFailNotification".equals(notification)) {
            // A failed join ends the call with status 1205 through the default branch of
            // onCallTermed.
            onCallTermed(callInfo.getConfId(), 1205, null, "fail");
        } else if ("MtcConfJoinedNotification".equals(notification)) {
            callInfo.setStage("peerJoined");
        } else if ("MtcConfLeavedNotification".equals(notification)) {
            // A leave during talking is counted as the peer hanging up. At any earlier stage it is
            // counted as ending on the server side.
            String who = TextUtils.equals(callInfo.getStage(), "talking") ? "peer" : "server";
            onCallTermed(callInfo.getConfId(), 1000, "", who);
        } else if ("MtcConfParticipantChangedNotification".equals(notification)) {
            try {
                JSONObject obj = new JSONObject(infoJson);
                int state = obj.optInt("MtcConfStateKey");
                // Only when bit 0x800 of the participant state is set does the call count as
                // talking. Other changes are ignored.
                if ((state & 0x800) != 0) {
                    callInfo.setStage("talking");
                    onCallStarted(callInfo.getConfId());
                }
            } catch (JSONException e) {
                // Do nothing.
            }
        }
    }

    public void onCallOutgoing(int callId) {
        // Notifications for any other conference id are ignored.
        if (callInfo.getConfId() != callId) {
            return;
        }
        logDebug("outgoing:" + callId);
        CallLogManager.getInstance().onOutgoing(callId, callInfo.getPerson());
        ConfManager.getInstance().startRing(this, callInfo.getSessionId(), null);
        FloatWindowService.setCallState(3, false);
        // State 4 lies in the 3–5 range that onCallTermed treats as not yet connected for codes
        // 1100, 1407 and 1210.
        setCallState(4);
    }

    public void onCallConnected(int callId) {
        if (callInfo.getConfId() != callId) {
            return;
        }
        ConfManager.getInstance().updateRing(this, callInfo.getSessionId(), true, null);
        // The vibration only marks a connect that follows the dialling states, those above 2.
        if (callInfo.getState() > 2) {
            vibrate();
        }
        // State 6 is the first connected state. isCallConnected and the notification chronometer
        // start from here.
        setCallState(6);
        operationLayer.setStatus(getString(R.string.call_connecting), true);

        if (callInfo.isNotificationShown()) {
            postNotification();
        }
    }

    public void onCallStarted(int callId) {
        if (callInfo.getConfId() != callId) {
            return;
        }

        // Talking is recorded with the calling code of the dialled number.
        CallStatsLogger.trackTalking(this, CountryManager.getCallingCodeOf(callInfo.getPerson().getPhone()));
        CallLogManager.getInstance().onTalking(callId);

        if (handler.hasMessages(MessageHandler.MSG_CALL_TIMEOUT)) {
            handler.removeMessages(MessageHandler.MSG_CALL_TIMEOUT);
        }
        // A talking notification can arrive before any connect step. Running onCallConnected first
        // brings the state to 6, so the block below still runs.
        if (callInfo.getState() < 6) {
            onCallConnected(callId);
        }

        operationLayer.showTalking();

        // Only the move from 6 to 7 starts the timer, float window and countdown. Repeated talking
        // notifications at state 7 only show the talking view again.
        if (callInfo.getState() == 6) {
            setCallState(7);
            // elapsedRealtime drives the on-screen timer and the duration. The wall-clock time
            // stored next to it is what the notification chronometer uses.
            callInfo.setStartTime(SystemClock.elapsedRealtime());
            operationLayer.startTimer(callInfo.getStartTime());
            callInfo.setStartTimestamp(System.currentTimeMillis());
            if (callInfo.isNotificationShown()) {
                postNotification();
            }
            FloatWindowService.setCallBase(callInfo.getStartTime());
            FloatWindowService.setCallState(7, false);

            // End the call once the remaining minutes run out
            RxTransformers.countdown(PROMPT_DELAY_MILLIS, callInfo.getRemainMinutes() * 60 * 1000L)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(this::onCallTimeout)
                    .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                    .subscribe();
        }
    }

    private void onCallTimeout() throws Exception {
        onCallTermed(callInfo.getConfId(), 1205, null, "fail");
    }

    public void onCallTermed(int callId, int termStatusCode, String termBrief, String termReason) {
        logDebug("termed:" + callId);
        // A late or repeated event for an earlier conference must not end the current call.
        if (callId != callInfo.getConfId()) {  // Filter other calls.
            return;
        }

        // A call that never reached talking has start time 0 and is logged with duration 0.
        long callDuration = callInfo.getStartTime() == 0 ? 0 : SystemClock.elapsedRealtime() - callInfo.getStartTime();
        CallStatsLogger.trackEnd(this, termReason, callInfo.getStage(), callDuration, CountryManager.getCallingCodeOf(callInfo.getPerson().getPhone()));

        // With Mtc.ZMAXUINT no conference call is made. If the conference has a number, the
        // reservation is cancelled; otherwise the room is left.
        if (callId != Mtc.ZMAXUINT) {
            String confNumber = MtcConf.Mtc_ConfGetProp(callId, "MtcConfNumberKey");
            if (!TextUtils.isEmpty(confNumber)) {
                MtcConf.Mtc_ConfCancelReservation(0L, Integer.parseInt(confNumber));
            } else {
                // 离开会议
                MtcConf.Mtc_ConfLeave(callId);
            }
        }
        CallLogManager.getInstance().onTermed(callId, termStatusCode);

        // The state is read before resetCallUi sets it to 0; every branch below depends on this
        // saved value.
        int state = callInfo.getState();
        resetCallUi();
        // Connectivity is checked after cleanup. Being offline overrides the status code unless
        // the state was 13.
        boolean showToast = !NetworkUtils.isNetworkConnected(this);
        ConfEngine.getInstance().stop();

        if (showToast && state != 13) {
            operationLayer.setState(3);
            operationLayer.setStatus(getString(R.string.network_unavailable), false);
            ConfManager.getInstance().playEndTone(this);
            handler.sendEmptyMessageDelayed(MessageHandler.MSG_FINISH, FINISH_DELAY_MILLIS);
        } else if (state == 1) {
            finish();
        } else if (state == 10) {
            operationLayer.setState(6);
            operationLayer.setStatus(getString(R.string.call_busy), false);
            ConfManager.getInstance().playEndTone(this);
            // 显示失败状态指示
            FloatWindowService.setCallState(11, false);
        } else {
            String message = null;
            // Per case: -1 keeps the screen open until the user acts, 0 finishes immediately, and
            // a positive value schedules MSG_FINISH after that many ms.
            int delayMillis = FINISH_DELAY_MILLIS;
            switch (termStatusCode) {
                // Status -11 comes from onPaymentResult when no minutes remain. It shows the
                // payment prompt, plays the fail tone and stays open.
                case -11:
                    message = getString(R.string.payment_try_end_prompt);
                    updateConfAudio(false);
                    operationLayer.setState(7);
                    delayMillis = -1;
                    break;
                // -10 and -5 close without a message. The audio error dialog's negative button
                // uses -5.
                case -10:
                case -5:
                    delayMillis = 0;
                    break;
                case 1100:
                case 1407:
                    // For 1100 or 1407 while still dialling (states 3–5), the screen shows
                    // call_ended3 with the fail tone and waits for the user. After connect it
                    // shows call_ended with the end tone and closes after 5 s.
                    if (state >= 3 && state < 6) {
                        message = getString(R.string.call_ended3);
                        updateConfAudio(false);
                        operationLayer.setState(2);
                        delayMillis = -1;
                    } else {
                        message = getString(R.string.call_ended);
                        ConfManager.getInstance().playEndTone(this);
                        operationLayer.setState(4);
                    }
                    break;
                case 1000:
                case 1107:
                    // endCallWithReason sets state 12, so a user hang-up shows call_canceled and
                    // closes after 1 s. A peer leave while talking arrives with state 7 and gives
                    // call_finished, the end tone and a 3 s close.
                    if (state == 12) {
                        message = getString(R.string.call_canceled);
                        delayMillis = 1000;
                    } else {
                        message = getString(R.string.call_finished);
                        ConfManager.getInstance().playEndTone(this);
                        delayMillis = 3000;
                    }
                    operationLayer.setState(8);
                    break;
                case 1210:
                    // 1210 picks call_ended4 while dialling and call_ended afterwards. Both close
                    // after the default 5 s.
                    message = state >= 3 && state < 6 ? getString(R.string.call_ended4) : getString(R.string.call_ended);
                    ConfManager.getInstance().playEndTone(this);
                    operationLayer.setState(3);
                    break;
                case 1002:
                    // In state 13, 1002 closes immediately. In any other state it is handled like
                    // 1001 below.
                    if (state == 13) {
                        delayMillis = 0;
                        break;
                    }
                    // fall through
                case 1001:
                    // The server's brief is shown if present, otherwise call_hung_up. The screen
                    // stays open.
                    message = TextUtils.isEmpty(termBrief) ? getString(R.string.call_hung_up) : termBrief;
                    updateConfAudio(false);
                    operationLayer.setState(5);
                    delayMillis = -1;
                    break;
                default:
                    // Codes such as 1205 and -3 end here. Talking calls (state 7) get the hang-up
                    // tone, others the fail tone.
                    updateConfAudio(state == 7);
                    message = getString(R.string.call_ended);
                    operationLayer.setState(4);
                    delayMillis = -1;
                    break;
            }
            // 显示结束信息
            if (delayMillis == 0) {
                finish();
            } else {
                operationLayer.setStatus(message, false);
                if (delayMillis > 0) {
                    handler.sendEmptyMessageDelayed(MessageHandler.MSG_FINISH, delayMillis);
                }
            }
        }
    }

    @Override
    public void onPlugChanged(boolean connected) {
        // Plugging in always switches to the headset, route 1.
        int route = 1;
        if (!connected) {
            // Unplugging only matters when the headset was the active route. Otherwise the current
            // route is kept.
            if (callInfo.getAudioRoute() != 1) {
                return;
            }
            route = getDefaultAudioRoute();
        }
        updateAudioState(route);
    }

    @Override
    public void onDevicesChanged() {
        int deviceCount = audioRouter.getDeviceCount();
        int nextRoute = 3;
        // With devices present, Bluetooth (route 3) is chosen. With none, updateAudioState takes
        // its non-Bluetooth branch, where applySpeakerState recomputes the route from the speaker
        // flag and the headset.
        if (deviceCount == 0) {
            if (callInfo.getAudioRoute() == 3) {
                callInfo.setAudioRoute(getDefaultAudioRoute());
            } else {
                nextRoute = callInfo.getAudioRoute();
            }
        }
        updateAudioState(nextRoute);
    }

    private void endCall(boolean startByMe) {
        endCallWithReason(startByMe, 1000);
    }

    private void endCallWithReason(boolean startByMe, int reason) {
        logDebug("onEnd");
        // Before any call has started there is nothing to terminate, so the screen just closes.
        if (callInfo.getState() == 0) {
            finish();
            return;
        }
        // State 12 tells onCallTermed that this side hung up, which selects the call_canceled text
        // for 1000 and 1107.
        setCallState(12);
        onCallTermed(callInfo.getConfId(), reason, "", "self");
    }

    private void toggleMute() {
        applyMuteState();
    }

    private void toggleAudioRoute() {
        if (audioRouter.getDeviceCount() > 0) {
            showAudioRouteDialog();
        } else {
            // The control's highlight changes right away. The audio change is debounced below.
            operationLayer.setAudioSelected(!callInfo.isSpeakerOn());
            // The first tap applies at once and opens a 1 s window. Taps inside the window restart
            // it, and the final state is applied when it elapses.
            if (handler.hasMessages(MessageHandler.MSG_SPEAKER_DELAY)) {
                handler.removeMessages(MessageHandler.MSG_SPEAKER_DELAY);
                handler.sendEmptyMessageDelayed(MessageHandler.MSG_SPEAKER_DELAY, 1000);
            } else {
                applySpeakerState();
                handler.sendEmptyMessageDelayed(MessageHandler.MSG_SPEAKER_DELAY, 1000);
            }
        }

        // Every route change resets the music stream to full volume.
        setVolumeToMax();
    }

    private void toggleStatistic() {
        handler.removeMessages(MessageHandler.MSG_STATISTIC_DELAY);
        statisticCount++;
        // Three taps, each within 500 ms of the last, toggle the overlay: taps at 0, 300 and 600
        // ms toggle it, while a 600 ms gap restarts the count at 1.
        if (statisticCount < 3) {
            handler.sendEmptyMessageDelayed(MessageHandler.MSG_STATISTIC_DELAY, 500);
            return;
        }
        statisticCount = 0;

        // The overlay is created on first use and added full size (-1, -1 is MATCH_PARENT) to the
        // call container.
        if (statisticView == null) {
            statisticView = new StatisticView(getApplicationContext());
            containerView.addView(statisticView, -1, -1);
        }
        if (statisticView.isShowing()) {
            statisticView.hide();
        } else {
            statisticView.show();
        }
    }

    private void resetStatistic() {
        statisticCount = 0;
    }

    private void openMessage() {
        MessageActivity.start(this, callInfo.getPerson());
        // The call screen closes when the chat opens.
        finish();
    }

    private void showAudioErrorDialog() {
        int continueTextId;
        int messageTextId;
        final String messageTag;

        // State 3 means the failure happened while dialling, so the retry restarts audio. In other
        // states the dialog only offers to continue.
        if (callInfo.getState() == 3) {
            // 呼叫且音频失败
            continueTextId = R.string.try_again;
            messageTextId = R.string.call_audio_error_calling;
            messageTag = "try_again";
        } else {
            // 通话中音频失败
            continueTextId = R.string.continue_string;
            messageTextId = R.string.call_audio_error_talking;
            messageTag = "continue";
        }

        RxDialogs.Builder builder = new RxDialogs.Builder(this);
        builder.setTitle(getString(R.string.call_audio_error_text))
                .setMessage(getString(messageTextId))
                .setPositiveText(getString(continueTextId))
                .setNegativeText(getString(R.string.feedback))
                .build()
                .show()
                .zipWith(Observable.just(messageTag), ContextRequest::new)
                .doOnNext(this::onRetryResult)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void onRetryResult(ContextRequest contextRequest) throws Exception {
        Boolean restart = (Boolean) contextRequest.first();
        if (restart) {
            // Audio is restarted only while still dialling. A positive answer in other states just
            // closes the dialog.
            if (callInfo.getState() == 3) {
                stopAudio();
                startAudio(false, false);
            }
        } else {
            // The negative button ends the call with -5, which onCallTermed finishes immediately.
            endCallWithReason(false, -5);
        }
    }

    private void onConnectFailed() {
        // State 10 makes onCallTermed choose its busy branch, whatever the status code -3 would
        // otherwise select.
        setCallState(10);
        onCallTermed(callInfo.getConfId(), -3, "", "fail");
    }

    private void setCallState(int state) {
        callInfo.setState(state);
    }

    private void initViews() {
        containerView = (ViewGroup) findViewById(R.id.out_call_container);
        ProHelper.getInstance().setOutCallBackground(this);
    }

    private void initOperationLayer() {
        operationLayer.attach(containerView);
        // Maps each operation string from the layer to an action. Unknown strings are ignored.
        operationLayer.setOnOperationListener((operation, values) -> {
            if ("shown".equals(operation)) {
                // Keeping the screen on follows the controls' visibility.
                enableKeepScreen();
            } else if ("hidden".equals(operation)) {
                disableKeepScreen();
            } else if ("end".equals(operation)) {
                endCall(true);
            } else if ("mute".equals(operation)) {
                toggleMute();
            } else if ("audio".equals(operation)) {
                toggleAudioRoute();
            } else if ("redial".equals(operation)) {
                redial();
            } else if ("contacts".equals(operation)) {
                openContacts();
            } else if ("statistic".equals(operation)) {
                toggleStatistic();
            } else if ("".equals(operation)) {
                openMessage();
            } else if ("invite".equals(operation)) {
                String callingNumber = callInfo.getPerson().getPhone();
                String title = getString(R.string.friend_invitation_content) + " " + callInfo.getDisplayName();
                // Share type 2 with the "outCall" source and the dialled number as title. The
                // dialog is bound to this activity's lifecycle.
                ShareParams config = new ShareParams.Builder(2, "outCall",
                        new ShareMessage.Builder(ShareMessage.addMeText(), ShareMessage.inviteText()).build()).setTitle(callingNumber).build();
                new RxDialog.Builder(OutCallActivity.this, title, config).build().show()
                        .compose(RxDialog.bindTo(this))
                        .subscribe();
            } else if ("launch_info".equals(operation)) {
                InfoActivity.Companion.start(this, callInfo.getPerson());
            }
        });
        // Puts the layer in its initial look before any call state is applied.
        operationLayer.reset();
    }

    private void handleIntent(Intent intent) {
        boolean launchedByFloat = intent.getBooleanExtra("com.zenrimex.cyvabex.CallActivity.float_window_call", false);
        // Float window and notification launches only bring an existing call screen back to the
        // front; they never dial.
        if (launchedByFloat) {
            return;
        }
        boolean launchedByNotification = intent.getBooleanExtra("com.zenrimex.cyvabex.CallActivity.notify_call", false);
        if (launchedByNotification) {
            return;
        }

        Person person = intent.getParcelableExtra(PARAM_PERSON);
        if (person == null) {
            return;
        }
        // A person with a uid but no uri gets a phone uri from its server friend record. The Realm
        // is closed by try-with-resources.
        if (TextUtils.isEmpty(person.getUri()) && !TextUtils.isEmpty(person.getUid())) {
            try (Realm realm = RealmProvider.getRealm(this)) {
                ServerFriend serverFriend = FriendChecker.findServerFriend(realm, person, true);
                if (serverFriend != null && !TextUtils.isEmpty(serverFriend.getPhone())) {
                    person.setUri(UserIdUtils.formatUserUriX("phone", serverFriend.getPhone()));
                }
            }
        }

        int callType = intent.getIntExtra(PARAM_CALL_TYPE, 0);
        // 不要重复呼叫同一人
        if (isOutCallActive() && callType == 1 && TextUtils.equals(person.getUid(), callInfo.getPerson().getUid())) {
            return;
        }

        // While this screen or any other call is busy, the user is asked first. Only an idle
        // device dials at once.
        if (isOutCallActive()) {
            showCallChoice(person, callType, intent);
        } else {
            boolean busy = CallMonitor.getInstance().isBusy(false);
            if (busy) {
                showCallChoice(person, callType, intent);
            } else {
                // Place a call directly.
                placeCall(person);
            }
        }
    }

    //弹窗
    private void showCallChoice(final Person person, int callType, final Intent intent) {
        RxDialogs.Builder b = new RxDialogs.Builder(this);
        b.setMessage(getString(R.string.con_place_call))
                .setPositiveText(getString(R.string.increase_for_gold_coins))
                .setNegativeText(getString(R.string.cancel_string))
                .build()
                .show()
                .filter(OutCallActivity::isTrue)
                .zipWith(Observable.just(new ContextRequest(person, callType, intent)), OutCallActivity::zipResult)
                .flatMap(contextRequest -> dispatchInviteAction(person, contextRequest))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();

    }

    private static boolean isTrue(Boolean aBoolean) throws Exception {
        return aBoolean;
    }

    private static ContextRequest zipResult(Boolean aBoolean, ContextRequest contextRequest) throws Exception {
        return contextRequest;
    }

    private ObservableSource dispatchInviteAction(Person person, ContextRequest contextRequest) throws Exception {
        // Each branch first ends the current call with 1000, then starts the new one. Type 0 is a
        // regular call with video and scenario from the intent, type 1 the MinCallActivity, and
        // type 2 a group call with the "members" list.
        if (((Integer) contextRequest.second()) == 0) {
            boolean video = ((Intent) contextRequest.third()).getBooleanExtra(PARAM_IS_VIDEO_CALL, false);
            String scenario = ((Intent) contextRequest.third()).getStringExtra(PARAM_SCENARIO);
            onCallTermed(callInfo.getConfId(), 1000, null, "self");
            CallLauncher.startCall((Context) this, (Person) contextRequest.first(), video, scenario);
        } else if (((Integer) contextRequest.second()) == 1) {
            onCallTermed(callInfo.getConfId(), 1000, null, "self");
            MinCallActivity.launch(this, (Person) contextRequest.first(), "outCall");
        } else if (((Integer) contextRequest.second()) == 2) {
            ArrayList memberNumbers = Objects.requireNonNull(((Intent) contextRequest.third()).getParcelableArrayListExtra("members"));
            onCallTermed(callInfo.getConfId(), 1000, null, "self");
            CallLauncher.startGroupCall(person, false, true, memberNumbers);
        }
        return Observable.just(Observable.empty());
    }

    private void postNotification() {
        // Starts CallService as a foreground service with the call's name and state text. Repeated
        // calls update the same notification ID.
        logDebug("postNotification " + callInfo.isNotificationShown());
        final int NOTIFICATION_ID = 190726;

        Context context = getApplicationContext();
        Intent intent = new Intent(context, CallService.class);
        intent.putExtra("title", callInfo.getDisplayName());
        String text = CallLauncher.getCallStateText(this, callInfo.getState(), false, false);
        intent.putExtra("ticker", text);
        intent.putExtra("contentText", text);
        // From connect on, the notification shows a chronometer that starts at the wall-clock talk
        // start.
        if (isCallConnected()) {
            intent.putExtra("when", callInfo.getStartTimestamp());
            intent.putExtra("usesChronometer", true);
        }

        Intent i = new Intent(context, OutCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The notify_call extra makes onCreate and handleIntent treat the tap as a return to the
        // screen, never as a new call.
        i.putExtra("com.zenrimex.cyvabex.CallActivity.notify_call", true);
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        intent.putExtra("contentIntent", pi);
        intent.putExtra("notificationId", NOTIFICATION_ID);
        intent.putExtra("startForeground", true);
        UiUtils.startService(context, intent, getPageName());
        callInfo.setNotificationShown(true);
    }

    private void removeNotification(boolean remove) {
        logDebug("removeNotification " + callInfo.isNotificationShown());
        // With remove true the service is stopped even if no notification was recorded. A demote
        // request is skipped when nothing is shown.
        if (!callInfo.isNotificationShown() && !remove) {
            return;
        }
        Context context = getApplicationContext();
        Intent intent = new Intent(context, CallService.class);
        if (remove) {
            // remove true stops the service. false keeps it running but out of the foreground.
            // Either way the shown flag is cleared.
            UiUtils.stopService(context, intent);
        } else {
            intent.putExtra("stopForeground", true);
            UiUtils.startService(context, intent, getPageName());
        }
        callInfo.setNotificationShown(false);
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
        // A 123 ms pulse on connect.
        vibrator.vibrate(123);
    }

    private void updateConfAudio(boolean useAudioUnit) {
        // true plays the hang-up tone, false the fail tone. Both mark the floating window with
        // state 11.
        if (useAudioUnit) {
            ConfManager.getInstance().playHangUpTone(this);
        } else {
            ConfManager.getInstance().playFailTone(this);
        }
        FloatWindowService.setCallState(11, false);
    }

    private int getAudioStream() {
        // The stream type depends on what AudioStreamHelper maps the voice call name to. The
        // volume code only acts when that is the music stream.
        return AudioStreamHelper.getInstance().getOutputStreamType(getStreamName());
    }

    @Override
    public void handleNotification(int wParam, JSONObject jsonObject) {
        // Event 3 re-applies communication mode if something changed it. Event 7 carries an
        // "AudioError" source string for onAudioError.
        switch (wParam) {
            case 3:
                int mode = getAudioModeInCall();
                try {
                    if (mode != audioManager.getMode()) {
                        audioManager.setMode(mode);
                    }
                } catch (Exception e) {
                    // Do nothing.
                }
                break;
            case 7:
                String src = jsonObject.optString("AudioError");
                onAudioError(src);
                break;
            default:
                break;
        }
    }

    public void onAudioError(String src) {
        // Errors are ignored while another call screen reports a call, or when this screen has no
        // call in progress.
        if (CallLauncher.isInCall() || !isCallInProgress()) {
            return;
        }
        // The retry count is appended to the source so each attempt is tracked separately.
        src += audioErrorCount;
        EventTracker.trackEventPairs(this, "outCall", "audioZmf", src);
        // After three restarts the call stops retrying. The counter never passes 3, so every later
        // error logs and shows the dialog again.
        if (audioErrorCount >= 3) {
            if (audioErrorCount == 3) {
                Logger.logUi("call_audio_error:" + src + getDeviceInfo(), "call_audio_error");
                showAudioErrorDialog();
            }
            return;
        }
        audioErrorCount++;
        // The restart uses the synchronous path (opensl true), which does not rerun the payment
        // check. A non-zero audioErrorCount also switches input to 44100 Hz.
        stopAudio();
        startAudio(false, true);
        updateAudioState(callInfo.getAudioRoute());
    }

    private void joinConference(Person person) {
        // The delayed join is dropped if the screen is closing or the call has left state 3 during
        // the wait.
        if (isFinishing() || !isCallStarting()) {
            return;
        }
        operationLayer.showJoining();
        logDebug("outCall:" + person.getUri() + ", " + person.getDisplayName());
        joinRoom(person);
        // Mute settings are applied right after joinRoom has set the conference id they need.
        applyMuteState();
    }

    private void startAudio(boolean reset, boolean opensl) {
        // The flag is set before any work, so a second call while audio is starting returns here.
        if (callInfo.isAudioStarted()) {
            return;
        }
        callInfo.setAudioStarted(true);

        if (audioManager == null) {
            audioManager = (AudioManager) getApplication().getSystemService(AUDIO_SERVICE);
        }
        int mode = getAudioModeInCall();
        try {
            if (mode != audioManager.getMode()) {
                audioManager.setMode(mode);
            }
        } catch (Exception e) {
            // Do nothing.
        }

        logDebug("" + MdmManager.getMdmStat());

        // Focus is requested on the voice call stream with no listener, so focus changes are not
        // reported back.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        callInfo.setStage("startAudio");
        // Audio output and input are opened before the headset and Bluetooth listeners start, so
        // route events find running streams.
        configureAudio(reset, opensl);
        setVolumeToMax();
        headsetReceiver.register(getApplicationContext());
        audioRouter.startBluetooth();
    }

    private void stopAudio() {
        // The flag is cleared first. configureAudio's onPostExecute checks it and drops a late
        // failure for audio that was stopped meanwhile.
        callInfo.setAudioStarted(false);
        if (audioManager == null) {
            return;
        }

        if (audioManager.isSpeakerphoneOn()) {
            audioManager.setSpeakerphoneOn(false);
        }

        /** unregister headset plug receiver */
        headsetReceiver.unregister(getApplicationContext());

        audioRouter.stopBluetooth();

        // Synchronised with the background start loop in configureAudio, so streams are not
        // stopped halfway through being started.
        synchronized (this) {
            AudioStreamHelper.getInstance().stopAllOutputs();
            AudioStreamHelper.getInstance().stopAllInputs();
        }

        audioManager.abandonAudioFocus(null);
        try {
            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
        } catch (Exception e) {
            // Do nothing.
        }
    }

    private boolean isAudioActive() {
        return audioManager != null && callInfo.isAudioStarted();
    }

    private void configureAudio(final boolean reset, boolean opensl) {
        // The synchronous path makes one attempt and only records failures. It shows no dialog and
        // does not continue to the payment check.
        if (opensl) {
            int errorCode = startAudioUnit(getOutputSampleRate(), getInputSampleRate());
            if (errorCode != 0) {
                AudioStreamHelper.getInstance().stopAllOutputs();
                AudioStreamHelper.getInstance().stopAllInputs();
                if (errorCode == -1001) {
                    EventTracker.trackEventPairs(this, "outCall", "audioOutput", "invokeFail");
                } else if (errorCode == -1002) {
                    EventTracker.trackEventPairs(this, "outCall", "audioInput", "invokeFail");
                } else {
                    EventTracker.trackEventPairs(this, "outCall", "audioInput", "invokeFail");
                    EventTracker.trackEventPairs(this, "outCall", "audioOutput", "invokeFail");
                }
            }
            return;
        }

        // The background path tries up to three times, one second apart, and only while a call is
        // in progress. If the call has ended, the result stays 0 and counts as success.
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                int audioResult = 0;
                // 重试3次
                for (int i = 0; i < 3; i++) {
                    synchronized (OutCallActivity.this) {
                        if (isCallInProgress()) {
                            audioResult = startAudioUnit(getOutputSampleRate(), getInputSampleRate());
                        }
                    }
                    if (audioResult != 0) {
                        AudioStreamHelper.getInstance().stopAllOutputs();
                        AudioStreamHelper.getInstance().stopAllInputs();
                        try {
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    } else {
                        break;
                    }
                }
                return audioResult;
            }

            @Override
            protected void onPostExecute(Integer audioResult) {
                // onPostExecute runs on the main thread. After a failed loop it switches to normal
                // mode, tries once with 0 for both arguments and once more with the current sample
                // rates, and shows the error dialog only if both fail.
                if (audioResult != 0) {
                    if (!isAudioActive()) {
                        return;
                    }
                    if (audioManager != null) {
                        try {
                            if (audioManager.getMode() != AudioManager.MODE_NORMAL) {
                                audioManager.setMode(AudioManager.MODE_NORMAL);
                            }
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    }
                    int invokeResult = startAudioUnit(0, 0);
                    if (invokeResult != 0) {
                        AudioStreamHelper.getInstance().stopAllOutputs();
                        AudioStreamHelper.getInstance().stopAllInputs();
                        invokeResult = startAudioUnit(getOutputSampleRate(), getInputSampleRate());
                    }
                    if (invokeResult != 0) {
                        AudioStreamHelper.getInstance().stopAllOutputs();
                        AudioStreamHelper.getInstance().stopAllInputs();
                        showAudioError();
                        if (invokeResult == -1001) {
                            EventTracker.trackEventPairs(OutCallActivity.this, "outCall", "audioOutput", "invokeFail");
                        } else if (invokeResult == -1002) {
                            EventTracker.trackEventPairs(OutCallActivity.this, "outCall", "audioInput", "invokeFail");
                        } else {
                            EventTracker.trackEventPairs(OutCallActivity.this, "outCall", "audioInput", "invokeFail");
                            EventTracker.trackEventPairs(OutCallActivity.this, "outCall", "audioOutput", "invokeFail");
                        }
                        Logger.logUi("call_audio_restart_failed:" + invokeResult + getDeviceInfo() + " outputFailed:" + outputFailCount + " inputFailed:" + inputFailCount, "call_audio_restart_failed");
                        return;
                    }
                }
                // Reached on success. startCallDelayed2 then starts the payment check unless reset
                // was passed as true.
                startCallDelayed2(reset);
            }
        }.executeOnExecutor(Executors.newCachedThreadPool());
    }

    private int startAudioUnit(int outputMode, int inputMode) {
        // Output starts before input. An exception leaves -1001 for output or -1002 for input. A
        // non-zero helper result is returned as is, after counting the failure.
        int result = -1001;
        try {
            result = AudioStreamHelper.getInstance().startOutput(getStreamName(), outputMode, 0);
        } catch (Exception e) {
            // Do nothing.
        }
        if (result != 0) {
            // Each failure raises the rate used by the next attempt. One output failure switches
            // output to 44100 Hz.
            outputFailCount++;
            return result;
        }

        result = -1002;
        try {
            result = AudioStreamHelper.getInstance().startInput(getSourceName(), inputMode, 0, 1, 1);
        } catch (Exception e) {
            // Do nothing.
        }
        if (result != 0) {
            inputFailCount++;
            return result;
        }

        return result;
    }

    private int inputFailCount = 0;
    private int outputFailCount = 0;

    private void showAudioError() {
        showAudioErrorDialog();
    }

    private static String getDeviceInfo() {
        return Build.BRAND + Build.MODEL + Build.VERSION.RELEASE;
    }

    private int audioErrorCount = 0;

    private void startCallDelayed2(boolean startByMe) {
        // Only a false flag continues to the payment check, with a 400 ms debug delay.
        if (!startByMe) {
            checkPaymentThenCall(callInfo.getPerson(), 400);
        }
    }

    private static String getSourceName() {
        return VOICE_COMMUNICATION;
    }

    private static int getAudioModeInCall() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    private static String getStreamName() {
        return STREAM_VOICE_CALL;
    }

    private boolean isCallStarting() {
        return callInfo.getState() == 3;
    }

    private void applyMuteState() {
        boolean muted = callInfo.isMuted();
        // Applied only once a conference exists. The microphone is always unmuted, and the muted
        // flag drives the conference speaker mute.
        if (callInfo.getConfId() != MtcConstants.ZMAXUINT) {
            MtcMedia.Mtc_MediaSetMicMute(false);
            MtcConf.Mtc_ConfSetSpkMute(callInfo.getConfId(), muted);
        }
    }

    private void applySpeakerState() {
        // The speaker flag wins and gives route 2. Otherwise the route is 1 with a headset plugged
        // in and 0 without one.
        if (callInfo.isSpeakerOn()) {
            if (isAudioActive() && !audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(true);
            }
            callInfo.setAudioRoute(2);
        } else {
            if (isAudioActive() && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
            callInfo.setAudioRoute(headsetReceiver.plugged ? 1 : 0);
        }
        updateProximityLock();
    }

    private int getDefaultAudioRoute() {
        // 连接耳机，默认使用耳机输出
        if (audioRouter.getDeviceCount() > 0) {
            return 3;
        } else if (headsetReceiver.plugged) {
            return 1;
        }
        return 0;
    }

    private void updateAudioState(int route) {
        if (stateIcons == null) {
            stateIcons = stateIconIds();
        }
        // With Bluetooth devices present, the route is applied to the router only while audio
        // runs, but it is always stored and marked selected.
        if (audioRouter.getDeviceCount() > 0) {
            if (isAudioActive()) {
                operationLayer.setAudioIcon(stateIcons[route]);
                switch (route) {
                    case 0:
                    case 1:
                        audioRouter.unlink(false);
                        break;
                    case 2:
                        audioRouter.unlink(true);
                        break;
                    case 3:
                        // Route 3 links the first known device. The other routes unlink it, and
                        // only the speaker case passes true.
                        audioRouter.linkDevice(audioRouter.deviceAddresses.get(0), true);
                        break;
                }
            }
            operationLayer.setAudioSelected(true);
            callInfo.setAudioRoute(route);
            updateProximityLock();
        } else {
            // Without Bluetooth the control is a speaker toggle: it shows the speaker icon, is
            // selected only for route 2, and applySpeakerState sets the route.
            operationLayer.setAudioIcon(stateIcons[2]);
            operationLayer.setAudioSelected(route == 2);
            applySpeakerState();
        }
    }

    public int[] stateIconIds() {
        // The order must match the route numbers used throughout: earpiece 0, headset 1, speaker
        // 2, Bluetooth 3.
        return new int[]{
                ColorUtils2.getResourceId(this, R.attr.call_route_earpiece),
                ColorUtils2.getResourceId(this, R.attr.call_route_headset),
                ColorUtils2.getResourceId(this, R.attr.call_route_speaker),
                ColorUtils2.getResourceId(this, R.attr.call_route_bluetooth),
        };
    }

    private void updateProximityLock() {
        // Between states 2 and 12 the earpiece route holds the proximity lock so the screen goes
        // dark against the ear. Any other route releases it.
        if (callInfo.getState() >= 2 && callInfo.getState() <= 12) {
            if (callInfo.getAudioRoute() == 0) {
                ProximityLock.acquire(getPageName());
            } else {
                ProximityLock.release(getPageName());
            }
        }
    }

    private void showAudioRouteDialog() {
        // The dialog emits the chosen route number, which is applied through updateAudioState.
        new OutCallRouteDialog(this, new ArrayList<>(com.google.common.collect.Lists.newArrayList(new Integer[]{})), audioRouter.deviceNames, callInfo.getAudioRoute()).show()
                .doOnNext(route -> updateAudioState(route))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void redial() {
        // Relaunches through start with call type 1. After an ended call the state is 0, so
        // handleIntent dials the same person again.
        start(this, callInfo.getPerson(), "redial");
    }

    private void openContacts() {
        // With restricted contacts and no access granted, an explanation dialog is shown instead
        // of the contacts page.
        if (AccountSession.isContactsRestricted() && !ActivityStateUtils.hasContactsAccess(this)) {
            ListDialogUtils.showContactsAccessDialog(this);
            return;
        }

        MainActivity.startContacts(this);
    }

    private void resetCallUi() {
        MtcMedia.Mtc_MediaSetMicMute(false);
        FloatWindowService.setCallState(12, false);
        if (errorDialog != null) {
            if (errorDialog.isShowing()) {
                errorDialog.dismiss();
            }
            errorDialog = null;
        }
        // RxDialogs shows its dialogs under the tag "RxDialogs"; the audio error dialog is one.
        BasicConfirmDialogFragment.dismissByTag(getSupportFragmentManager(), "RxDialogs", false);
        ProximityLock.release(getPageName());
        ConfManager.getInstance().updateRing(this, callInfo.getSessionId(), false, null);
        ConfManager.getInstance().stopRing();
        removeNotification(false);
        // States 1 and 13 keep the layer as it is. Every other end resets it before onCallTermed
        // applies the end screen.
        if (callInfo.getState() != 1
            && callInfo.getState() != 13) {
            operationLayer.reset();
        }
        // From here on isCallInProgress is false and a new placeCall is allowed.
        setCallState(0);
        if (handler.hasMessages(MessageHandler.MSG_CALL_TIMEOUT)) {
            handler.removeMessages(MessageHandler.MSG_CALL_TIMEOUT);
        }
    }

    private void requestAudioFocusIfNeeded() {
        if (isCallConnected()) {
            // Focus is re-taken only for a connected call (states 6–9). Earlier states leave focus
            // alone.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    private int getOutputSampleRate() {
        // 16000 Hz until any output failure, 44100 Hz afterwards. Input also moves to 44100 Hz
        // after an audio engine error.
        return outputFailCount > 0 ? 44100 : 16000;
    }

    private int getInputSampleRate() {
        return audioErrorCount <= 0 && inputFailCount <= 0 ? 16000 : 44100;
    }

    private void disableKeepScreen() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void enableKeepScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public String getPageName() {
        // Used as the key for the proximity lock, the floating window and the call service, so all
        // of them refer to this screen.
        return "OutCallActivity";
    }

    public String getEventKey() {
        return "outCall";
    }

    @Override
    public String getLogTag() {
        return getPageName();
    }


    private static final String PARAM_PERSON = "person";
    private static final String PARAM_IS_VIDEO_CALL = "video";
    private static final String PARAM_CALL_TYPE = "call_type";
    private static final String PARAM_SCENARIO = "scenario";

    /**
     * Always a voice call of type 1 with an empty scenario. Type 1 lets handleIntent skip
     * duplicate requests for the same person.
     */
    public static void start(Context context, Person person, String pageKey) {
        trackEntry(context, pageKey);

        Intent intent = new Intent(context, OutCallActivity.class);
        intent.putExtra(PARAM_PERSON, person);
        intent.putExtra(PARAM_IS_VIDEO_CALL, false);
        intent.putExtra(PARAM_SCENARIO, "");
        intent.putExtra(PARAM_CALL_TYPE, 1);
        context.startActivity(intent);
    }

    public static void trackEntry(Context context, String pageName) {
        CallStatsLogger.trackEntry(context, pageName);
    }

    private void joinRoom(Person person) {
        // The room name joins the user's uid and the current time in ms, so each attempt gets a
        // new room.
        String roomId = JTProfileManager.getInstance(this).getUid() + "_" + System.currentTimeMillis();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("MtcConfPasswordKey", "");
            jsonObject.put("MtcConfStateKey", 10);
        } catch (JSONException e) {
            // Do nothing.
        }
        logDebug("roomId = " + roomId + " parm = " + jsonObject.toString());

        // Notifications for this room reach mtcNotified through this cookie. onDestroy removes it.
        callInfo.setCallbackCookie(MtcNotify.addCallback(this));
        callInfo.setStage("selfJoin");
        callInfo.setConfId(MtcConf.Mtc_ConfJoinRoom(0, roomId, callInfo.getCallbackCookie(), person.getDisplayName(), false, jsonObject.toString()));
        // The id just returned is passed back, so onCallOutgoing's id filter accepts it and moves
        // the call to state 4.
        onCallOutgoing(callInfo.getConfId());
    }

    private void inviteNumber(String customerServiceNumber, String confNumber, String userName) {
        logDebug("number:" + customerServiceNumber + ", confNumber:" + confNumber + ", password:" + (TextUtils.isEmpty(userName) ? "" : "***"));

        String from;
        // Prefers the server-provided caller number and falls back to the profile's phone.
        if (TextUtils.isEmpty(callNumber)) {
            from = JTProfileManager.getInstance(this).getPhoneNumber();
        } else {
            from = callNumber;
        }

        String to = customerServiceNumber;
        String sgwLable;
        // 支持不加号呼叫
        if (TextUtils.isEmpty(from) || TextUtils.isEmpty(to) || !to.startsWith("+86")) {
            sgwLable = "GlorySgw";
        } else {
            sgwLable = "";
            to = to.replace("+", "");
            from = from.replace("+", "");
        }
        callInfo.setStage("invite");
        // A one-shot callback that removes itself on the first notification. Only a failed invite
        // ends the call, with status 1205.
        MtcSgw.Mtc_SgwDeliSipInvite(MtcNotify.addCallback((n, cid, info) -> {
            MtcNotify.removeCallback(cid);
            if ("MtcSgwDeliInviteOkNotification".equals(n)) {
                // 发起邀请成功
            } else if ("MtcSgwDeliInviteDidFailNotification".equals(n)) {
                // 发起邀请失败
                onCallTermed(callInfo.getConfId(), 1205, null, "fail");
            }
        }), confNumber, userName, to, from, sgwLable);
    }

    private static final String STREAM_VOICE_CALL = "STREAM_VOICE_CALL";
    private static final String VOICE_COMMUNICATION = "VOICE_COMMUNICATION";

    public void showErrorDialog(int code, String brief) {
        // Only code 5001 offers recharge and a cancel button. Other codes show a single retry
        // button.
        boolean recharge = code == 5001;
        RxDialogs.Builder b = new RxDialogs.Builder(this);
        b.setMessage(getErrorMessage(code, brief)).setPositiveText(getString(recharge ? R.string.recharge : R.string.retry))
                .setNegativeText(recharge ? getString(R.string.cancel_string) : null).build()
                .show()
                .zipWith(Observable.just(recharge), (aBoolean, recharge1) -> aBoolean && recharge1)
                .filter(aBoolean -> aBoolean)
                .doOnNext(aBoolean -> openHttpOutCall(aBoolean))
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void openHttpOutCall(Boolean recharge) throws Exception {
        BridgeWebViewActivity.start(this, this, ProHelper.getInstance().getHttpOutCall());
    }

    public String getErrorMessage(int code, String brief) {
        String message;
        // Codes 5000 to 5004 have their own texts. 5004 inserts the brief into its text, and any
        // other code shows the network error.
        switch (code) {
            case 5000:
                message = getString(R.string.free_call_not_enough_error);
                break;
            case 5001:
                message = getString(R.string.gold_coins_not_enough_error);
                break;
            case 5002:
                message = getString(R.string.http_parse_error);
                break;
            case 5003:
                message = getString(R.string.http_result_error);
                break;
            case 5004:
                message = getString(R.string.call_before_connect_fail, brief);
                break;
            default:
                message = getString(R.string.network_error);
        }
        return message;
    }
}
