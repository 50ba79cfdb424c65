/*
 * Runs the screen of a single call. It turns lifecycle, key, touch, permission and EventBus input
 * into calls on a CallDoodlePresenter, and it carries out the presenter's requests through the
 * CallView methods it implements. A CallVideoManager owns the video views and is laid out again on
 * rotation and whenever a game or doodle changes. Overlays for doodling, a native game layer,
 * image sharing, a web game and a game-list sheet are built on demand in their containers. Each
 * time one opens or closes, presenter.setFullScreen is recomputed from isNoOverlayShown, and the
 * system bars, the recording banner and the background follow that state.
 */
package com.zenrimex.cyvabex.call;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.CallOverlayView;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.analytics.CallTracker;
import com.zenrimex.cyvabex.analytics.PayTracker;
import com.zenrimex.cyvabex.analytics.WebEventTracker;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.bean.GameBean;
import com.zenrimex.cyvabex.bean.GameListBean;
import com.zenrimex.cyvabex.bean.GsonUtils;
import com.zenrimex.cyvabex.call.abnormal.CallAbnormalFragment;
import com.zenrimex.cyvabex.call.adapter.ChooseGameAdapter;
import com.zenrimex.cyvabex.call.bean.CallDisplayOptions;
import com.zenrimex.cyvabex.call.bean.CallItem;
import com.zenrimex.cyvabex.call.control.CallDoodlePresenter;
import com.zenrimex.cyvabex.call.control.CallPresenter;
import com.zenrimex.cyvabex.call.control.CallView;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.call.game.GameLayerView;
import com.zenrimex.cyvabex.call.game.model.GameRecord;
import com.zenrimex.cyvabex.call.game.avatar.record.RecordManager;
import com.zenrimex.cyvabex.call.incoming.CallInComingFragment;
import com.zenrimex.cyvabex.call.main.CallMainFragment;
import com.zenrimex.cyvabex.call.sync.GameListFactory;
import com.zenrimex.cyvabex.call.video.CallVideoManager;
import com.zenrimex.cyvabex.common.BaseDialogFragment;
import com.zenrimex.cyvabex.conf.view.SheetBehavior;
import com.zenrimex.cyvabex.doodle.DoodleData;
import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.doodle.DoodleRecorder;
import com.zenrimex.cyvabex.doodle.sticker.TouchSticker;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.gamewebview.GameWebViewLayout;
import com.zenrimex.cyvabex.holder.FlagHolder;
import com.zenrimex.cyvabex.holder.PriorityVisibleHolder;
import com.zenrimex.cyvabex.holder.ResultHolder;
import com.zenrimex.cyvabex.imageshare.ImageShareView;
import com.zenrimex.cyvabex.manager.DeviceInfo;
import com.zenrimex.cyvabex.plus.PremiumDialog;
import com.zenrimex.cyvabex.plus.PremiumGuard;
import com.zenrimex.cyvabex.plus.kids.KidsVipWebViewActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.session.SessionActivity;
import com.zenrimex.cyvabex.settings.AdvancedSettingsActivity;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.FocusUtils;
import com.zenrimex.cyvabex.utils.PlatformUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.utils.ViewWrapper;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.cyvabex.R;
import com.cyvabex.ui.BitmapUtil;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.realm.Realm;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;

public class CallActivity extends SessionActivity implements CallView, CallVideoManager.GameProvider, WindowInsetsHelper.InsetsListener {

    /**
     * The root view serves as the content layout and hosts the loading spinner, the game-list
     * sheet and the overlay view. It is also the parent handed to the video manager.
     */
    @BindView(R.id.root_container)
    ViewGroup mRootView;
    @BindView(R.id.call_view_container)
    ViewGroup mCallViewContainer;
    @BindView(R.id.name_layout)
    ViewGroup mNameLayout;
    @BindView(R.id.tv_user_name)
    TextView mTvUserName;
    @BindView(R.id.tv_time)
    Chronometer mChronometer;
    @BindView(R.id.tv_error_message)
    TextView mTvErrorMessage;
    @BindView(R.id.doodle_container)
    ViewGroup mDoodleContainer;
    @BindView(R.id.game_container)
    ViewGroup mGameContainer;
    @BindView(R.id.image_share_container)
    ViewGroup mImageShareContainer;
    @BindView(R.id.video_background)
    ImageView mVideoOperationBackground;
    @BindView(R.id.game_web_view_container)
    ViewGroup mGameWebViewContainer;
    @BindView(R.id.recording_view)
    View mRecordingView;
    @BindView(R.id.tv_stop_recording)
    TextView mStopRecording;

    /**
     * Created together with the activity, so it already exists when onCreate hands its click
     * listener to the video manager. Every call-state decision in this class is delegated to it.
     */
    private CallPresenter presenter = new CallDoodlePresenter();
    /**
     * Created in onCreate. Most callers null-check it, but onSystemUiVisibilityChanged and
     * updateRecordingPadding use it directly.
     */
    private CallVideoManager videoManager;

    /**
     * Can stay non-null while detached: hideDoodle removes it from mDoodleContainer but keeps the
     * reference. "Doodle shown" is therefore tested with getParent() != null, and showDoodle can
     * attach the same layout again with its strokes intact.
     */
    private DoodleLayout doodleLayout;
    private GameLayerView gameLayout;
    private ImageShareView imageShareLayout;
    /**
     * Created and dropped together with doodleLayout in showDoodle, clearAllOverlays and
     * onDestroy. hideDoodle resets and destroys its session but keeps the object.
     */
    private DoodleRecorder doodleController;
    private GameWebViewLayout webGameLayout;
    /**
     * The last fragment passed to showFragment. Its type decides which fragment is rebuilt on
     * rotation, which key actions apply and whether back is swallowed by an open panel.
     */
    private BaseCallFragment currentFragment;
    private ProgressDialog savingDialog;
    /**
     * The spinner added by setLoading(true). It is null whenever no spinner is attached, so
     * repeated true calls add only one.
     */
    private View loadingView;
    /**
     * Created on the first PriorityVisibleHolder event and then kept in the root view. Back press
     * dismisses it before anything else.
     */
    private CallOverlayView overlayView;

    /**
     * Each animator is kept so it can be cancelled before a replacement starts and again in
     * onDestroy.
     */
    private ObjectAnimator nameAnimator;
    private ObjectAnimator videoBackgroundAnimator;
    private ObjectAnimator paddingAnimator;
    /**
     * Non-null exactly while the game-list sheet is attached to the root view. Building
     * CallMainFragment, back handling and animateNameLayout all read it.
     */
    private View gameListView;
    /**
     * Null whenever the list is hidden. hideGameSheet uses that to choose between closing the
     * sheet and toggling face mode.
     */
    private SheetBehavior gameListBehavior;
    private ViewGroup gameListContent;
    private View gameListBar;
    // 屏幕相关状态
    private int statusBarHeight;
    /**
     * Read from WindowInsetsHelper in onCreate and refreshed by onInsetsChanged. It is added to
     * the portrait peek height of the game list and sizes the list's bottom spacer.
     */
    private int navigationBarHeight;
    /**
     * Stored from the insets helper and passed to isNavigationBarAtBottom.
     */
    private int cutoutHeight;
    /**
     * Mirrors the last system-UI visibility callback, where any non-zero flags count as hidden. It
     * decides which way the recording banner padding animates.
     */
    private boolean systemUiHidden;

    /**
     * The position, time and movement of the current touch, used by onTouchEvent to recognise a
     * tap on the bare activity.
     */
    private float touchDownX;
    private float touchDownY;
    private long touchDownTime;
    private boolean touchMoved;

    /**
     * Non-null while the mobile-network warning is showing, which blocks a second one. onDismissed
     * clears it.
     */
    private BasicConfirmDialogFragment wifiDialog;
    /**
     * The last permission dialog built. While it is showing, both permission-request methods
     * return at once and no second dialog is built.
     */
    private androidx.appcompat.app.AlertDialog permissionDialog;

    /**
     * Adds the game type to the intent from createIntent. onStart consumes that extra once and
     * then blanks it.
     */
    public static void start(Context context, CallItem callItem, String gameType, boolean permission) {
        Intent intent = createIntent(context, callItem, permission);
        intent.putExtra("extra_value", gameType);
        context.startActivity(intent);
    }

    /**
     * Opens the screen of a ringing incoming call.
     */
    public static void launch(Context context, CallItem callItem) {
        start(context, callItem);
    }

    /**
     * Brings the screen of a running call back to the front.
     */
    public static void resume(Context context, CallItem callItem) {
        start(context, callItem);
    }

    /**
     * Opens the call screen from its floating window.
     */
    public static void show(Context context, CallItem callItem) {
        start(context, callItem);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_call;
    }

    @Override
    protected ViewGroup getContentLayout() {
        return mRootView;
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar height must be known before initRecordingPadding sizes the breathing view
        // with it.
        initStatusBarHeight();
        initRecordingPadding();
        setSystemUiListener();
        // The insets are read right after attaching. From then on onInsetsChanged keeps the two
        // fields current, and onDestroy removes the listener.
        WindowInsetsHelper.getInstance().attach(this);
        navigationBarHeight = WindowInsetsHelper.getInstance().getInset();
        cutoutHeight = WindowInsetsHelper.getInstance().getSide();
        WindowInsetsHelper.getInstance().addListener(this);
        // Registers onCallEvent and onStatisticsEvent, both delivered on the main thread.
        // onDestroy unregisters first.
        EventBus.getDefault().register(this);

        // The rotation is written to the shared DeviceInfo. onStop sets it to -1 while the screen
        // is hidden, and onStart and onConfigurationChanged write it again.
        int displayRotation = PlatformUtils.getDisplayRotation(this);
        DeviceInfo.getInstance().setRotation(displayRotation);

        // The video manager gets the presenter's click listener. setCallSources hands it the
        // presenter and this activity as GameProvider, whose getGame returns the current
        // gameLayout or null.
        videoManager = new CallVideoManager(this, mRootView, presenter.getClickListener());
        videoManager.setCallSources(presenter, this);

        // The call item is chosen and the view attached before user info is loaded. refreshCallUi
        // then draws the first state from whether video is already running.
        presenter.onCallItemSelected(getInfoId());
        presenter.attachView(this);
        presenter.loadUserInfo();
        refreshCallUi(presenter.isVideoStarted());
    }

    @Override
    protected boolean hasStatusBarColor() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Becoming visible hides the floating window, and onStop shows it again, so only one of
        // the two is visible at a time.
        presenter.onVisible();
        presenter.hideFloatWindow();
        // A pending game request from start() is handled once. Blanking the extra afterwards means
        // a later onStart, for example after returning from a picker, does not request the game
        // again.
        String gameType = getIntent().getStringExtra("extra_value");
        if (!TextUtils.isEmpty(gameType)) {
            presenter.onGameRequest(gameType);
            getIntent().putExtra("extra_value", "");
        }
        // Re-entering the screen hides the bars again only when full-screen is set and some
        // overlay is open.
        if (presenter.isFullScreen() && !isNoOverlayShown()) {
            hideSystemUi(true);
        }
        int displayRotation = PlatformUtils.getDisplayRotation(this);
        DeviceInfo.getInstance().setRotation(displayRotation);
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.restorePendingSync();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen brings back the floating window and marks the rotation unknown with
        // -1.
        presenter.showFloatWindow();
        DeviceInfo.getInstance().setRotation(-1);
    }

    @Override
    protected void onDestroy() {
        // Listeners go first so that no insets change or EventBus event reaches the activity
        // during teardown.
        WindowInsetsHelper.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);

        // When the call has ended, every overlay is torn down in one place. Otherwise
        // each overlay is released on its own, keeping the doodle state described below.
        if (presenter.isCallEnded()) {
            clearAllOverlays();
            // After the call has ended, the game ranking is opened once the overlays are cleared.
            presenter.openGameRanking();
        } else {
            if (doodleLayout != null) {
                // The doodle's stickers and sticker background are handed to the presenter before
                // the layout reference is dropped. An absent sticker list is skipped.
                List<TouchSticker> stickers = doodleLayout.getLastStickerList();
                if (stickers != null) {
                    presenter.setStickers(stickers);
                }
                presenter.setDoodleBitmap(doodleLayout.getLastStickerBgBitmap());

                doodleLayout.resumePlayback();
                doodleLayout = null;
                if (doodleController != null) {
                    doodleController.resetSession();
                    doodleController.destroySession();
                    doodleController = null;
                }
            }
            // The native game is hidden here without the video refresh that closeGame does,
            // because the screen is going away.
            if (gameLayout != null) {
                gameLayout.hide();
                gameLayout = null;
            }
            if (webGameLayout != null) {
                webGameLayout.notifyWebClosed("");
            }
            if (imageShareLayout != null) {
                imageShareLayout.enterDoodle();
                imageShareLayout = null;
            }
        }

        // The overlay view belongs to the root view, so it is dismissed here whether or not the
        // call ended.
        if (overlayView != null && overlayView.isShowing()) {
            overlayView.dismiss();
        }

        // Animators are cancelled before the presenter detaches, so none keeps driving views of a
        // destroyed activity.
        cancelNameAnimation();
        cancelVideoAnimation();
        cancelPaddingAnimation();
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int rotation = PlatformUtils.getDisplayRotation(this);
        // Only ROTATION_0 and ROTATION_180 count as portrait; ROTATION_90, for example, is treated
        // as landscape.
        boolean isPortrait = rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
        DeviceInfo.getInstance().setRotation(rotation);

        // With a game open in landscape, the video layout is not updated here; the game branch
        // below refreshes the video views instead.
        if (videoManager != null && presenter.isVideoStarted()) {
            if (gameLayout == null || isPortrait) {
                videoManager.updateVideoLayout();
            }
        }
        if (gameLayout != null) {
            gameLayout.refreshPeerView();
            if (videoManager != null) {
                videoManager.refreshVideoViews(this, mRootView, true);
            }
        }
        if (doodleLayout != null) {
            doodleLayout.refreshLayoutWidth();
        }
        // Bars stay hidden when full-screen or when any overlay is open. Otherwise
        // hideSystemUi(false) hides them only in landscape; in portrait it returns false and the
        // bars are forced back on.
        if (presenter.isFullScreen() || !isNoOverlayShown()) {
            hideSystemUi(true);
        } else if (!hideSystemUi(false)) {
            showSystemUi(true);
        }

        // On phones, the recording padding is re-applied if the banner is visible, and the
        // hidden-banner margins otherwise. The current fragment is then replaced by a fresh
        // instance of the same kind.
        if (!UiUtils.isTablet(this)) {
            if (!updateRecordingPadding()) {
                updateRecordingMargins(true);
            }

            if (currentFragment instanceof CallMainFragment) {
                currentFragment = CallMainFragment.newInstance(presenter.getCallItemId(), gameListView != null);
                showFragment(currentFragment);
            } else if (currentFragment instanceof CallInComingFragment) {
                currentFragment = CallInComingFragment.newInstance(presenter.getCallItemId());
                showFragment(currentFragment);
            } else if (currentFragment instanceof CallAbnormalFragment) {
                currentFragment = CallAbnormalFragment.newInstance(presenter.getCallItem());
                showFragment(currentFragment);
            }
        }

        // An open game list is rebuilt, since its slide mode, peek height and background depend on
        // orientation.
        if (gameListView != null) {
            showGameList();
        }

        updateBackgroundImage(presenter.isVideoStarted());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 4 is the one passed to SocialLauncher.openCamera in showCameraError. The camera is
        // switched back on whatever the result code.
        if (requestCode == 4) {
            presenter.setCameraOn(true);
            return;
        }
        // All other codes are acted on only when the child activity returned RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 2 comes from the image share's onPickImage and code 1 from ResultHolder status
            // 3. Both sync image sharing and load the picked media's display Uri into
            // imageShareLayout.
            case 1:
            case 2:
                presenter.syncImageShare();
                MediaBean mediaBean = data.getParcelableExtra("out_media");
                Uri imageUri = mediaBean.getDisplayUri();
                imageShareLayout.loadImage(imageUri);
                break;
            case 3:
                // call_type defaults to 0. A value of 1 calls the peer's phone and 3 dials the
                // returned number; any other value is ignored.
                int callType = data.getIntExtra("call_type", 0);
                if (callType == 1) {
                    presenter.callPeerPhone();
                } else if (callType == 3) {
                    String phone = data.getStringExtra("phone_number");
                    presenter.dialNumber(phone);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes one thing at a time, in this order: overlay view, attached doodle, native
        // game, image share, web game, game list. Only after these, and with the main panel
        // closed, does the default back run.
        if (overlayView != null && overlayView.isShowing()) {
            overlayView.dismiss();
        } else if (doodleLayout != null && doodleLayout.getParent() != null) {
            hideDoodle();
            // Same pair of calls as the doodle's own exit button, so both ways out behave alike.
            presenter.stopDoodleSync();
        } else if (gameLayout != null) {
            closeGame();
            presenter.onGameClosed();
        } else if (imageShareLayout != null) {
            hideImageShare();
            presenter.stopImageShare();
        } else if (webGameLayout != null) {
            presenter.setLoading(false);
            // Passing true sends the finish message to the peer unless the web layout was a
            // game-list one.
            closeWebGame(true);
        } else if (gameListView != null) {
            hideGameList(true);
        } else if (!isMainPanelOpen()) {
            // When the presenter reports it has handled permissions, back is swallowed. With the
            // main panel open, back does nothing here at all.
            if (presenter.checkPermissions()) {
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // Enter and D-pad center answer an incoming call only where focus navigation is
                // supported.
                if (FocusUtils.isFocusSupported(this)) {
                    if (currentFragment instanceof CallInComingFragment) {
                        ((CallInComingFragment) currentFragment).onAnswerSlide();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                // On compact layouts, back and escape decline an incoming call or end a running
                // one instead of leaving the screen.
                if (FocusUtils.isCompactLayout(this)) {
                    if (currentFragment instanceof CallInComingFragment) {
                        ((CallInComingFragment) currentFragment).onDeclineSlide();
                        return true;
                    } else if (currentFragment instanceof CallMainFragment) {
                        ((CallMainFragment) currentFragment).endCall();
                        return true;
                    }
                }
                break;
            case KeyEvent.KEYCODE_CALL:
                // The call key answers an incoming call on every device; all other keys go to the
                // default handling.
                if (currentFragment instanceof CallInComingFragment) {
                    ((CallInComingFragment) currentFragment).onAnswerSlide();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sees only touches that no child consumed. A tap is a release within twice the tap
        // timeout that never moved more than twice the touch slop; with a 100 ms timeout and a
        // slop of 8 px, that means a release within 200 ms and a move under 16 px.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
            touchDownY = event.getY();
            touchDownTime = SystemClock.elapsedRealtime();
            touchMoved = false;
        } else if ((event.getAction() == MotionEvent.ACTION_MOVE
                && Math.abs(event.getX() - touchDownX) > ViewConfiguration.get(this).getScaledTouchSlop() * 2)
                || Math.abs(event.getY() - touchDownY) > ViewConfiguration.get(this).getScaledTouchSlop() * 2) {
            touchMoved = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP &&
                SystemClock.elapsedRealtime() - touchDownTime < ViewConfiguration.getTapTimeout() * 2 && !touchMoved) {
            // A tap closes the game sheet when one is open, and otherwise toggles face mode
            // through hideGameSheet.
            hideGameSheet();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "CallActivity";
    }

    @Override
    public void setUserName(String name) {
        mTvUserName.setText(name);
    }

    @Override
    public void setChronometerText(String text) {
        // The chronometer is made visible before any text is shown, and startChronometer does the
        // same before starting.
        if (mChronometer.getVisibility() != View.VISIBLE) {
            mChronometer.setVisibility(View.VISIBLE);
        }
        mChronometer.setText(text);
    }

    @Override
    public void hideChronometer() {
        if (mChronometer.getVisibility() == View.VISIBLE) {
            mChronometer.setVisibility(View.GONE);
        }
    }

    @Override
    public void startChronometer(long base) {
        if (mChronometer.getVisibility() != View.VISIBLE) {
            mChronometer.setVisibility(View.VISIBLE);
        }
        // The base is compared against SystemClock.elapsedRealtime by Chronometer, so the caller
        // passes a value on that clock.
        mChronometer.setBase(base);
        mChronometer.start();
    }

    @Override
    public void stopChronometer() {
        mChronometer.stop();
    }

    @Override
    public void showIncomingCall() {
        // The fragment is replaced only when its type changes, so repeated calls do not recreate
        // it. showMainCall and showAbnormalCall guard the same way.
        if (!(currentFragment instanceof CallInComingFragment)) {
            currentFragment = CallInComingFragment.newInstance(presenter.getCallItemId());
            showFragment(currentFragment);
        }
    }

    @Override
    public void showMainCall() {
        if (!(currentFragment instanceof CallMainFragment)) {
            currentFragment = CallMainFragment.newInstance(presenter.getCallItemId(), gameListView != null);
            showFragment(currentFragment);
        }
    }

    @Override
    public void showAbnormalCall(CallItem mCallItem) {
        if (!(currentFragment instanceof CallAbnormalFragment)) {
            currentFragment = CallAbnormalFragment.newInstance(mCallItem);
            showFragment(currentFragment);
        }

        // Even when the abnormal fragment is already shown, video views are hidden and every
        // overlay is reset.
        videoManager.hideVideoViews();
        resetOverlays();
    }

    @Override
    public void openHome() {
        MainActivity.startWithTab(this, MainActivity.TAB_IM, "CallActivity");
    }

    @Override
    public void closeCall() {
        finish();
    }

    @Override
    public void showDoodle(int style, String sessionId, String startTime, boolean faseMode, List<DoodleData> records,
                           JSONArray strokeData, int currentStyle, Bitmap doodleBg, List<TouchSticker> lastStickerList) {
        // Face mode value: 1 when faseMode is set and 0 otherwise, but always 3 while image
        // sharing is open. For example, faseMode true with image share open gives 3, and the share
        // buttons are hidden.
        int faceMode = faseMode ? 1 : 0;
        if (imageShareLayout != null) {
            faceMode = 3;
            imageShareLayout.hideButtons();
        }

        // Three cases. With no layout, a layout and recorder are built, wired and attached. With a
        // detached layout left by hideDoodle, it is restyled and attached again. With an attached
        // layout, nothing happens.
        if (doodleLayout == null) {
            doodleLayout = new DoodleLayout(this, faceMode, currentStyle);
            doodleController = new DoodleRecorder(this);
            doodleController.setCallId(this, style);
            // The recorder's events replay remote doodle data onto the layout. Each one checks
            // doodleLayout, because the layout can be dropped while the recorder still reports.
            doodleController.setListener(new DoodleRecorder.DoodleListener() {
                @Override
                public void onPointAdded(DoodleData data) {
                    if (doodleLayout != null) {
                        doodleLayout.addAction(data);
                    }
                }

                @Override
                public void onStickerUpdated(DoodleData data) {
                    if (doodleLayout != null) {
                        doodleLayout.restoreAction(data);
                    }
                }

                @Override
                public void onCleared() {
                    if (doodleLayout != null) {
                        doodleLayout.resumePlayback();
                    }
                }

                @Override
                public void onStickerRemoved(DoodleData data) {
                    if (doodleLayout != null) {
                        doodleLayout.removeSticker(data);
                    }
                }

                @Override
                public void onBrushChanged(DoodleData data) {
                    if (doodleLayout != null) {
                        doodleLayout.beginStroke(data);
                    }
                }
            });
            // The layout's events send local strokes to the recorder and state changes to the
            // presenter. The recorder is null-checked because clearAllOverlays can release it
            // first.
            doodleLayout.setDoodleListener(new DoodleLayout.DoodleListener() {
                @Override
                public void onExitClicked() {
                    hideDoodle();
                    presenter.stopDoodleSync();
                }

                @Override
                public void onFaceModeToggled(boolean flag) {
                    // Face mode only affects video while video runs: turning it on mutes the local
                    // video and sends the doodle state, and turning it off reverses both.
                    if (videoManager != null && presenter.isVideoStarted()) {
                        if (flag) {
                            videoManager.setVideoMuted(true);
                            presenter.sendDoodleState();
                        } else {
                            videoManager.setVideoMuted(false);
                            presenter.sendDoodleStopState();
                        }
                    }
                }

                @Override
                public void onShareClicked() {
                    // Asks the presenter to set the camera to whatever doodleEnabled reports.
                    presenter.setCameraOn(doodleLayout.isDoodleEnabled());
                }

                @Override
                public void onDialogDismissed() {
                    hideSystemUi(true);
                }

                // A stroke is recorded in order: startAction, then attributes, then each point
                // with its transform matrix, and commitAction closes it.
                @Override
                public void onStrokeStarted() {
                    if (doodleController != null) {
                        doodleController.startAction();
                    }
                }

                @Override
                public void onStrokeBegin(int color, int strokeWidth, float alpha, int colorIndex) {
                    if (doodleController != null) {
                        doodleController.setActionAttributes(color, strokeWidth, alpha, colorIndex);
                    }
                }

                @Override
                public void onPointAdded(float x, float y, Matrix matrix) {
                    if (doodleController != null) {
                        doodleController.addActionPosition(x, y, matrix);
                    }
                }

                @Override
                public void onStrokeUndone() {
                    if (doodleController != null) {
                        doodleController.commitAction();
                    }
                }

                // Sticker changes, clear actions and data cleanup are forwarded to the recorder,
                // which owns the recorded stroke data.
                @Override
                public void onActionRecorded(DoodleData data) {
                    if (doodleController != null) {
                        doodleController.sendStickerData(data);
                    }
                }

                @Override
                public void onCleared() {
                    if (doodleController != null) {
                        doodleController.sendCleanAction();
                    }
                }

                @Override
                public void onDataCleaned() {
                    if (doodleController != null) {
                        doodleController.clearRecordedData();
                    }
                }

                @Override
                public void onPlayActions(JSONArray data) {
                    if (doodleController != null && data != null) {
                        doodleController.loadRecordedData(data);
                    }
                }

                // Returns null once the recorder is gone.
                @Override
                public JSONArray getActions() {
                    return doodleController != null ? doodleController.getRecordedData() : null;
                }

                @Override
                public void onSendData(String sessionId, String startTime, boolean keyFrame) {
                    if (doodleController != null) {
                        doodleController.applyDoodleData(sessionId, startTime, keyFrame);
                    }
                }

                @Override
                public void onReceiveData(String sessionId, String startTime) {
                    if (doodleController != null) {
                        doodleController.addDoodleData(sessionId, startTime);
                    }
                }

                // Stream notifications skip the recorder and go straight to the presenter.
                @Override
                public void onNotifyData(String sessionId, String startTime) {
                    presenter.sendStreamData(sessionId, startTime);
                }

                @Override
                public void onColorChanged(int style) {
                    presenter.setDoodleColor(style);
                }
            });
            mDoodleContainer.addView(doodleLayout);
            // Attaching the doodle always sets full-screen; hideDoodle later recomputes it.
            presenter.setFullScreen(true);

            // Saved strokes are restored only when the record list is non-empty. The recorder
            // loads strokeData first, then the layout restores the records, background and
            // stickers.
            if (records != null && !records.isEmpty()) {
                doodleController.loadRecordedData(strokeData);
                doodleLayout.restoreState(records, doodleBg, lastStickerList);
            }
        } else if (doodleLayout.getParent() == null) {
            // An existing layout keeps its content when attached again; only its style and the
            // recorder's call id are refreshed.
            doodleLayout.setDoodleStyle(faceMode);
            doodleController.setCallId(this, style);
            mDoodleContainer.addView(doodleLayout);
            presenter.setFullScreen(true);
        }
    }

    @Override
    public void applyDoodleUpdate(String tag, String data) {
        // Remote doodle updates are dropped while no doodle layout exists.
        if (doodleLayout != null) {
            doodleLayout.onDataReceived(tag, data);
        }
    }

    @Override
    public void pauseDoodle() {
        if (doodleLayout != null) {
            // Face mode is turned off and, during video, the local video is unmuted.
            doodleLayout.setFaceMode(false, false);
        }

        if (videoManager != null && presenter.isVideoStarted()) {
            videoManager.setVideoMuted(false);
        }
    }

    @Override
    public void setDoodleActive(boolean captureCall, boolean receiverActive) {
        // Unless captureCall is set, the request is ignored when there is no doodle, face mode is
        // already active or the user touched the doodle recently. For example, captureCall false
        // just after a touch changes nothing.
        if (!captureCall && (doodleLayout == null || doodleLayout.isFaceModeActive() || doodleLayout.isRecentTouch())) {
            return;
        }

        if (doodleLayout != null) {
            doodleLayout.setFaceMode(false, true);
        }

        if (videoManager != null && presenter.isVideoStarted()) {
            // The local view goes small when the receiver is not active. The local video is
            // muted in both cases.
            presenter.setLocalViewInSmallVideo(!receiverActive);
            videoManager.setVideoMuted(true);
        }
    }

    @Override
    public void resumeCallUi() {
        // The bars are hidden again only when an overlay is open.
        if (!isNoOverlayShown()) {
            hideSystemUi(true);
        }
    }

    @Override
    public void hideDoodle() {
        if (doodleLayout != null) {
            // The recorded data and session handle are cached in the presenter before the session
            // is destroyed. The layout is only removed, so showDoodle can attach it again later.
            presenter.cacheDoodleData(doodleController.getRecordedData(), doodleController.getSessionHandle());
            mDoodleContainer.removeView(doodleLayout);
            doodleController.resetSession();
            doodleController.destroySession();
            // Computed after removal, so the detached doodle already counts as closed in
            // isNoOverlayShown.
            presenter.setFullScreen(!isNoOverlayShown());

            if (videoManager != null && presenter.isVideoStarted()) {
                videoManager.setVideoMuted(false);
            }
        }
    }

    @Override
    public void showGame(int callId, String senderId, String receiverId, boolean reconnected, GameRecord gameRecord) {
        // Only the first call builds the game layer; while gameLayout exists, later calls are
        // ignored.
        if (gameLayout == null) {
            gameLayout = new GameLayerView(this);
            gameLayout.setMySurfaceBackgroundColor(Color.TRANSPARENT);
            gameLayout.setPeerSurfaceBackgroundColor(Color.TRANSPARENT);
            gameLayout.setGamePeerStart(senderId);
            gameLayout.setEventReceiver(new GameLayerView.GameEventReceiver() {
                @Override
                public void onGameEvent(String name, String... params) {
                    // shown, hidden and invitation need no action. The other events either close
                    // the game or forward their parameters; a missing parameter becomes null for
                    // stream data and "" for the sync keys.
                    if ("shown".equals(name)) {
                        // nothing to do for these events
                    } else if ("hidden".equals(name)) {
                    } else if ("request_hide".equals(name)) {
                        closeGame();
                        presenter.onGameClosed();
                    } else if ("invitation".equals(name)) {
                    } else if ("send_stream_data".equals(name)) {
                        String videoName = params != null && params.length > 0 ? params[0] : null;
                        String streamName = params != null && params.length > 1 ? params[1] : null;
                        presenter.sendStreamData(videoName, streamName);
                    } else if ("send_update_score".equals(name)) {
                        String userId = params != null && params.length > 0 ? params[0] : null;
                        // params[1] is parsed as the new score for the user in params[0], and
                        // RecordManager stores it for that user.
                        int updateScore = Integer.valueOf(params != null && params.length > 1 ? params[1] : null);
                        RecordManager.getInstance(userId).updateScore(updateScore);
                    } else if ("layer_sync_start".equals(name)) {
                        String localId = params != null && params.length > 0 ? params[0] : "";
                        presenter.sendStreamData("sync_start_key", localId);
                    } else if ("layer_sync_stop".equals(name)) {
                        String localId = params != null && params.length > 0 ? params[0] : "";
                        presenter.sendStreamData("sync_stop_key", localId);
                    }
                }
            });
            // The last argument is !reconnected, so it is true for a fresh game and false when
            // joining after a reconnect.
            gameLayout.show(receiverId, ProfileManager.getInstance(this).getUid(), mGameContainer, gameRecord, !reconnected);

            // The video views are re-laid out around the game; the compact-screen flag decides
            // their arrangement.
            if (videoManager != null) {
                videoManager.refreshVideoViews(this, mRootView, ViewUtils.isCompactScreen(this));
            }

            presenter.setFullScreen(true);
            CallTracker.reportSantaGamePlay(this);
        }
    }

    @Override
    public void updateGameData(int type, String key, String message) {
        if (gameLayout != null) {
            // Only key and message are passed on; type is not used here. Messages are dropped
            // while no game is open.
            gameLayout.handleMessage(key, message);
        }
    }

    @Override
    public void showImageShare(int mode) {
        // Built once. exitDoodle runs after the view is attached, and the recording banner takes
        // the image-share colour until hideImageShare restores it.
        if (imageShareLayout == null) {
            imageShareLayout = new ImageShareView(this);
            imageShareLayout.setImageShareListener(new ImageShareView.ImageShareListener() {
                @Override
                public void onClose() {
                    hideImageShare();
                    presenter.stopImageShare();
                }

                @Override
                public void onPickImage() {
                    // Request code 2 brings the result back to onActivityResult, which loads the
                    // image into this layout.
                    MediaPickActivity.launch(CallActivity.this, 2, false, false, null);
                }

                @Override
                public void onDoodleSwitch() {
                    // The presenter starts the doodle sync, and the share buttons are hidden as
                    // showDoodle does.
                    presenter.syncDoodle();
                    imageShareLayout.hideButtons();
                }

                @Override
                public void onImageClick() {
                    hideSystemUi(true);
                }

                @Override
                public void onImageSaved(String key, String value) {
                    presenter.sendStreamFile(key, value);
                }
            });
            mImageShareContainer.addView(imageShareLayout);
            imageShareLayout.exitDoodle();

            presenter.setFullScreen(true);
            mRecordingView.setBackgroundColor(ContextCompat.getColor(this, R.color.call_image_share_background_color));
        }
    }

    @Override
    public void setShareImage(Bitmap bitmap) {
        if (imageShareLayout != null) {
            imageShareLayout.setImageBitmap(bitmap);
        }
    }

    @Override
    public void hideImageShare() {
        if (imageShareLayout != null) {
            // The field is nulled before full-screen is recomputed, so isNoOverlayShown no longer
            // counts image share.
            mImageShareContainer.removeView(imageShareLayout);
            imageShareLayout.enterDoodle();
            imageShareLayout = null;

            presenter.setFullScreen(!isNoOverlayShown());
            mRecordingView.setBackgroundColor(ContextCompat.getColor(this, R.color.call_recording_view_background_color));
        }
    }

    @Override
    public void dismissSavingDialog() {
        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
        }
    }

    @Override
    public Bitmap getSnapshotBitmap() {
        // Fallback chain: the image-share drawable rotated to the display, then a video
        // screenshot, then the themed call background drawn at display size. Each step runs only
        // when the one before returned null.
        int rotation = PlatformUtils.getDisplayRotation(this);
        Bitmap bitmap = null;

        if (imageShareLayout != null) {
            bitmap = CallBitmapUtils.rotateBitmap(imageShareLayout.getDrawableCache(), rotation);
        }

        if (bitmap == null && videoManager != null && presenter.isVideoStarted()) {
            // The screenshot takes face mode into account only when a doodle layout exists and
            // face mode is selected there.
            boolean faceMode = doodleLayout != null && doodleLayout.isFaceModeSelected();
            int rootViewWidth = mRootView.getWidth();
            bitmap = videoManager.captureScreenshot(faceMode, rotation, rootViewWidth);
        }

        if (bitmap == null) {
            Drawable drawable = androidx.appcompat.content.res.AppCompatResources.getDrawable(this, ThemeDrawables.getThemeCallBackgroundColor(this));
            // A missing theme drawable throws here rather than returning an empty bitmap.
            Objects.requireNonNull(drawable);
            DisplayMetrics metrics = UiUtils.getDisplayMetrics(this);
            bitmap = BitmapUtil.createBitmapSafely(metrics.widthPixels, metrics.heightPixels);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, metrics.widthPixels, metrics.heightPixels);
            drawable.draw(canvas);
        }

        return bitmap;
    }

    @Override
    public Bitmap getDoodleBitmap() {
        if (doodleLayout != null) {
            return doodleLayout.getDoodleCachedBitmap();
        }

        return null;
    }

    @Override
    public void saveDoodleFile(File file) {
        if (doodleController != null) {
            doodleController.saveToFile(file);
        }
    }

    @Override
    public void stopVideoPreview() {
        refreshCallUi(false);
        if (videoManager != null) {
            videoManager.hideVideoViews();
        }
    }

    @Override
    public void resumeVideoPreview() {
        if (videoManager != null) {
            videoManager.onResume();
        }
    }

    @Override
    public void restoreVideoPreview() {
        refreshCallUi(presenter.isVideoStarted());
        if (videoManager != null) {
            videoManager.updateVideoVisibility();
        }
    }

    @Override
    public Realm getRealm() {
        return realm;
    }

    @Override
    public void requestDialPermissions(boolean video) {
        // While a permission dialog is showing, no new request is started. A video call asks for
        // audio and camera, a voice call for audio only.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        if (video) {
            CallPermissionRequester.requestAudioAndCamera(this);
        } else {
            CallPermissionRequester.requestAudioForCall(this);
        }
    }

    @Override
    public void requestAnswerPermissions(boolean video) {
        // Same guard as requestDialPermissions.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }

        // Answering a video call uses the combined call-permission request; a voice answer asks
        // for audio.
        if (video) {
            CallPermissionRequester.requestCallPermissions(this);
        } else {
            CallPermissionRequester.requestAudioForRecording(this);
        }
    }

    @Override
    public void onWebGameFinished() {
        // Passing false closes the web game without sending the finish message to the peer.
        presenter.setLoading(false);
        closeWebGame(false);
    }

    @Override
    public void showWebGame(String gameType, String gameId, boolean mShowToastAfterLoadPage) {
        // Built once at full size. Events from the page are routed below; web_send_message and
        // web_track pass on args[0].
        if (webGameLayout == null) {
            webGameLayout = new GameWebViewLayout(this);
            mGameWebViewContainer.addView(webGameLayout.start(gameType, presenter.toPerson(realm), gameId),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            webGameLayout.setEventReceiver((event, args) -> {
                if ("web_close_web_game".equals(event)) {
                    presenter.setLoading(false);
                    closeWebGame(true);
                } else if ("web_send_message".equals(event)) {
                    presenter.sendStreamData("key_web_game_send_message", args[0]);
                } else if ("web_track".equals(event)) {
                    WebEventTracker.trackWebEvent(this, "WebGame_", args[0]);
                } else if ("web_invite_friend".equals(event)) {
                    // The invite payload is parsed into a GameBean and serialised again before it
                    // is sent. Payloads that fail to parse are dropped.
                    GameBean gameBean = GsonUtils.fromJson(args[0], GameBean.class);
                    if (gameBean != null) {
                        presenter.sendStreamData("key_request_show_web_game", GsonUtils.toJson(gameBean));
                    }
                } else if ("web_loading_success".equals(event)) {
                    // The VIP toast appears only when the caller asked for it, and only after the
                    // page reports a successful load.
                    if (mShowToastAfterLoadPage) {
                        ToastUtils.showVipToast(getContext(), getContext().getString(R.string.enjoy_exclusive_access_to_all_games));
                    }
                }
            });
            presenter.setFullScreen(true);
        } else if (webGameLayout.gameListView) {
            closeWebGame(false);
            showWebGame(gameType, gameId, mShowToastAfterLoadPage);
        }
    }

    @Override
    public void sendWebGameMessage(String message) {
        if (webGameLayout != null) {
            webGameLayout.receiveMessage(message);
        }
    }

    @Override
    public void showCameraError() {
        // The camera is switched off before the dialog. Confirming opens the camera app with
        // request code 4, and onActivityResult switches the camera back on when it returns.
        presenter.setCameraOn(false);
        BasicConfirmDialogFragment.show(this, "DialogFragmentCameraError", BasicConfirmDialogFragment.createArguments(getString(R.string.Camera_device_error),
                getString(R.string.Open_Camera_app_to_fix_device_error), getString(R.string.Open_Camera),
                getString(R.string.Cancel), true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onConfirm() {
                SocialLauncher.openCamera(CallActivity.this, 4);
            }

            @Override
            public void onDismissed() {
                // On dismiss the bars are hidden only in landscape.
                hideSystemUi(false);
            }
        });
    }

    @Override
    public boolean isMainPanelOpen() {
        return currentFragment instanceof CallMainFragment && ((CallMainFragment) currentFragment).isPanelShowing();
    }

    @Override
    public void requestStoragePermission() {
        CallPermissionRequester.requestStorage(this);
    }

    @Override
    public void showWifiWarning(boolean isVideoCall) {
        // Only one warning at a time. Cancelling ends the call for mobile network, and confirming
        // a video call passes false to onCallAction. Dismissing clears the field so a later
        // warning can show.
        if (wifiDialog != null) return;
        wifiDialog = BasicConfirmDialogFragment.show(this, "DialogFragmentWifiUnavailable", BasicConfirmDialogFragment.createArguments(
                getString(R.string.Mobile_net_prompt_description), "", getString(R.string.Continue),
                getString(R.string.End_call), true, false), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onCancelled() {
                presenter.endCallOnMobileNetwork(isVideoCall);
            }

            @Override
            public void onConfirm() {
                if (isVideoCall) {
                    presenter.onCallAction(false);
                }
            }

            @Override
            public void onDismissed() {
                hideSystemUi(false);
                wifiDialog = null;
            }
        });
    }

    @Override
    public void confirmWifiDialog() {
        // Lets the presenter confirm the open warning as if the user had; it does nothing when
        // none is showing.
        if (wifiDialog != null) {
            wifiDialog.confirm();
        }
    }

    @Override
    public void showAudioError(boolean isResumed) {
        int title = 0;
        int confirmText = 0;
        // isResumed picks the occupied-microphone text with "Try again", and otherwise the generic
        // error text with "Continue". Cancelling restarts audio and confirming hangs up.
        if (isResumed) {
            confirmText = R.string.Try_again;
            title = R.string.Microphone_occupied_description;
        } else {
            confirmText = R.string.Continue;
            title = R.string.Microphone_error_description;
        }
        BasicConfirmDialogFragment.show(this, "DialogFragmentAudioError", BasicConfirmDialogFragment.createArguments(
                getString(R.string.Microphone_error), getString(title), getString(confirmText),
                getString(R.string.End_call), true, false), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onCancelled() {
                presenter.restartAudio();
            }

            @Override
            public void onConfirm() {
                presenter.onHangup();
            }

            @Override
            public void onDismissed() {
                hideSystemUi(false);
            }
        });
    }

    @Override
    public void dismissAllDialogs() {
        // Every confirm dialog this screen can open is dismissed by its fragment tag; a tag with
        // nothing showing has nothing to dismiss.
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentNightVision", false);
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentRecordIntroduction", false);
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentAnswer", false);
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentWifiUnavailable", false);
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentCameraError", false);
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), "DialogFragmentAudioError", false);
    }

    @Override
    public void setPortraitLocked(boolean locked) {
        // Locked means portrait. Otherwise the orientation is left free.
        setRequestedOrientation(locked ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onVideoLayoutChanged(boolean portrait) {
        if (videoManager != null) {
            // After the layout change, the video manager restarts its call views. If face mode was
            // selected during video, the doodle state is sent again and the local video muted
            // again.
            videoManager.onCallStarted();

            if (presenter.isVideoStarted() && doodleLayout != null && doodleLayout.isFaceModeSelected()) {
                presenter.sendDoodleState();
                videoManager.setVideoMuted(true);
            }
        }
    }

    @Override
    public void refreshRenderSources() {
        if (videoManager != null) {
            videoManager.onCameraRestart();
        }
    }

    @Override
    public void showVideoPauseHint() {
        if (videoManager != null) {
            videoManager.showVideoPauseHint();
        }
    }

    @Override
    public void hideVideoPauseHint() {
        if (videoManager != null) {
            videoManager.hideVideoPauseHint();
        }
    }

    @Override
    public void setErrorMessage(String mErrorMessage) {
        mTvErrorMessage.setText(mErrorMessage);
    }

    @Override
    public void setVideoMuted(boolean muted) {
        if (videoManager != null) {
            videoManager.setRemoteVideoMuted(muted);
        }
    }

    @Override
    public void setRecordingAllowed(boolean allowed) {
        if (!allowed) {
            hideRecording();
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Repeated calls with the same value change nothing: true adds one centred-size spinner
        // and false removes it.
        if (loading && loadingView == null) {
            loadingView = new android.widget.ProgressBar(this);
            mRootView.addView(loadingView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (!loading && loadingView != null) {
            mRootView.removeView(loadingView);
            loadingView = null;
        }
    }

    @Override
    public boolean switchFaceMode() {
        // Returns false, changing nothing, when the doodle is absent or detached; otherwise it
        // flips the face-mode selection.
        if (doodleLayout == null || doodleLayout.getParent() == null) {
            return false;
        }
        doodleLayout.setFaceMode(true, !doodleLayout.isFaceModeSelected());
        return true;
    }

    @Override
    public GameLayerView getGame() {
        return gameLayout;
    }

    @Override
    public void onInsetsChanged(int navigationHeight, int cutoutHeight) {
        // Stored for the next time the game list is built; a list already open keeps its sizes.
        this.navigationBarHeight = navigationHeight;
        this.cutoutHeight = cutoutHeight;
    }

    void startVoiceCall() {
        presenter.startVoiceCall();
    }

    void startVoiceCallOnAnswer() {
        presenter.startVoiceCall();
    }

    void showMicPermissionDialog() {
        // A dialog is built only when none is showing. Its click listener ends the call, as
        // onMicDenied does.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = Permissions.buildPermissionDialog(this, getString(R.string.Permission_microphone),
                    getString(R.string.Permission_content_voice_call), (dialog, which) -> presenter.endCall());
        }
    }

    void onMicDenied() {
        presenter.endCall();
    }

    void startVideoCall() {
        presenter.startVideoCall();
    }

    void startVideoCallOnAnswer() {
        presenter.startVideoCall();
    }

    void showCameraPermissionDialog() {
        // Same guard as the microphone dialog, with the camera-and-microphone text; a click ends
        // the call.
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            permissionDialog = Permissions.buildPermissionDialog(this, getString(R.string.Permission_camera_and_microphone),
                getString(R.string.Permission_content_video_call), (dialog, which) -> presenter.endCall());
        }
    }

    void onCameraDenied() {
        presenter.endCall();
    }

    void onVideoEnabled() {
        presenter.setCameraOn(true);
    }

    void showCameraOnlyPermissionDialog() {
        if (permissionDialog == null || !permissionDialog.isShowing()) {
            // Status 14 with enabled false is posted before the dialog opens. The dialog's click
            // does nothing, so the call continues without the camera.
            EventBus.getDefault().post(new ResultHolder(14).setEnabled(false));
            permissionDialog = Permissions.buildPermissionDialog(this, getString(R.string.Permission_camera),
                getString(R.string.Permission_content_video_call), CallActivity::ignoreDialog);
        }
    }

    void postCameraEvent() {
        EventBus.getDefault().post(new ResultHolder(14).setEnabled(false));
    }

    public void showSavingDoodle() {
        // The progress dialog is shown once, but saveDoodle runs on every call;
        // dismissSavingDialog closes the dialog when the presenter is done.
        if (savingDialog == null || !savingDialog.isShowing()) {
            savingDialog = ProgressDialog.show(getContext(), null, getResources().getString(R.string.Saving_doodle));
        }

        presenter.saveDoodle();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to CallPermissionRequester together with this activity.
        CallPermissionRequester.onPermissionResult(this, requestCode, grantResults);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onCallEvent(ResultHolder holder) {
        if (holder == null) {
            return;
        }

        // The enabled flag is read only by statuses 7 and 13. Status 14, which this class posts
        // itself, falls to default and is ignored here.
        boolean enabled = holder.getEnabled();
        switch (holder.getStatus()) {
            case 7:
                // With status 7, enabled asks for camera permission and disabled switches the
                // camera off.
                if (enabled) {
                    CallPermissionRequester.requestCamera(this);
                } else {
                    presenter.setCameraOn(false);
                }
                break;
            case 13:
                presenter.setFullScreen(enabled);
                break;
            case 1:
                presenter.syncDoodle();
                break;
            case 3:
                // Request code 1 brings the picked image back to onActivityResult, which loads it
                // into the image share.
                MediaPickActivity.launch(this, 1, false, false, null);
                break;
            case 10:
                // Read into a local so the null check and the call use the same reference.
                CallVideoManager videoManager = this.videoManager;
                if (videoManager != null) {
                    videoManager.hideVideoViews();
                }
                break;
            case 17:
                showGameList();
                break;
            case 18:
                // Status 18 expects a CallDisplayOptions payload; any other type fails the cast.
                CallDisplayOptions payload = (CallDisplayOptions) holder.getPayload();
                presenter.onActionReceived(payload);
                break;
            case 19:
                hideRecording();
                break;
            case 2:
                // Status 2 is also posted by the game list for items without a game URL, starting
                // the native game.
                presenter.startGame();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onStatisticsEvent(PriorityVisibleHolder holder) {
        if (holder != null) {
            // Each event toggles the overlay view, as showOverlayView shows it when hidden and
            // dismisses it when shown.
            showOverlayView(holder.getPriority(), holder.getVisible());
        }
    }

    @OnClick(R.id.tv_stop_recording)
    public void onStopRecordClick() {
        presenter.stopRecording();
    }

    private void showFragment(BaseCallFragment fragment) {
        // Only the abnormal-call fragment lets the screen turn off; every other fragment sets the
        // turn-screen-on and keep-screen-on flags.
        if (fragment instanceof CallAbnormalFragment) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    public boolean showCallControls() {
        // Returns false, changing nothing, while an overlay is open. Otherwise the controls fade
        // in and the bars are shown outside landscape.
        if (!isNoOverlayShown()) {
            return false;
        }
        if (mCallViewContainer.getVisibility() != View.VISIBLE) {
            mCallViewContainer.setVisibility(View.VISIBLE);
        }
        animateNameLayout(true);
        animateVideoOperation(true);
        showSystemUi(false);
        return true;
    }

    public void hideCallControls() {
        // The game list is removed without telling the fragment, and the bars are always hidden.
        animateNameLayout(false);
        animateVideoOperation(false);
        hideGameList(false);
        hideSystemUi(true);
    }

    private void animateNameLayout(boolean show) {
        // Each fade starts from the current alpha, so an interrupted fade carries on; for example
        // alpha 0.4 shown fades 0.4 to 1 over 200 ms. At the target alpha no animator is created.
        float fromAlpha = mNameLayout.getAlpha();
        cancelNameAnimation();
        if (show && fromAlpha != 1) {
            nameAnimator = ObjectAnimator.ofFloat(mNameLayout, "alpha", fromAlpha, 1.0f).setDuration(200);
        } else if (!show && fromAlpha != 0) {
            // With an overlay or the game list open, the name is hidden at once instead of fading.
            if (isNoOverlayShown() && !isGameListShown()) {
                nameAnimator = ObjectAnimator.ofFloat(mNameLayout, "alpha", fromAlpha, 0).setDuration(200);
            } else {
                mNameLayout.setAlpha(0);
            }
        }
        if (nameAnimator != null) {
            nameAnimator.start();
        }
    }

    private void animateVideoOperation(boolean show) {
        float fromAlpha = mVideoOperationBackground.getAlpha();
        cancelVideoAnimation();
        // It fades in only while video runs, but fades out in every case.
        if (show && fromAlpha != 1 && presenter.isVideoStarted()) {
            videoBackgroundAnimator = ObjectAnimator.ofFloat(mVideoOperationBackground, "alpha", fromAlpha, 1.0f).setDuration(200);
        } else if (!show && fromAlpha != 0) {
            videoBackgroundAnimator = ObjectAnimator.ofFloat(mVideoOperationBackground, "alpha", fromAlpha, 0).setDuration(200);
        }
        if (videoBackgroundAnimator != null) {
            videoBackgroundAnimator.start();
        }
    }

    private void cancelNameAnimation() {
        if (nameAnimator != null) {
            nameAnimator.cancel();
            nameAnimator = null;
        }
    }

    private void cancelVideoAnimation() {
        if (videoBackgroundAnimator != null) {
            videoBackgroundAnimator.cancel();
            videoBackgroundAnimator = null;
        }
    }

    private void closeGame() {
        if (gameLayout != null) {
            gameLayout.hide();
            if (videoManager != null) {
                videoManager.refreshVideoViews(this, mRootView, ViewUtils.isCompactScreen(this));
            }
            // The field is nulled before full-screen is recomputed, since another overlay may
            // still be open.
            gameLayout = null;
            // The full-screen flag is recomputed, since another overlay may still be open.
            presenter.setFullScreen(!isNoOverlayShown());
        }
    }

    private void closeWebGame(boolean sendMessage) {
        boolean destroyGameList = false;
        if (webGameLayout != null) {
            // The flag is read before the layout is destroyed. The finish message is sent only
            // when asked for and the web layout was not a game-list one.
            destroyGameList = webGameLayout.gameListView;
            webGameLayout.destroyWebView();
            webGameLayout = null;
            presenter.setFullScreen(!isNoOverlayShown());
        }
        if (sendMessage && !destroyGameList) {
            presenter.sendStreamData("key_result_finish_game", "");
        }
    }

    private void showGameList() {
        // Any earlier list is removed first, so every call rebuilds the sheet for the current
        // orientation and insets.
        hideGameList(false);

        gameListView = View.inflate(this, R.layout.layout_game_list, null);
        ChooseGameAdapter chooseGameAdapter = new ChooseGameAdapter(GameListFactory.createGameList(this));

        RecyclerView recyclerView = gameListView.findViewById(R.id.rcl_choose_game);
        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(chooseGameAdapter);
        gameListContent = gameListView.findViewById(R.id.game_list_content);
        gameListBehavior = SheetBehavior.from(gameListContent);
        gameListBehavior.setHideable(true);
        gameListBar = gameListView.findViewById(R.id.sheet_bar);
        updateGameListBackground(presenter.isVideoStarted());

        // Landscape slides from the side, mode 3 for Arabic and 4 otherwise, with a 355 dp peek.
        // Portrait uses mode 2 and a 300 dp peek plus the navigation bar; at density 2 with a 96
        // px bar that is 600 + 96 = 696 px, used as both minimum height and peek.
        if (isLandscape()) {
            if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                gameListBehavior.setSlideMode(3);
            } else {
                gameListBehavior.setSlideMode(4);
            }
            gameListBehavior.setPeekHeight(DensityUtils.dpToPx(this, 355f));
        } else {
            int peekHeight = DensityUtils.dpToPx(this, 300f) + navigationBarHeight;
            gameListContent.setMinimumHeight(peekHeight);
            gameListBehavior.setPeekHeight(peekHeight);
            gameListBehavior.setSlideMode(2);
        }
        gameListBehavior.setState(4);
        gameListBehavior.setBottomSheetCallback(new SheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // When the sheet reaches state 5, which hideGameSheet requests, the list is
                // removed and the fragment told through fromSheet.
                if (newState == 5) {
                    hideGameList(true);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset, float unfoldOffset) {

            }
        });
        // The spacer keeps the last item above a bottom navigation bar and is left out when the
        // bar is at the side.
        chooseGameAdapter.removeAllFooterView();
        if (isNavigationBarAtBottom(cutoutHeight)) {
            Space footer = new Space(this);
            footer.setMinimumHeight(navigationBarHeight);
            chooseGameAdapter.addFooterView(footer);
        }
        chooseGameAdapter.setOnItemClickListener((adapter, view, position) -> {
            GameListBean item = (GameListBean) adapter.getItem(position);
            if (item != null) {
                // A locked game opens an unlock dialog, leading to the kids VIP page in kids mode
                // and to PremiumDialog otherwise. The return keeps the list open.
                if (!PremiumGuard.canPlayGame(this, item)) {
                    String key = PayTracker.joinKey("games", "call");
                    if (App.isKidsMode()) {
                        BasicConfirmDialogFragment.show(this, "DialogFragmentStickersUnlock", BasicConfirmDialogFragment.createArguments(
                                getString(R.string.exclusive_games), getString(R.string.exclusive_games_kids_description),
                                getString(R.string.unlock), getString(R.string.not_now), true, false),
                                new BasicConfirmDialogFragment.Callback() {
                            @Override
                            public void onCancelled() {
                                hideSystemUi(false);
                            }

                            @Override
                            public void onConfirm() {
                                KidsVipWebViewActivity.start(CallActivity.this, true, key, "games");
                            }

                            @Override
                            public void onDismissed() {
                                hideSystemUi(false);
                            }
                        });
                    } else {
                        BasicConfirmDialogFragment.show(this, "DialogFragmentStickersUnlock", BasicConfirmDialogFragment.createArguments(
                                getString(R.string.exclusive_games), getString(R.string.exclusive_games_description),
                                getString(R.string.unlock), getString(R.string.not_now), true, false),
                                new BasicConfirmDialogFragment.Callback() {
                            @Override
                            public void onCancelled() {
                                hideSystemUi(false);
                            }

                            @Override
                            public void onConfirm() {
                                BaseDialogFragment.show(CallActivity.this, PremiumDialog.class,
                                    CallActivity.this.getSupportFragmentManager(), PremiumDialog.createArguments(3, key));
                            }

                            @Override
                            public void onDismissed() {
                                hideSystemUi(false);
                            }
                        });
                    }
                    return;
                } else {
                    // A game without a URL posts status 2, which onCallEvent turns into startGame.
                    // Otherwise a web game starts, with the second flag false only when the id
                    // equals String.valueOf(Integer.MAX_VALUE), which is "2147483647".
                    if (TextUtils.isEmpty(item.getGameBean().getGameUrl())) {
                        EventBus.getDefault().post(new ResultHolder(2));
                    } else {
                        GameBean gameBean = new GameBean(item.getGameBean().getGameUrl(), item.getGameBean().getGameId());
                        presenter.startWebGame(gameBean, !String.valueOf(Integer.MAX_VALUE).equals(item.getGameBean().getGameId()), item.isNeedPremium());
                    }
                }
            }
            hideGameList(false);
        });

        // The main fragment hides its operation view while the sheet is up; the list is then added
        // at match-parent size.
        if (currentFragment instanceof CallMainFragment) {
            ((CallMainFragment) currentFragment).showOperationView(false, "showGameListView");
        }
        mRootView.addView(ViewUtils.removeFromParent(gameListView), -1, -1);
    }

    private void hideGameList(boolean fromSheet) {
        if (gameListView != null) {
            ViewUtils.removeFromParent(gameListView);
            gameListBehavior = null;
            gameListView = null;
            // Only closing from the sheet restores the fragment's operation view, and only when no
            // overlay is open.
            if (fromSheet) {
                if (currentFragment instanceof CallMainFragment) {
                    ((CallMainFragment) currentFragment).showOperationView(isNoOverlayShown(), "hideGameListView");
                }
            }
        }
    }

    public void hideGameSheet() {
        // With a sheet open it is asked to reach state 5; with no sheet, the same tap toggles face
        // mode instead.
        if (gameListBehavior != null) {
            gameListBehavior.setState(5);
        } else {
            presenter.toggleFaceMode();
        }
    }

    public boolean isGameListShown() {
        return gameListView != null;
    }

    public boolean isNoOverlayShown() {
        // A detached doodle layout counts as closed; every other overlay counts while its field is
        // non-null.
        return (doodleLayout == null || doodleLayout.getParent() == null) && gameLayout == null
                && imageShareLayout == null && webGameLayout == null;
    }

    /**
     * With force the system bars are always hidden; without it only in landscape. Returns whether
     * they were hidden.
     */
    private boolean hideSystemUi(boolean force) {
        // For example, force false in portrait returns false and leaves the bars as they are.
        if (!force && !isLandscape()) {
            return false;
        }
        UiUtils.setVisible(this, false);
        return true;
    }

    /**
     * With force the system bars are always shown; without it only outside landscape.
     */
    private void showSystemUi(boolean force) {
        // Without force, bars are not shown in landscape.
        if (force || !isLandscape()) {
            UiUtils.setVisible(this, true);
        }
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Phones in landscape keep the navigation bar at the side, beside any cutout; tablets and
     * portrait keep it at the bottom.
     */
    private boolean isNavigationBarAtBottom(int cutoutHeight) {
        // No navigation bar means no spacer whatever the orientation; the cutoutHeight argument is
        // not read.
        return navigationBarHeight > 0 && (UiUtils.isTablet(this) || !isLandscape());
    }

    private void initStatusBarHeight() {
        statusBarHeight = StatusBarUtils.getTopInset(this);
    }

    private void initRecordingPadding() {
        // The breathing view is as tall as the status bar, so the banner fills the area behind it.
        View breathing = mRecordingView.findViewById(R.id.recording_breathing);
        ViewGroup.LayoutParams params = breathing.getLayoutParams();
        params.height = statusBarHeight;
        breathing.setLayoutParams(params);
    }

    private void updateRecordingMargins(boolean hide) {
        RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) mNameLayout.getLayoutParams();
        RelativeLayout.LayoutParams errorMessageParams = (RelativeLayout.LayoutParams) mTvErrorMessage.getLayoutParams();
        // Hiding gives the name and error text a top margin equal to the status bar, for example
        // 72 px, and removes the banner. Showing sets margins to 0 and lets the banner take the
        // top.
        int margin = hide ? statusBarHeight : 0;
        errorMessageParams.topMargin = margin;
        nameLayoutParams.topMargin = margin;
        mNameLayout.setLayoutParams(nameLayoutParams);
        mTvErrorMessage.setLayoutParams(errorMessageParams);
        mRecordingView.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void resetOverlays() {
        // Besides clearing overlays, full-screen is switched off and, during video, the call UI is
        // redrawn as if video had stopped.
        clearAllOverlays();
        presenter.setFullScreen(false);
        if (presenter.isVideoStarted()) {
            refreshCallUi(false);
        }
    }

    private void clearAllOverlays() {
        // Unlike hideDoodle, closeGame and hideImageShare, every overlay is released and its field
        // nulled, and dialogs are dismissed.
        if (doodleLayout != null) {
            mDoodleContainer.removeView(doodleLayout);
            doodleLayout.resumePlayback();
            doodleController.resetSession();
            doodleController.destroySession();
            doodleLayout = null;
            doodleController = null;
        }
        if (gameLayout != null) {
            gameLayout.hide();
            if (videoManager != null) {
                videoManager.refreshVideoViews(this, mRootView, ViewUtils.isCompactScreen(this));
            }
            gameLayout = null;
        }
        if (imageShareLayout != null) {
            mImageShareContainer.removeView(imageShareLayout);
            imageShareLayout.enterDoodle();
            imageShareLayout = null;
        }

        hideGameList(false);

        presenter.setLoading(false);
        // Passing true sends the finish message to the peer unless the web layout was a game-list
        // one.
        closeWebGame(true);

        if (savingDialog != null && savingDialog.isShowing()) {
            savingDialog.dismiss();
            savingDialog = null;
        }

        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }

        // Any child activity still open for request codes 1 to 4 is finished, so no result can
        // arrive for overlays that are gone.
        finishActivity(1);
        finishActivity(2);
        finishActivity(3);
        finishActivity(4);
    }

    private void showOverlayView(int priority, boolean showAfterTimeout) {
        if (overlayView == null) {
            // Built with the application context and added at full size. Later events only set the
            // static CallOverlayView.priority, then toggle visibility.
            overlayView = new CallOverlayView(getApplicationContext(), priority);
            mRootView.addView(overlayView, -1, -1);
        } else {
            CallOverlayView.priority = priority;
        }
        if (overlayView.isShowing()) {
            overlayView.dismiss();
        } else {
            overlayView.show(showAfterTimeout);
        }
    }

    private void refreshCallUi(boolean videoStarted) {
        // This re-applies the banner's current state: a visible banner keeps its visible layout
        // and a hidden one its hidden margins.
        boolean showRecording = mRecordingView.getVisibility() != View.VISIBLE;
        updateRecordingMargins(showRecording);
        updateBackgroundImage(videoStarted);
        if (!videoStarted) {
            animateVideoOperation(false);
        } else {
            // During video the control background shows unless full-screen; without video it
            // always fades out.
            animateVideoOperation(!presenter.isFullScreen());
        }
        updateGameListBackground(videoStarted);
        // FlagHolder tells other subscribers whether video has started.
        EventBus.getDefault().post(new FlagHolder(videoStarted));
    }

    /**
     * Updates the window background to be transparent when video is enabled, otherwise will make it uses its theme
     * background.
     */
    private void updateBackgroundImage(boolean onlyTop) {
        // Only an ImageView at index 0 of the decor view, the one added below, is toggled. When
        // none exists it is created only if needed and inserted beneath the content.
        ViewGroup group = (ViewGroup) getWindow().getDecorView();
        View firstView = group.getChildAt(0);
        if (firstView instanceof ImageView) {
            firstView.setVisibility(onlyTop ? View.GONE : View.VISIBLE);
            return;
        }
        if (onlyTop) {
            return;
        }
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        group.addView(imageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(ThemeDrawables.getThemeCallBackgroundColor(this));
    }

    private void updateGameListBackground(boolean isVideoStarted) {
        // There is nothing to style while the game list is not built.
        if (gameListBar == null || gameListContent == null) {
            return;
        }
        // The dark panel drawables are used during video or with a dark theme. Wide layouts use
        // the plain variant, and landscape phones the land or land_ar one; a light landscape phone
        // in Arabic without video gets bg_call_voice_panel_second_layer_land_ar.
        if (isVideoStarted || ThemeManager.getInstance().isDarkTheme(this, "CallActivity.setGameListStyle")) {
            if (isWideLayout()) {
                gameListContent.setBackgroundResource(R.drawable.bg_conf_panel_second_layer);
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                gameListContent.setBackgroundResource(R.drawable.bg_conf_panel_second_layer_land_ar);
            } else {
                gameListContent.setBackgroundResource(R.drawable.bg_conf_panel_second_layer_land);
            }
            gameListBar.setBackgroundResource(R.drawable.bg_conf_panel_bar);
        } else {
            if (isWideLayout()) {
                gameListContent.setBackgroundResource(R.drawable.bg_call_voice_panel_second_layer);
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                gameListContent.setBackgroundResource(R.drawable.bg_call_voice_panel_second_layer_land_ar);
            } else {
                gameListContent.setBackgroundResource(R.drawable.bg_call_voice_panel_second_layer_land);
            }
            gameListBar.setBackgroundResource(R.drawable.bg_call_voice_panel_bar);
        }
    }

    private boolean isWideLayout() {
        return UiUtils.isTablet(this) || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private void setSystemUiListener() {
        mRootView.setOnSystemUiVisibilityChangeListener(this::onSystemUiVisibilityChanged);
    }

    private void onSystemUiVisibilityChanged(int visibility) {
        // Any non-zero visibility flags count as hidden bars.
        if (visibility != 0) {
            systemUiHidden = true;
        } else {
            systemUiHidden = false;
        }
        // The rest only adjusts a visible recording banner.
        if (mRecordingView.getVisibility() != View.VISIBLE) {
            return;
        }
        // With a 72 px status bar, hidden bars put the small video at 72 px and animate the
        // padding to 0; shown bars put it at 144 px with 72 px of padding.
        if (visibility != 0) {
            videoManager.animateSmallVideoTop(statusBarHeight);
            animatePaddingIn();
        } else {
            videoManager.animateSmallVideoTop(statusBarHeight * 2);
            animatePaddingOut();
        }
    }

    @Override
    public void showRecording(boolean showGuide, boolean saving, long startTime, String text) {
        mRecordingView.setVisibility(View.VISIBLE);

        View breathing = mRecordingView.findViewById(R.id.recording_breathing);
        // The breathing dot stays still while a guide shows without saving, and pulses otherwise.
        if (showGuide && !saving) {
            breathing.clearAnimation();
        } else {
            breathing.startAnimation(AnimationUtils.loadAnimation(this, R.anim.record_point));
        }
        Chronometer chronometer = (Chronometer) mRecordingView.findViewById(R.id.recording_chronometer);
        // Fixed text stops the chronometer. Otherwise saving runs it from startTime, and anything
        // else clears it.
        if (!TextUtils.isEmpty(text)) {
            chronometer.stop();
            chronometer.setText(text);
        } else {
            if (saving) {
                chronometer.setBase(startTime);
                chronometer.start();
            } else {
                chronometer.stop();
                chronometer.setText("");
            }
        }
        // The stop button appears while saving, or when there is no guide and test mode is on.
        mStopRecording.setVisibility((!showGuide && AdvancedSettingsActivity.isTestModeEnabled(this)) || saving ? View.VISIBLE : View.GONE);
        updateRecordingMargins(false);
        updateRecordingPadding();
    }

    private void hideRecording() {
        // Does nothing when the banner is already gone; otherwise every animation on it is stopped
        // before the margins are reset.
        if (mRecordingView.getVisibility() == View.GONE) {
            return;
        }

        View breathing = mRecordingView.findViewById(R.id.recording_breathing);
        breathing.clearAnimation();
        ((Chronometer) mRecordingView.findViewById(R.id.recording_chronometer)).stop();
        cancelPaddingAnimation();
        mRecordingView.setPadding(0, 0, 0, 0);
        updateRecordingMargins(true);
    }

    /**
     * Returns false while the banner is not visible; onConfigurationChanged then falls back to
     * updateRecordingMargins.
     */
    private boolean updateRecordingPadding() {
        if (mRecordingView.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (systemUiHidden) {
            videoManager.animateSmallVideoTop(statusBarHeight);
            animatePaddingIn();
        } else {
            videoManager.animateSmallVideoTop(statusBarHeight * 2);
            animatePaddingOut();
        }
        return true;
    }

    private void animatePaddingOut() {
        // The old animation is cancelled before a new one starts. Padding animates to the status
        // bar height over 500 ms, only while bars are shown and the value differs.
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
        }
        if (!systemUiHidden && mRecordingView.getPaddingTop() != statusBarHeight) {
            paddingAnimator = ObjectAnimator.ofInt(new ViewWrapper(mRecordingView), "paddingTop", statusBarHeight).setDuration(500);
            paddingAnimator.start();
        }
    }

    private void animatePaddingIn() {
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
        }
        // The mirror of animatePaddingOut: padding goes to 0 only while bars are hidden.
        if (systemUiHidden && mRecordingView.getPaddingTop() != 0) {
            paddingAnimator = ObjectAnimator.ofInt(new ViewWrapper(mRecordingView), "paddingTop", 0).setDuration(500);
            paddingAnimator.start();
        }
    }

    private void cancelPaddingAnimation() {
        if (paddingAnimator != null) {
            paddingAnimator.cancel();
            paddingAnimator = null;
        }
        // The video manager's top-margin animation moves together with the padding, so both are
        // cancelled together.
        if (videoManager != null) {
            videoManager.cancelTopMarginAnimation();
        }
    }

    /**
     * A click listener that does nothing, for the camera-only permission dialog.
     */
    private static void ignoreDialog(DialogInterface dialog, int which) {
    }
}
