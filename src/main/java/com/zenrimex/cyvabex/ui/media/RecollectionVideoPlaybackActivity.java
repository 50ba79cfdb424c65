/*
 * Plays a recorded video full screen, optionally with a second, smaller video overlaid on top that
 * follows the main player. onCreate reads the paths, thumbnail size, autostart flag and an
 * optional CallLog from the intent built by start, sets up both SuperVideoViews and loads the
 * thumbnail. The main view reports play, pause, stop, completion and seek changes through
 * PlayStatusListener, and each callback repeats the action on the overlay while it is visible.
 * onStop saves playback positions and onStart seeks back to them. A long press opens forward, save
 * and share choices, which need the CallLog; saving goes through MediaStoragePermissions.
 */
package com.zenrimex.cyvabex.ui.media;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

import butterknife.BindView;

import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.im.CallLogDispatcher;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.SnackbarHelper;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.R;
import com.cyvabex.ui.LayoutHelper;
import com.cyvabex.ui.UiUtils;

import java.util.List;

public class RecollectionVideoPlaybackActivity extends BaseActivity implements SuperVideoView.MediaControllerVisibleListener, SuperVideoView.PlayStatusListener {
    /**
     * Null when the activity was opened through the overload without a CallLog; share options and
     * forwarding results are then skipped.
     */
    private CallLog callLog;

    @BindView(R.id.svvPlayback)
    SuperVideoView superVideoView;
    /**
     * -1 means no position has been saved yet, so the first onStart does not seek; onStop sets it.
     */
    private int savedPosition = -1;
    private int savedSelfPosition = -1;

    @BindView(R.id.svvPlaybackSelf)
    SuperVideoView superVideoViewSelf;
    /**
     * Size reported by the overlay's MediaPlayer once prepared; it stays 0 until then, and
     * layoutSelfView hides the overlay while either value is not positive.
     */
    private int videoWidth;
    private int videoHeight;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_video_playback;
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
    protected boolean hasStatusBarColor() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS | FLAG_FULLSCREEN | FLAG_SHOW_WHEN_LOCKED
        attributes.flags |= 0x80700;
        window.setAttributes(attributes);
        if (AndroidVersion.isApi19OrLater()) {
            // Applied on API 19 and later only.
            getWindow().getDecorView().setSystemUiVisibility(768);
        }
        super.onCreate(savedInstanceState);
        tintNavigationIcon(-1);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keys must match those written in start; the thumbnail width key is spelled
        // "extra_video_thumbnail_with" in both places.
        String videoPath = getIntent().getStringExtra("extra_video_path");
        String videoSelfPath = getIntent().getStringExtra("extra_video_path_self");
        String thumbnail = getIntent().getStringExtra("extra_video_thumbnail_path");
        int width = getIntent().getIntExtra("extra_video_thumbnail_with", 0);
        int height = getIntent().getIntExtra("extra_video_thumbnail_height", 0);
        boolean autoStart = getIntent().getBooleanExtra("extra_video_start", false);
        this.callLog = (CallLog) getIntent().getParcelableExtra("unmanagedCallLog");
        // Uri.parse throws on a null string, so the intent must carry a main video path.
        this.superVideoView.setVideoUri(Uri.parse(videoPath));
        this.superVideoView.setVideoPlayStatusListener(this);
        // The overlay is only set up and made visible when a second path is given; otherwise its
        // visibility is left as the layout sets it, and every later overlay step is gated on it
        // being VISIBLE.
        if (!TextUtils.isEmpty(videoSelfPath)) {
            this.superVideoViewSelf.setOnPreparedListener(mediaPlayer -> onSelfVideoPrepared(mediaPlayer));
            this.superVideoViewSelf.setVideoUri(Uri.parse(videoSelfPath));
            this.superVideoViewSelf.setVisibility(View.VISIBLE);
            this.superVideoViewSelf.setHideController(true);
            this.superVideoViewSelf.setOnErrorListener((mediaPlayer, what, extra) -> onSelfVideoError(mediaPlayer, what, extra));
        }
        ImageLoader2.loadFileOrUrl(videoPath, thumbnail, width, height, this.superVideoView.getThumbnailView());
        this.superVideoView.setOnMediaControllerVisibleChangeListener(this);
        // The long-press handler captures the path read here, and that path is what gets saved or
        // shared.
        this.superVideoView.setOnLongClickListener(view -> onVideoLongClick(videoPath, view));
        // Without autostart nothing plays yet, and the overlay's drag listener is attached later
        // in onPlay when the main video starts.
        if (!autoStart) {
            return;
        }
        this.superVideoView.startPlay();
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        this.superVideoViewSelf.startPlay();
        // The overlay becomes draggable while playing; onComplete removes this listener again.
        this.superVideoViewSelf.setOnTouchListener(new LayoutHelper.DragTouchListener(this, () -> ViewUtils.isCompactScreen(this), 0));
    }

    private void onSelfVideoPrepared(MediaPlayer mediaPlayer) {
        this.videoWidth = mediaPlayer.getVideoWidth();
        this.videoHeight = mediaPlayer.getVideoHeight();
        layoutSelfView();
    }

    /**
     * Hiding the overlay makes every visibility check skip it, so the main video carries on alone.
     * Returning true marks the error as handled, so MediaPlayer does not also call its completion
     * listener.
     */
    private boolean onSelfVideoError(MediaPlayer mediaPlayer, int what, int extra) {
        this.superVideoViewSelf.setVisibility(View.GONE);
        return true;
    }

    private boolean onVideoLongClick(String path, View view) {
        showShareOptions(path);
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The main position is restored when it is 0 or more, but the overlay position only when
        // it is above 0, so an overlay saved at 0 is not seeked.
        if (this.savedPosition >= 0) {
            this.superVideoView.seekTo(this.savedPosition);
            if (this.superVideoViewSelf.getVisibility() == View.VISIBLE) {
                if (this.savedSelfPosition > 0) {
                    this.superVideoViewSelf.seekTo(this.savedSelfPosition);
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The position is read before pausing. For the overlay, only the position is recorded
        // here, and only when it is visible.
        this.savedPosition = this.superVideoView.getCurrentPosition();
        this.superVideoView.pause(false);
        if (this.superVideoViewSelf.getVisibility() == View.VISIBLE) {
            this.savedSelfPosition = this.superVideoViewSelf.getCurrentPosition();
        }
    }

    private void showShareOptions(final String localPath) {
        final boolean isGroup;
        CallLog callLog = this.callLog;
        if (callLog != null) {
            isGroup = callLog.isGroupLog();
        } else {
            // Without a CallLog no sheet is shown, so a long press does nothing.
            return;
        }
        // isGroup is captured here so the chosen option can pick the share tag for the
        // conversation type.
        DialogUtils.showSingleChoiceSheet(this, com.google.common.collect.Lists.newArrayList(new String[]{}), which -> onShareOptionSelected(localPath, isGroup, which));
    }

    /**
     * Index 0 opens the user picker for forwarding, 1 saves the file and 2 opens the share sheet;
     * any other index does nothing.
     */
    private void onShareOptionSelected(String localPath, boolean isGroup, int which) {
        if (which == 0) {
            ChooseUserActivity.start(this, false, 2, getString(R.string.Forward), true, true, true, 1);
        } else if (which == 1) {
            // Saving may wait for a permission prompt, whose result comes back through
            // onRequestPermissionsResult.
            MediaStoragePermissions.saveWithPermission(this, localPath);
        } else if (which == 2) {
            // The share tag is "groupImVideo" for group logs and "imVideo" otherwise; the shared
            // text is the local file path.
            ShareDialog.showShareSheet(this, getString(R.string.Share), new ShareParams.Builder(4, isGroup ? "groupImVideo" : "imVideo", new ShareMessage.Builder(getString(R.string.From_CyvaBex), ShareMessage.inviteSourceText(isGroup ? "" : "")).build()).setTarget(new ShareContent.Builder().setText(localPath).build()).build());
        }
    }

    @Override
    protected void onDestroy() {
        // The main view is stopped before the base class's teardown runs.
        this.superVideoView.stop();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than -1 ends here, so a cancelled picker sends nothing.
        if (resultCode != -1) {
            return;
        }
        // Forwarding needs both request code 1 and a CallLog. A missing or empty picked list
        // returns before the snackbar, so the confirmation only shows when something is
        // dispatched.
        if (requestCode == 1 && this.callLog != null) {
            List personList = data.getParcelableArrayListExtra("picked_persons");
            if (personList == null || personList.isEmpty()) {
                return;
            }
            SnackbarHelper.show(this.superVideoView, R.string.has_bean_sent);
            CallLogDispatcher.dispatchCalls(personList, this.callLog);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets MediaStoragePermissions finish a pending save; it ignores other request codes.
        MediaStoragePermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    /**
     * Package-private so MediaStoragePermissions can call it directly or through its pending
     * action.
     */
    void saveVideoToAlbum(String path) {
        FileUtil.save(this, path, false);
    }

    /**
     * Called when storage permission is denied and no rationale should be shown.
     */
    void showStoragePermissionDialog() {
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_storage), getString(R.string.Permission_share_image_video), null);
    }

    @Override
    public void onVisibilityChanged(boolean visibility) {
        UiUtils.setVisible(this, visibility);
    }

    public static void start(Context context, String videoPath, String videoSelfPath, String thumbnailPath, int width, int height, boolean play) {
        // Overload with no CallLog, which turns off share options in the opened screen.
        start(context, videoPath, videoSelfPath, thumbnailPath, width, height, play, null);
    }

    public static void start(Context context, String videoPath, String videoSelfPath, String thumbnailPath, int width, int height, boolean play, CallLog callLog) {
        Intent intent = new Intent();
        intent.setClass(context, RecollectionVideoPlaybackActivity.class);
        intent.putExtra("extra_video_path", videoPath);
        intent.putExtra("extra_video_path_self", videoSelfPath);
        intent.putExtra("extra_video_thumbnail_path", thumbnailPath);
        intent.putExtra("extra_video_thumbnail_with", width);
        intent.putExtra("extra_video_thumbnail_height", height);
        intent.putExtra("extra_video_start", play);
        intent.putExtra("unmanagedCallLog", callLog);
        context.startActivity(intent);
    }

    @Override
    public void onPlay() {
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        // Mirrors the main player starting, and makes the overlay draggable again because
        // onComplete removed its touch listener.
        this.superVideoViewSelf.play(false);
        this.superVideoViewSelf.setOnTouchListener(new LayoutHelper.DragTouchListener(this, () -> ViewUtils.isCompactScreen(this), 0));
    }

    @Override
    public void onPlayPaused() {
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        this.superVideoViewSelf.pause(false);
    }

    @Override
    public void onPlayStopped() {
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        this.superVideoViewSelf.stop();
    }

    @Override
    public void onComplete() {
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ends dragging and recomputes the overlay's rect from its video size through
        // layoutSelfView.
        this.superVideoViewSelf.setOnTouchListener(null);
        layoutSelfView();
    }

    @Override
    public void onSeekProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.superVideoViewSelf.getVisibility() != View.VISIBLE) {
            return;
        }
        // Forwards the main seek bar's progress so the overlay seeks along with the main video.
        this.superVideoViewSelf.onProgressChanged(seekBar, progress, fromUser);
    }

    private void layoutSelfView() {
        // Before the overlay is prepared, or if it reports no size, it is hidden rather than laid
        // out at zero size.
        if (this.videoWidth <= 0 || this.videoHeight <= 0) {
            this.superVideoViewSelf.setVisibility(View.GONE);
            return;
        }
        DisplayMetrics displayMetrics = getDisplayMetrics();
        if (displayMetrics == null) {
            return;
        }
        int limitWidth = displayMetrics.widthPixels;
        int limitHeight = displayMetrics.heightPixels;
        SuperVideoView superVideoView = this.superVideoViewSelf;
        // The last argument is true for a landscape clip: a 640x480 clip passes true and a 480x640
        // clip passes false. The rect is bounded by the full display size.
        LayoutHelper.setLayoutRect(superVideoView, LayoutHelper.createVideoRect(this, this.videoWidth, this.videoHeight, limitWidth, limitHeight, this.videoWidth > this.videoHeight));
    }

    private DisplayMetrics getDisplayMetrics() {
        // Returns null when the window service is unavailable, and layoutSelfView then leaves the
        // overlay's layout unchanged.
        WindowManager wm = (WindowManager) getSystemService("window");
        DisplayMetrics metrics = null;
        if (wm != null) {
            metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    @Override
    public String getLogTag() {
        return "VideoPlaybackActivity";
    }
}
