/*
 * Runs a full-screen camera QR scanner and acts on what it decodes. The lifecycle callbacks open
 * the camera on the preview surface in onStart and close it in onStop. A screen on/off receiver
 * makes sure the preview restarts only once the screen is on and the activity is started. Decoded
 * text arrives in handleDecode. A profile link naming another user starts an Rx contact search
 * that ends on that user's info page, while network or "market" URLs go to a web view.
 * CameraManager2.init must run in onCreate before any CameraManager2.get() call, and release runs
 * in onDestroy.
 */
package com.zenrimex.cyvabex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.zxing.Result;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.ui.search.ContactSearch;
import com.zenrimex.cyvabex.ui.search.ContactSearch.SearchResult;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.StatusBarUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.SystemUtils;
import com.zenrimex.cyvabex.zxing.camera.CameraManager2;
import com.zenrimex.cyvabex.zxing.decoding.CaptureHandler;
import com.zenrimex.cyvabex.zxing.decoding.InactivityTimer;
import com.zenrimex.cyvabex.zxing.view.ViewfinderView;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.io.IOException;
import java.util.Objects;

public class ScanQRActivity extends BaseActivity implements SurfaceHolder.Callback {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewfinder_view)
    ViewfinderView mViewfinderView;

    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; setupPreview uses it to choose
     * between opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    /**
     * Created lazily once the camera opens, then quit and nulled in stopCamera so the next start
     * builds a fresh one; getHandler exposes it to the decoding side.
     */
    private CaptureHandler captureHandler;
    private MediaPlayer mediaPlayer;
    /**
     * True only if the ringer was in normal mode at creation; in silent or vibrate mode the beep
     * is skipped but the vibration still happens.
     */
    private boolean playBeep;

    /**
     * True between onStart and onStop, so a screen-on broadcast never opens the camera for a
     * stopped activity.
     */
    private boolean started;
    /**
     * Last screen state seen by the receiver; while it is true, onStart leaves the preview restart
     * to the receiver.
     */
    private boolean screenOff;
    // Restarts the preview when the screen comes back on while the activity is started.
    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both SCREEN_ON and USER_PRESENT clear the flag, so either one can restart the
            // preview; when both arrive, initCamera's null check still keeps a single capture
            // handler.
            screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            if (screenOff || !started) {
                return;
            }
            setupPreview();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scan_qr;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.QRcode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFullScreenLayout();

        tintNavigationIcon(Color.WHITE);

        CameraManager2.init(getApplicationContext());

        inactivityTimer = new InactivityTimer(this);

        ViewCompat.setBackground(findViewById(R.id.tv_my_qr_code), ThemeDrawables.createDefaultButtonBackground(this));

        // The window is laid out under the status bar, so the toolbar is pushed down by the status
        // bar height to avoid overlapping it.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        lp.topMargin = StatusBarUtils.getStatusBarHeight(this);
        toolbar.setLayoutParams(lp);

        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Throws NullPointerException if the audio service is unavailable.
        playBeep = Objects.requireNonNull(manager).getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
        initBeep();
        registerScreenReceiver();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        if (screenOff) {
            return;
        }
        setupPreview();
    }

    @Override
    protected void onStop() {
        super.onStop();
        started = false;
        // Closing the camera here, and not in onDestroy, frees it whenever the screen is hidden;
        // hasSurface is left for surfaceDestroyed to clear.
        stopCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        unregisterScreenReceiver();
        CameraManager2.release();
        super.onDestroy();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @OnClick(R.id.tv_my_qr_code)
    void onMyQRCode() {
        MyQRActivity.start(this);
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    protected boolean isPortraitLocked() {
        return true;
    }

    private void setFullScreenLayout() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Lets the window extend under the system bars; on API 19 and later it also lays out
        // behind the navigation and status bars with stable insets.
        params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        window.setAttributes(params);
        if (AndroidVersion.isApi19OrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Called by the decoding side once per result, and the feedback always plays, even for empty
     * text. Example: a profile link with u=alice while the own username is bob calls
     * searchUser("alice"). If u equals the own username, the link falls through to the URL check
     * and, being https, opens in the web view. Text "hello" matches neither branch, so nothing
     * more happens here.
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String url = result.getText();
        Logger.info(getLogTag(), "handleDecode:" + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A profile link of another user opens that user's info page.
        if (url.startsWith("https://chat.example/") || url.startsWith("https://www.chat.example/")) {
            Uri qrCodeUri = Uri.parse(url);
            if (qrCodeUri != null) {
                String username = qrCodeUri.getQueryParameter("u");
                if (!TextUtils.isEmpty(username)
                        && !TextUtils.equals(ProfileManager.getInstance(this).getUserName(), username)) {
                    searchUser(username);
                    return;
                }
            }
        }

        if (URLUtil.isNetworkUrl(url)
                || url.startsWith("market")) {
            WebViewActivity.startWithObject(this, this, url);
            finish();
        }
    }

    /**
     * Any IOException or RuntimeException while opening the camera closes the whole screen; an
     * existing capture handler is reused.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager2.get().openCamera(surfaceHolder);
            if (captureHandler == null) {
                captureHandler = new CaptureHandler(this, null, null);
            }
        } catch (IOException | RuntimeException ioe) {
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Opens the camera only once per surface, even if surfaceCreated repeats.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return mViewfinderView;
    }

    /**
     * Null before the camera opens and after stopCamera.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        mViewfinderView.drawViewfinder();
    }


    /**
     * Prepares the player synchronously at 10% volume. On IOException the player is dropped, so
     * playBeepAndVibrate skips the sound.
     */
    private void initBeep() {
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200L);
    }

    private void searchUser(String username) {
        // search emits a SearchResult, checkResult turns a reported error into a failure, and both
        // outcomes are delivered on the main thread. The disposable is handed to addDisposable.
        Disposable disposable = Observable.just(username)
                .flatMap(s -> search(s))
                .map(result -> checkResult(result))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> showResult(result), e -> showScanFailed(e));
        addDisposable(disposable);
    }

    private static ObservableSource<SearchResult> search(String login) throws Exception {
        return ContactSearch.searchContact(login, false);
    }

    private static SearchResult checkResult(SearchResult result) throws Exception {
        // Any non-null error becomes a CodedException rethrown unchecked, which routes the stream
        // to showScanFailed.
        if (result.getError() != null) {
            throw Exceptions.propagate(new CodedException(-108));
        }
        return result;    }

    private void showResult(SearchResult result) throws Exception {
        // The scanner finishes at once without an animation, and openInfo runs 200 ms later on
        // MtcDelegate.handler, still using this finished activity as its context.
        MtcDelegate.handler.postDelayed(() -> openInfo(result), 200);
        finish();
        overridePendingTransition(0, 0);
    }

    private void openInfo(SearchResult result) {
        // Converts the found contact into a Person and passes the two source labels on to
        // InfoActivity.
        InfoActivity.startWithoutTransition(this, Person.fromServerFriend(result.getContact()), "shared_cyvabex_id", "ScanQRActivity");
    }

    private void showScanFailed(Throwable e) throws Exception {
        ToastUtils.showToast(this, R.string.Scan_failed);
    }

    /**
     * Rewinds after each play so the next decode beeps from the start.
     */
    private final MediaPlayer.OnCompletionListener completionListener = player -> seekToStart(player);

    private static void seekToStart(MediaPlayer player) {
        player.seekTo(0);
    }

    private void setupPreview() {
        SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder previewHolder = preview.getHolder();
        // If the surface already exists, the camera opens now; otherwise this activity registers
        // as the holder's callback and surfaceCreated opens it later.
        if (hasSurface) {
            initCamera(previewHolder);
        } else {
            previewHolder.addCallback(this);
            previewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    private void stopCamera() {
        // The handler is quit before the camera closes, and nulling it lets initCamera create a
        // new one on the next start.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager2.get().closeCamera();
    }

    private void registerScreenReceiver() {
        // Listens for screen off, screen on and user present; the receiver is unregistered in
        // onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, filter);
    }

    private void unregisterScreenReceiver() {
        SystemUtils.unregisterReceiverSafely(this, screenReceiver);
    }

    @Override
    public String getLogTag() {
        return "ScanQRActivity";
    }

}
