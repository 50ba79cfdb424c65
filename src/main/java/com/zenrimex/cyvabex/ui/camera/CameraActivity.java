/*
 * Camera screen where the user takes a photo or video and then saves it to the gallery, edits the
 * photo, or sends the result back to the caller. Launch options come from Intent extras, or from
 * saved state after recreation: a bit mask for click and long-click on the capture control, an
 * optional wallpaper panel that replaces the save and send controls, and the starting lens. Flash,
 * editor and back menus are built in code, and captureControlView is given the views for its idle,
 * menu and record groups. The caller gets result code 101 or 102 with the taken path and any
 * picked persons.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.imgeditor.PictureEditActivity;
import com.zenrimex.cyvabex.jtcamera.JtCameraUtils;
import com.zenrimex.cyvabex.manager.CallCameraManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.FileObservables;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaFiles;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.WindowInsetsHelper;
import com.zenrimex.cyvabex.view.CameraLayout;
import com.cyvabex.R;
import com.cyvabex.ui.FileUtil;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;

public class CameraActivity extends BaseCameraActivity implements WindowInsetsHelper.InsetsListener {

    /**
     * onActivityResult checks these request codes. 1004 is the editor opened from the editor menu.
     */
    private final static int REQUEST_CLICK_OPEN_PHOTO = 1002;
    private final static int REQUEST_LONG_CLICK_OPEN_PHOTO = 1003;
    private final static int REQUEST_EDIT_PICTURE = 1004;
    /**
     * Result codes returned to the caller: 101 comes with a photo path and 102 with a video path.
     */
    private final static int RESULT_PHOTO = 101;
    private final static int RESULT_VIDEO = 102;

    /**
     * Bit 1 enables click and bit 2 enables long click. The default 3 enables both, and 2 leaves
     * only long click.
     */
    private int flags = 3;
    @BindView(R.id.wechatCameraControlView)
    WechatCaptureControlView captureControlView;
    @BindView(R.id.tvSave)
    TextView tvSave;
    @BindView(R.id.ivSend)
    ImageView ivSend;
    @BindView(R.id.menuFlash)
    ActionMenuView menuFlash;
    @BindView(R.id.menuEditor)
    ActionMenuView menuEditor;
    @BindView(R.id.menuBack)
    ActionMenuView menuBack;

    @Override
    public String getLogTag() {
        return "CameraActivity";
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_camera;
    }

    @Override
    protected int getCameraFacing() {
        return frontCamera ? 1 : 0;
    }

    /**
     * savePath is where the editor writes the edited picture. It is set each time the editor opens
     * and is shown again when the editor returns OK.
     */
    private String savePath;
    /**
     * picturePath and videoPath are set only by send(), just before the activity finishes.
     */
    private String picturePath;
    private String videoPath;
    private ArrayList<Person> pickedPersons;
    /**
     * frontCamera drives getCameraFacing. It is seeded from extras or saved state and updated
     * after a successful switch.
     */
    private boolean frontCamera;

    private boolean showWallpaperOperate;
    /**
     * wallpaperLayout stays null unless the wallpaper panel is shown. onCreate and
     * applyBottomMargin branch on that null.
     */
    ViewGroup wallpaperLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restoreState must run first because it sets showWallpaperOperate for
        // setupWallpaperOperate. wallpaperLayout must exist before setupInsets so that
        // applyBottomMargin can pad it.
        restoreState(savedInstanceState);
        setupWallpaperOperate();
        setupInsets();
        setupFlashMenu();
        setupEditorMenu();
        setupBackMenu();
        ViewTintUtils.applyDefaultBackground(ivSend);
        cameraLayout.setCaptureControl(captureControlView);
        // With flags 2, (2 & 1) is 0, so click is disabled, and (2 & 2) is 2, so long click is
        // enabled.
        captureControlView.setClickEnabled((flags & 1) == 1);
        captureControlView.setLongClickEnabled((flags & 2) == 2);
        captureControlView.getEndImageView().setImageResource(R.drawable.ic_camera_switch);
        captureControlView.getEndImageView().setOnClickListener(this::onSwitchCameraClick);
        // In wallpaper mode, save and send are hidden and the wallpaper panel takes their place in
        // the idle and menu groups. In both modes menuEditor joins the idle group but not the menu
        // group.
        if (wallpaperLayout != null) {
            tvSave.setVisibility(View.GONE);
            ivSend.setVisibility(View.GONE);
            captureControlView.addIdleViews(wallpaperLayout, menuBack, menuEditor);
            captureControlView.addMenuViews(wallpaperLayout, menuBack);
        } else {
            captureControlView.addIdleViews(tvSave, ivSend, menuBack, menuEditor);
            captureControlView.addMenuViews(tvSave, ivSend, menuBack);
        }
        // The exit and flash menus form the record group in both modes.
        captureControlView.addRecordViews(menuExit, menuFlash);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_flags", flags);
        outState.putBoolean("extra_show_wallpaper_operate", showWallpaperOperate);
        // restoreState prefers these saved values over the Intent extras, so a lens switched
        // before recreation survives it.
        outState.putBoolean("front_camera", frontCamera);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs before the result check. So BaseCameraActivity still restarts capture for
        // request 1000 even when the camera app returns a non-OK result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CLICK_OPEN_PHOTO) {
            // For both picking requests, the returned persons go into the result. A click request
            // finishes with a photo and a long-click request with a video.
            pickedPersons = data.getParcelableArrayListExtra("picked_persons");
            finishWithPhoto();
        } else if (requestCode == REQUEST_LONG_CLICK_OPEN_PHOTO) {
            pickedPersons = data.getParcelableArrayListExtra("picked_persons");
            finishWithVideo();
        } else if (requestCode == REQUEST_EDIT_PICTURE) {
            // The editor returned OK, so the edited image at savePath is shown in place of the
            // original.
            cameraLayout.showPicture(savePath);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addListener in setupInsets, so the helper stops calling back into this
        // destroyed activity.
        WindowInsetsHelper.getInstance().removeListener(this);
    }

    @Override
    public void onInsetsChanged(int inset, int extra) {
        applyBottomMargin(inset);
    }

    @Override
    protected void onCameraOpened() {
        super.onCameraOpened();
        // Each code-44 event turns the flash off in both the control and the icon. It then
        // re-evaluates whether the flash item is enabled for the camera now open.
        closeFlash();
        updateFlashMenuEnabled();
    }

    @OnClick(R.id.tvSave)
    void save() {
        addDisposable(
                Observable.just(cameraLayout)
                        .flatMap(layout -> {
                            // Video takes precedence: a non-empty video path saves the video, and
                            // otherwise the picture path is used.
                            if (!TextUtils.isEmpty(layout.getVideoPath())) {
                                // On API 29 and later the file is inserted through MediaFiles and
                                // its URI string is emitted. Earlier versions copy the file to a
                                // new path from MediaUtils and emit Uri.fromFile, which always has
                                // the file scheme.
                                if (AndroidVersion.isApi29OrLater()) {
                                    return MediaFiles.insertVideo(this, new File(layout.getVideoPath()))
                                            .map(Uri::toString);
                                } else {
                                    return FileObservables.copyFile(new File(layout.getVideoPath()), new File(MediaUtils.createVideoFilePath(CameraActivity.this)))
                                            .map(file -> Uri.fromFile(file).toString());
                                }
                            } else {
                                if (AndroidVersion.isApi29OrLater()) {
                                    return MediaFiles.insertImage(this, new File(layout.getPicturePath()))
                                            .map(Uri::toString);
                                } else {
                                    return FileObservables.copyFile(new File(layout.getPicturePath()), new File(MediaUtils.createJpgFilePath(CameraActivity.this)))
                                            .map(file -> Uri.fromFile(file).toString());
                                }
                            }
                        })
                        .doOnComplete(() -> ToastUtils.showToast(CameraActivity.this, R.string.Save_to_album))
                        .subscribe(uriPath -> {
                                    if (uriPath.startsWith("file://")) {
                                        FileUtil.scanMediaFiles(new File(Uri.parse(uriPath).getPath()));
                                    }
                                },
                                throwable ->
                                        Logger.errorWithException(getLogTag(), "save fail", throwable)));
    }

    @OnClick(R.id.ivSend)
    void send() {
        // Uses the same precedence as save. Only the matching path field is set before finishing.
        if (!TextUtils.isEmpty(cameraLayout.getVideoPath())) {
            videoPath = cameraLayout.getVideoPath();
            finishWithVideo();
        } else {
            picturePath = cameraLayout.getPicturePath();
            finishWithPhoto();
        }
    }

    private void setupInsets() {
        // Attaches, applies the current inset at once, then listens, so the margins are correct
        // before the first change callback.
        WindowInsetsHelper.getInstance().attach(this);
        applyBottomMargin(WindowInsetsHelper.getInstance().getInset());
        WindowInsetsHelper.getInstance().addListener(this);
    }

    private void applyBottomMargin(int bottomMargin) {
        // tvSave and ivSend must sit in a FrameLayout, or these casts throw ClassCastException.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tvSave.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        tvSave.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) ivSend.getLayoutParams();
        // For example, an inset of 48 with dpToPx(16) giving 32 leaves tvSave at 48 and ivSend at
        // 80.
        lp.bottomMargin = bottomMargin + DensityUtils.dpToPx(this, 16.0F);
        ivSend.setLayoutParams(lp);

        int start = ViewCompat.getPaddingStart(captureControlView);
        int top = captureControlView.getPaddingTop();
        int end = ViewCompat.getPaddingEnd(captureControlView);
        // Only the bottom padding of the control changes, and start, top and end are kept. The
        // wallpaper panel's other paddings are forced to 0.
        ViewCompat.setPaddingRelative(captureControlView, start, top, end, bottomMargin);

        final ViewGroup wallpaper = wallpaperLayout;
        if (wallpaper != null) {
            ViewCompat.setPaddingRelative(wallpaper, 0, 0, 0, bottomMargin);
        }
    }

    private void setupFlashMenu() {
        menuFlash.getMenu().add(Menu.NONE, 2, Menu.NONE, "")
                .setIcon(captureControlView.isFlashOpen() ? R.drawable.ic_flash_on : R.drawable.ic_flash_off)
                .setEnabled(CallCameraManager.getInstance().getCameraCount() == 1 || JtCameraUtils.isFlashModeSupported(2))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFlash.setOnMenuItemClickListener(item -> onFlashMenuClick(item));
    }

    private boolean onFlashMenuClick(MenuItem item) {
        // menuFlash holds one item, so getItem(0) in closeFlash is the clicked item. Both branches
        // keep the control state and the icon in step.
        if (captureControlView.isFlashOpen()) {
            closeFlash();
        } else {
            captureControlView.setMenuFlashOpen(true);
            item.setIcon(R.drawable.ic_flash_on);
        }
        return true;
    }

    private void closeFlash() {
        captureControlView.setMenuFlashOpen(false);
        menuFlash
                .getMenu()
                .getItem(0)
                .setIcon(R.drawable.ic_flash_off);
    }

    private void updateFlashMenuEnabled() {
        menuFlash.getMenu().getItem(0).setEnabled(CallCameraManager.getInstance().getCameraCount() == 1 || JtCameraUtils.isFlashModeSupported(2));
    }

    private void setupEditorMenu() {
        menuEditor.getMenu().add(Menu.NONE, 3, Menu.NONE, "")
                .setIcon(R.drawable.ic_camera_editor)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuEditor.setOnMenuItemClickListener(item -> onEditorMenuClick(item));
    }

    private boolean onEditorMenuClick(MenuItem item) {
        Intent intent = new Intent(this, PictureEditActivity.class);
        // The current picture is passed as a file URI. A fresh savePath is created on each open
        // and kept, so the OK result can show it.
        Uri picturePath = Uri.fromFile(new File(cameraLayout.getPicturePath()));
        intent.putExtra("image_uri", picturePath);
        savePath = MediaUtils.createCameraPhotoPath(this);
        intent.putExtra("image_save_path", savePath);
        startActivityForResult(intent, REQUEST_EDIT_PICTURE);
        return true;
    }

    private void setupBackMenu() {
        menuBack.getMenu().add(Menu.NONE, 4, Menu.NONE, "")
                .setIcon(R.drawable.ic_camera_back)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuBack.setOnMenuItemClickListener(item -> onBackMenuClick(item));
    }

    private boolean onBackMenuClick(MenuItem item) {
        // Like exit, this goes through onBackPressed, so shown media is cleared before the
        // activity closes.
        onBackPressed();
        return true;
    }

    private void finishWithPhoto() {
        Intent intent = new Intent();
        intent.putExtra("taken_path", picturePath);
        intent.putParcelableArrayListExtra("picked_persons", pickedPersons);
        setResult(RESULT_PHOTO, intent);
        finish();
    }

    private void finishWithVideo() {
        Intent intent = new Intent();
        intent.putExtra("taken_path", videoPath);
        intent.putParcelableArrayListExtra("picked_persons", pickedPersons);
        setResult(RESULT_VIDEO, intent);
        finish();
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The defaults match start(Activity, int): flags 3, no wallpaper panel, back camera.
            flags = savedInstanceState.getInt("extra_flags", 3);
            showWallpaperOperate = savedInstanceState.getBoolean("extra_show_wallpaper_operate", false);
            frontCamera = savedInstanceState.getBoolean("front_camera", false);
        } else {
            flags = getIntent().getIntExtra("extra_flags", 3);
            showWallpaperOperate = getIntent().getBooleanExtra("extra_show_wallpaper_operate", false);
            frontCamera = getIntent().getBooleanExtra("front_camera", false);
        }
    }

    private void setupWallpaperOperate() {
        if (!showWallpaperOperate) {
            return;
        }
        // Inflating the stub adds wallpaperOperateLayout to the tree. That layout must contain
        // tvRetake and tvUsePhoto, or the listener calls below throw.
        final ViewStub stub = (ViewStub) findViewById(R.id.wallpaperOperateContainer);
        if (stub != null) {
            stub.inflate();
        }
        wallpaperLayout = (ViewGroup) findViewById(R.id.wallpaperOperateLayout);
        wallpaperLayout
                .findViewById(R.id.tvRetake)
                .setOnClickListener(this::onRetakeClick);
        wallpaperLayout
                .findViewById(R.id.tvUsePhoto)
                .setOnClickListener(this::onUsePhotoClick);

    }

    /**
     * Retake acts as a back press, so clearMedia discards the shot instead of closing the screen.
     */
    private void onRetakeClick(View view) {
        onBackPressed();
    }

    private void onUsePhotoClick(View view) {
        send();
    }

    private void onSwitchCameraClick(View view) {
        // frontCamera follows the switch, so restarts open the camera now in use.
        if (CallCameraManager.getInstance().switchCamera()) {
            frontCamera = CallCameraManager.getInstance().getFacing() == 1;
        }
    }

    public static void start(Activity activity, int requestCode) {
        // Launches with click and long click enabled, no wallpaper panel and the back camera.
        start(activity, 3, false, false, requestCode);
    }

    public static void start(Activity activity, int flags, boolean showWallpaperOperate, boolean frontCamera, int requestCode) {
        activity.startActivityForResult(
                new Intent(activity, CameraActivity.class)
                        .putExtra("extra_flags", flags)
                        .putExtra("extra_show_wallpaper_operate", showWallpaperOperate)
                        .putExtra("front_camera", frontCamera),
                requestCode);
    }

    public static void start(Fragment fragment, int requestCode) {
        // Adds no extras, so restoreState falls back to its defaults: flags 3, no wallpaper panel,
        // back camera.
        fragment.startActivityForResult(new Intent(fragment.getContext(), CameraActivity.class), requestCode);
    }

}
