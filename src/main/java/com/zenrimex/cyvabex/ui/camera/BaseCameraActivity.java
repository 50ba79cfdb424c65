/*
 * Runs a full-screen, portrait-locked camera screen that starts capture on cameraLayout while the
 * activity is started and the screen is on, and stops it in onStop. onStart registers a screen
 * broadcast receiver and a camera-event subscription, and onStop removes both. The receiver and
 * the started and screenOff fields decide when capture resumes after the screen turns off or the
 * device is unlocked. A camera event with code 32 stops capture and offers to open the system
 * camera app under request 1000, and onActivityResult restarts capture when that request returns.
 * Subclasses choose the lens through getCameraFacing and react to code 44 through onCameraOpened.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ActionMenuView;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.jtcamera.CameraEvent;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.SocialLauncher;
import com.zenrimex.cyvabex.utils.SystemUtils;
import com.zenrimex.cyvabex.view.CameraLayout;
import com.cyvabex.R;
import com.cyvabex.ui.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class BaseCameraActivity extends BaseActivity {

    @BindView(R.id.cameraLayout)
    CameraLayout cameraLayout;
    @BindView(R.id.menuExit)
    ActionMenuView menuExit;

    /**
     * started is true between onStart and onStop, and screenOff holds the screen state read at
     * onStart, then the last screen broadcast.
     * Capture starts only when started is true and screenOff is false.
     */
    private boolean started;
    private boolean screenOff;

    @Override
    public String getLogTag() {
        return "BaseCameraActivity";
    }

    @Override
    protected boolean isThemeEnabled() {
        return false;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected boolean isPortraitLocked() {
        return true;
    }

    @Override
    protected int getLayoutResId() {
        return 0;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window setup runs after super.onCreate. setupExitMenu uses menuExit, so that view must
        // already be bound when super.onCreate returns.
        setupWindow();
        setupExitMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        registerReceivers();
        started = true;
        // While the screen is off, the receiver starts capture on the next screen-on or unlock
        // broadcast instead. Broadcasts sent while stopped are missed, so the state is read here.
        screenOff = UiUtils.isIdleScreen();
        if (screenOff) {
            return;
        }
        cameraLayout.startCapture(getCameraFacing());
    }

    /**
     * 如果使用指定前/后置摄像头，可在锁屏打开再打开时使用指定的摄像头
     */
    protected int getCameraFacing() {
        // The default is 0, and CameraActivity returns 1 while it is on the front camera. onStart,
        // the screen receiver and the request-1000 result all call this at restart time, so the
        // value at that moment decides which lens opens.
        return 0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Once the receiver is gone and started is false, no screen-on or unlock broadcast can
        // restart capture until the next onStart.
        unregisterReceivers();
        started = false;
        cameraLayout.stopCapture();
    }

    @Override
    public void onBackPressed() {
        // A true result from clearMedia consumes the press and the activity stays open. Only a
        // false result lets the default back handling run. The exit and back menus also route
        // here, so their first tap behaves the same way.
        if (cameraLayout.clearMedia()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when the error dialog opens the camera app. Capture
        // restarts whatever the result code is, because only requestCode is checked.
        if (requestCode == 1000) {
            cameraLayout.startCapture(getCameraFacing());
        }
    }

    private void setupWindow() {
        final Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // These layout flags let the window extend behind the status and navigation bars.
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        window.setAttributes(params);
        // These are LAYOUT_ flags, so on API 19 and later they change where content is laid out
        // under the bars; they do not hide the bars.
        if (AndroidVersion.isApi19OrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            );
        }

    }

    private void setupExitMenu() {
        // Adds a single always-shown item with id 1 and an empty title, whose close icon is tinted
        // white.
        menuExit.getMenu().add(Menu.NONE, 1, Menu.NONE, "")
                .setIcon(DrawableUtils.tintDrawableCopy(AppCompatResources.getDrawable(this, R.drawable.ic_close_dark), Color.WHITE))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuExit.setOnMenuItemClickListener(item -> onExitMenuClick(item));
    }

    private boolean onExitMenuClick(MenuItem item) {
        // Returning true marks the click as handled. The exit goes through onBackPressed, so media
        // shown in cameraLayout is cleared before the activity can close.
        onBackPressed();
        return true;
    }

    /** 注册屏幕广播与监听摄像头事件 */
    protected void registerReceivers() {
        // 锁屏注册专门
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenReceiver, screenFilter);
        // The subscription is stored under this activity in RxDisposables, so unregisterReceivers
        // can dispose it with disposeAll(this).
        RxDisposables.addDisposable(this,
                RxBus.getInstance().observeType(CameraEvent.class)
                        .map(event -> {
                            // onCameraOpened runs inside map, before observeOn. It is therefore
                            // called on the thread that posted the event, for every code 44,
                            // whether or not that event passes the filter.
                            if (event.getCode() == 44) {
                                onCameraOpened();
                            }
                            return event;
                        })
                        .filter(event -> event.getCode() == 32)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(event -> cameraLayout.stopCapture())
                        .doOnNext(event -> BasicConfirmDialogFragment.show(this, "DialogFragmentCameraError",
                                BasicConfirmDialogFragment.createArguments(
                                        getString(R.string.Camera_device_error),
                                        getString(R.string.Open_Camera_app_to_fix_device_error),
                                        getString(R.string.Open_Camera),
                                        getString(R.string.Cancel),
                                        true, true
                                ), new BasicConfirmDialogFragment.Callback() {
                                    @Override
                                    public void onConfirm() {
                                        // Opens the camera app with request code 1000, and
                                        // onActivityResult answers that request by restarting
                                        // capture.
                                        SocialLauncher.openCamera(BaseCameraActivity.this, 1000);
                                    }

                                    @Override
                                    public void onCancelled() {
                                    }

                                    @Override
                                    public void onDismissed() {
                                    }
                                }))

                        .subscribe());
    }

    /** 摄像头事件 44 时回调，子类可重写 */
    protected void onCameraOpened() {
    }

    private void unregisterReceivers() {
        // Undoes both registrations made in registerReceivers. Every subscription added for this
        // activity is disposed, so the next onStart subscribes again without stacking old ones.
        SystemUtils.unregisterReceiverSafely(this, screenReceiver);
        RxDisposables.disposeAll(this);
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than screen-off clears screenOff, whether it is screen-on or
            // user-present. So while started, a screen-on broadcast and a later unlock broadcast
            // each call startCapture.
            screenOff = Intent.ACTION_SCREEN_OFF.equals(intent.getAction());
            if (!screenOff && started) {
                cameraLayout.startCapture(getCameraFacing());
            }
        }
    };

}
