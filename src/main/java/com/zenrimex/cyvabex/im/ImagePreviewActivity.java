/*
 * Shows a chat's image and video messages full screen, one per ViewPager page, and lets the user
 * zoom, drag to dismiss, play, download, forward, save or share them. The pages are the CallLog
 * rows of type 6 or 8 for one uid, excluding state 108, sorted by timestamp. launch records the
 * screen rect of each tapped chat view as JSON extras, and onCreate reads them back so each page's
 * DragRelativeLayout can animate out of and back into its source view. Pages live in a four-slot
 * array indexed by position % 4. A Realm change listener turns deletions, insertions and
 * download-state changes into deletedPosition, insertedPosition and pendingDownloads, which
 * getItemPosition reads to rebuild pages or close the screen.
 */
package com.zenrimex.cyvabex.im;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.StatusInfo;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.calllog.CallLog;
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.event.RemoteImageLoadedEvent;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.MediaDownloader;
import com.zenrimex.cyvabex.manager.MtcUserManager;
import com.zenrimex.cyvabex.model.Person;
import com.zenrimex.cyvabex.rx.ArgFunction;
import com.zenrimex.cyvabex.rx.BitmapTasks;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.snsshare.ShareContent;
import com.zenrimex.cyvabex.snsshare.ShareDialog;
import com.zenrimex.cyvabex.snsshare.ShareImage;
import com.zenrimex.cyvabex.snsshare.ShareMessage;
import com.zenrimex.cyvabex.snsshare.ShareParams;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DensityUtils;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.SnackbarHelper;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.SuperVideoView;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.cyvabex.R;

import io.reactivex.ObservableSource;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own pages: long clicks open the media menus, page callbacks track the current
 * position and pause video, and media-controller visibility drives the exit button on video pages.
 */
public class ImagePreviewActivity extends BaseActivity implements View.OnLongClickListener, ViewPager.OnPageChangeListener, SuperVideoView.MediaControllerVisibleListener {

    /**
     * Message code for the delayed loading spinner; hideLoading cancels by this code and onDestroy
     * clears it, while ActivityHandler shows whatever View the message carries without checking
     * the code.
     */
    private static final int MSG_SHOW_LOADING_VIEW = 9000;

    /**
     * Pager whose positions are indices into callLogs.
     */
    @BindView(R.id.viewPager)
    ViewPager viewPager;

    /**
     * Live query results: pager position N is callLogs.get(N), and callLogChangeListener reacts
     * when rows are added, removed or modified.
     */
    private RealmResults<CallLog> callLogs;
    /**
     * Used only to post and cancel MSG_SHOW_LOADING_VIEW, so spinners appear after a delay rather
     * than at once.
     */
    private Handler handler;
    private PreviewPagerAdapter pagerAdapter;

    /**
     * Position in callLogs of the tapped message, from the "index" extra; it picks the page for
     * the enter animation and for auto-play.
     */
    private int startIndex;
    /**
     * Written only by onPageScrolled, so it follows the position ViewPager reports during
     * scrolling; every "current page" lookup uses it.
     */
    private int currentIndex;
    /**
     * Four page slots, position % 4; with ViewPager's default offscreen limit of one, at most
     * three pages exist at once, so live positions never share a slot.
     */
    private View[] itemViews;

    /**
     * Log ids of the chat views passed to launch, in the same order as the rect lists below;
     * indexOfViewId searches it.
     */
    private List<Integer> viewIdList;
    /**
     * Chooses the group or one-to-one share tags and invite text.
     */
    private boolean isGroup;

    // view 的信息
    private List<Integer> lefts = com.google.common.collect.Lists.newArrayList();
    /**
     * Parallel to lefts, widths, heights and viewIdList: entry i is the screen rect of the i-th
     * source view.
     */
    private List<Integer> tops = com.google.common.collect.Lists.newArrayList();
    private List<Integer> widths = com.google.common.collect.Lists.newArrayList();
    private List<Integer> heights = com.google.common.collect.Lists.newArrayList();
    /**
     * Rect index of the tapped view; used for the enter animation and as the fallback in
     * indexOfViewId.
     */
    private int indexInViews;
    /**
     * Set after the first auto-play so later page instantiations do not restart the start video.
     */
    private boolean videoAutoPlayed;

    // 触发此 activity 关闭的位置
    private int deletedPosition = -1;

    // 接受到新的消息的位置
    private int insertedPosition = -1;

    // 需要等待下载完成再次刷新 view ，进行视频播放
    private Map<Integer, Boolean> pendingDownloads = new ConcurrentHashMap<>();

    /**
     * Set when the current page's entry is deleted and the activity closes; onStop then skips
     * reading callLogs at currentIndex.
     */
    private boolean closing;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_image_preview;
    }

    /**
     * The window flags and system UI flags are set before super.onCreate, letting the pages draw
     * under the status and navigation bars.
     */
    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        attributes.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(attributes);
        // These flags need API 19, so older versions only get the fullscreen window flags.
        if (AndroidVersion.isApi19OrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // Volume keys adjust the media stream, which is what the videos play on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Starts fully opaque; the drag listeners lower its alpha as a page is dragged away.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        startIndex = getIntent().getIntExtra("index", 0);
        indexInViews = getIntent().getIntExtra("indexInViews", 0);
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        viewIdList = getIntent().getIntegerArrayListExtra("viewIdList");
        String uid = getIntent().getStringExtra("uid");

        // The order here must match the one the caller used to compute the "index" extra, because
        // that index is used directly as a position.
        callLogs = realm.where(CallLog.class)
                .equalTo("uid", uid)
                .beginGroup().equalTo("type", 6)
                .or().equalTo("type", 8)
                .endGroup().notEqualTo("state", 108)
                .sort("timestamp", Sort.ASCENDING).findAll();
        // Registered before pagerAdapter exists; the listener checks pagerAdapter for null before
        // each refresh.
        callLogs.addChangeListener(callLogChangeListener);

        // Always four slots, whatever the number of messages.
        itemViews = new View[4];
        handler = new ActivityHandler(this);

        // 获取打开 activity 上一级 view 位置与大小
        try {
            String mediaViewInfoStr = getIntent().getStringExtra("mediaViewInfo");
            JSONArray mediaViewInfoArr = new JSONArray(mediaViewInfoStr);
            for (int i = 0; i < mediaViewInfoArr.length(); i++) {
                // Missing keys read as 0, so a malformed entry gives a zero-size rect at the
                // origin.
                JSONObject mediaViewInfo = mediaViewInfoArr.optJSONObject(i);
                int left = mediaViewInfo.optInt("left", 0);
                int top = mediaViewInfo.optInt("top", 0);
                int width = mediaViewInfo.optInt("width", 0);
                int height = mediaViewInfo.optInt("height", 0);
                lefts.add(left);
                tops.add(top);
                widths.add(width);
                heights.add(height);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 初始化 ViewPager view
        pagerAdapter = new PreviewPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Jumps straight to the tapped message without a smooth scroll, so no page in between is
        // shown.
        viewPager.setCurrentItem(startIndex, false);

        // Waits for a layout pass in which the start page has been instantiated, then starts its
        // enter animation once from the rect of the tapped view.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = itemViews[startIndex % 4];
                if (view == null) {
                    // Nothing is removed here, so the listener keeps firing until the start page's
                    // view exists.
                    return;
                }
                // Removed before animating so that later layout passes do not replay the enter
                // animation.
                ViewUtils.removeLayoutListener(viewPager, this);
                DragRelativeLayout dragLayout = (DragRelativeLayout) view;
                dragLayout.setOriginRect(lefts.get(indexInViews), tops.get(indexInViews), widths.get(indexInViews), heights.get(indexInViews));
                dragLayout.startEnterAnimation();
            }
        });
    }

    /**
     * Pauses a playing video when the screen goes to the background. This is skipped while
     * closing, because the entry at currentIndex may already be gone.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (!closing) {
            CallLog callLog = callLogs.get(currentIndex);
            // 如果在播放视频进入后台，停止视频播放
            if (callLog.isVideoMessage() && getCurrentView() != null && findVideoView(getCurrentView()).isPlaying()) {
                findVideoView(getCurrentView()).pause(true);
            }
        }
    }

    /**
     * Turns off the window transition because the page's own exit animation has already run when
     * finish is called from onExitEnd.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * Cancels pending spinner messages and detaches the adapter and listeners so that no page or
     * Realm callback runs on a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        handler.removeMessages(MSG_SHOW_LOADING_VIEW);
        viewPager.setAdapter(null);
        viewPager.removeOnPageChangeListener(this);
        if (callLogs != null) {
            callLogs.removeAllChangeListeners();
        }
        super.onDestroy();
    }

    /**
     * Plays the current page's exit animation, whose onExitEnd calls finish; finish is called
     * directly only when no current page view exists.
     */
    @Override
    public void onBackPressed() {
        if (getCurrentView() != null) {
            ((DragRelativeLayout) getCurrentView()).startExitAnimation();
        } else {
            finish();
        }
    }

    /**
     * The spinner becomes visible after delay ms unless hideLoading runs first; with the 1500 ms
     * used for images, a thumbnail that loads in one second never shows a spinner.
     */
    private void showLoadingDelayed(View view, long delay) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_SHOW_LOADING_VIEW, findLoadingBar(view)), delay);
    }

    /**
     * removeMessages drops every pending spinner message, not just the one for this view, and then
     * hides this view's bar.
     */
    private void hideLoading(View view) {
        handler.removeMessages(MSG_SHOW_LOADING_VIEW);
        findLoadingBar(view).setVisibility(View.GONE);
    }

    /**
     * Helpers that look up a page's child views by id; each result depends on which layout the
     * page was inflated from.
     */
    private PhotoView findPhotoView(View view) {
        return (PhotoView) view.findViewById(R.id.iv_image);
    }

    private SuperVideoView findVideoView(View view) {
        return (SuperVideoView) view.findViewById(R.id.vv_video);
    }

    private ProgressBar findLoadingBar(View view) {
        return (ProgressBar) view.findViewById(R.id.pb_loading);
    }

    private ImageView findExitView(View view) {
        return (ImageView) view.findViewById(R.id.exit);
    }

    private DragRelativeLayout findDragLayout(View view) {
        return (DragRelativeLayout) view.findViewById(R.id.drag_layout);
    }

    /**
     * Storage permission results are handed to ImagePreviewPermissions together with this
     * activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ImagePreviewPermissions.onStorageResult(this, requestCode, grantResults);
    }

    /**
     * Handles the ChooseUserActivity picker results. Request code 2 comes from the image menu and
     * 3 from the video menu. The media is read from the current page when the result arrives, and
     * one outgoing message is created for each picked person.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: {
                SnackbarHelper.show(viewPager, R.string.has_bean_sent);
                MediaInfo mediaInfo = getCurrentMediaInfo();
                List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
                for (int i = 0; i < persons.size(); i++) {
                    Person person = persons.get(i);
                    CallLog callLog = CallLog.createOutgoing(person.getUid(), person.getDisplayName(), person.getPhone(), 6, "");
                    // An expiry of 0 or less, which parseMediaInfo yields when the key is missing,
                    // is replaced by MtcUserManager.expiry().
                    long fileExpiryDate = mediaInfo.fileExpiryDate <= 0 ? MtcUserManager.expiry() : mediaInfo.fileExpiryDate;
                    MtcUserManager.forwardPhoto(realm, callLog, mediaInfo.thumbnailLocalPath, mediaInfo.thumbnailWidth, mediaInfo.thumbnailHeight, mediaInfo.localPath, mediaInfo.compressedPath, mediaInfo.originalUrl, fileExpiryDate);
                }
                break;
            }
            case 3: {
                SnackbarHelper.show(viewPager, R.string.has_bean_sent);
                MediaInfo mediaInfo = getCurrentMediaInfo();
                List<Person> persons = data.getParcelableArrayListExtra("picked_persons");
                for (int i = 0; i < persons.size(); i++) {
                    Person person = persons.get(i);
                    // Type 8 is the video type this screen's query selects; its content is the
                    // video JSON built from the current page's fields.
                    CallLog callLog = CallLog.createOutgoing(
                            person.getUid(),
                            person.getDisplayName(), person.getPhone(),
                            8,
                            MtcUserManager.buildVideoJson(
                                    mediaInfo.duration,
                                    mediaInfo.movieTime,
                                    mediaInfo.localPath,
                                    mediaInfo.thumbnailWidth,
                                    mediaInfo.thumbnailHeight,
                                    mediaInfo.fileExpiryDate <= 0 ? MtcUserManager.expiry() : mediaInfo.fileExpiryDate,
                                    mediaInfo.thumbnailLocalPath,
                                    mediaInfo.size,
                                    mediaInfo.movieSize,
                                    mediaInfo.originalUrl
                            )
                    );
                    MtcUserManager.sendNewVideo(callLog);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Saves the current page as an image or as a video.
     */
    void saveImage() {
        saveMedia(this, getCurrentMediaInfo(), true);
    }

    void saveVideo() {
        saveMedia(this, getCurrentMediaInfo(), false);
    }

    static void saveMedia(Context context, MediaInfo mediaInfo, boolean isImage) {
        String filePath = null;
        if (mediaInfo.isLocalAvailable()) {
            filePath = isImage ?
                    mediaInfo.compressedPath :
                    Uri.parse(mediaInfo.localPath).getPath();
        } else {
            filePath = mediaInfo.originalUrl;
        }
        FileUtil.save(context, filePath, isImage);
    }

    /**
     * Shows the storage permission explanation dialog with no extra action.
     */
    void showStoragePermissionRationale() {
        Permissions.buildPermissionDialog(
                this,
                getString(R.string.Permission_storage),
                getString(R.string.Permission_share_image_video),
                null
        );
    }

    /**
     * Parses the current row's JSON on every call; nothing is cached.
     */
    private MediaInfo getCurrentMediaInfo() {
        CallLog callLog = callLogs.get(currentIndex);
        return parseMediaInfo(this, callLog);
    }

    /**
     * Can be null while the current position has not been instantiated.
     */
    private View getCurrentView() {
        return itemViews[currentIndex % 4];
    }

    /**
     * Maps a pager position to an index in the rect lists by matching the row's log id in
     * viewIdList. With viewIdList [41, 42, 43], log id 42 gives 1, and log id 50, which had no
     * source view, falls back to indexInViews.
     */
    private int indexOfViewId(int position) {
        int viewId = callLogs.get(position).getLogId();
        for (int index = 0; index < viewIdList.size(); index++) {
            if (viewIdList.get(index) == viewId) {
                return index;
            }
        }
        return indexInViews;
    }

    /**
     * Ignored while the page is animating. Dragging is disabled while a menu is open, and the
     * dismiss listeners or the early return in showImageMenu turn it back on.
     */
    @Override
    public boolean onLongClick(View view) {
        if (((DragRelativeLayout) getCurrentView()).isAnimating()) {
            return false;
        }
        ((DragRelativeLayout) getCurrentView()).setDragEnable(false);
        if (view.getId() == R.id.iv_image) {
            showImageMenu();
        } else if (view.getId() == R.id.vv_video) {
            showVideoMenu();
        }
        return true;
    }

    /**
     * Shows a menu only when the image is available locally or its normalized URL is in
     * ImageLoader2's cache; otherwise it restores dragging and returns.
     */
    private void showImageMenu() {
        // 图片未下载等情况下，本地路径为空
        MediaInfo mediaInfo = getCurrentMediaInfo();
        String imagePath = null;
        if (mediaInfo.isLocalAvailable()) {
            // 本地有图传递本地图片路径
            imagePath = mediaInfo.localPath;
        } else {
            String url = ImageLoader2.normalizeUrl(mediaInfo.originalUrl);
            if (!TextUtils.isEmpty(url) && ImageLoader2.getInstance(this).isUrlCached(url)) {
                imagePath = mediaInfo.originalUrl;
            }
        }
        if (TextUtils.isEmpty(imagePath)) {
            ((DragRelativeLayout) getCurrentView()).setDragEnable(true);
            return;
        }
        // Checked after choosing the image path, so a finishing activity returns here with
        // dragging still disabled.
        if (isFinishing()) {
            return;
        }
        // Menu indices 0, 1 and 2 are Forward, Save and Share, matching the cases in
        // onImageMenuClick.
        DialogUtils.showSingleChoiceSheet(
                this,
                com.google.common.collect.Lists.newArrayList(new String[]{getString(R.string.Forward), getString(R.string.Save), getString(R.string.Share)}),
                which -> onImageMenuClick(mediaInfo, which)
        ).setOnDismissListener(dialog -> onImageMenuDismissed(dialog));
    }

    private void onImageMenuClick(MediaInfo mediaInfo, int index) {
        switch (index) {
            // The last argument, 2, is the request code that onActivityResult uses for image
            // forwarding.
            case 0:
                ChooseUserActivity.startPicker(
                        this,
                        false,
                        2,
                        getString(R.string.Forward),
                        true,
                        true,
                        true,
                        2
                );
                break;
            case 1:
                ImagePreviewPermissions.checkImageStorage(this);
                break;
            case 2:
                // Resolves a local file for the image off the menu callback, then opens the share
                // sheet with it. The disposable is handed to addDisposable, and errors are only
                // logged.
                addDisposable(
                        io.reactivex.Observable.just(mediaInfo)
                                .flatMap(this::resolveImagePath)
                                .doOnNext(this::shareToSns)
                                .subscribe(
                                        ImagePreviewActivity::placeholder,
                                        this::logLaunchError
                                )
                );
                break;
            default:
                break;
        }
    }

    /**
     * Returns compressedPath when that file has data; File.length is 0 for a missing file, so a
     * missing file also takes the second branch. Otherwise it loads a bitmap from the normalized
     * original URL and saves it to a new path made by MediaUtils.createImageFilePath. ArgFunction
     * carries that path into apply, which reads it back with getFirst.
     */
    private ObservableSource<String> resolveImagePath(MediaInfo mediaInfo) throws Exception {
        String existFilePath;
        if (!TextUtils.isEmpty(mediaInfo.compressedPath) && new File(mediaInfo.compressedPath).length() > 0) {
            // 压缩图片>0
            existFilePath = mediaInfo.compressedPath;
            return io.reactivex.Observable.just(existFilePath);
        } else {
            // 没有下载 url 加载拼
            Uri imageUri = Uri.parse(ImageLoader2.normalizeUrl(mediaInfo.originalUrl));
            // 到 bitmap
            return BitmapTasks.loadBitmap(getApplicationContext(), imageUri)
                    // 生成一个有效的图片路径
                    .flatMap(new ArgFunction<String, Void, Bitmap, ObservableSource<String>>(MediaUtils.createImageFilePath(mediaInfo.originalUrl)) {
                        @Override
                        public ObservableSource<String> apply(Bitmap bitmap) throws Exception {
                            // 保存到文件
                            return BitmapTasks.saveBitmap(bitmap, getFirst());
                        }
                    });
        }
    }

    /**
     * Shares the image file under share type 3 with a group or one-to-one tag; only one-to-one
     * shares pass "ii" to inviteSourceText.
     */
    private void shareToSns(String localImagePath) throws Exception {
        ShareParams params = new ShareParams.Builder(
                3,
                isGroup ? "groupImImage" : "imImage",
                new ShareMessage.Builder(
                        getString(R.string.From_CyvaBex),
                        ShareMessage.inviteSourceText(isGroup ? "" : "ii")
                ).build()
        ).setImage(new ShareImage.Builder().setPath(localImagePath).build()).build();
        ShareDialog.showShareSheet(this, getString(R.string.Share), params);
    }

    private void logLaunchError(Throwable throwable) throws Exception {
        Logger.errorWithException(getLogTag(), "launch image fail", throwable);
    }

    /**
     * Restores dragging once the image menu closes for any reason.
     */
    private void onImageMenuDismissed(DialogInterface dialog) {
        findDragLayout(getCurrentView()).setDragEnable(true);
    }

    /**
     * A video that is not available locally only gets Forward, so only index 0 can reach
     * onVideoMenuClick.
     */
    private void showVideoMenu() {
        MediaInfo mediaInfo = getCurrentMediaInfo();
        String[] menuItems = mediaInfo.isLocalAvailable()
                ? new String[]{getString(R.string.Forward), getString(R.string.Save), getString(R.string.Share)}
                : new String[]{getString(R.string.Forward)};
        DialogUtils.showSingleChoiceSheet(
                this,
                com.google.common.collect.Lists.newArrayList(menuItems),
                which -> onVideoMenuClick(mediaInfo, which)
        ).setOnDismissListener(dialog -> onVideoMenuDismissed(dialog));
    }

    private void onVideoMenuClick(MediaInfo mediaInfo, int index) {
        switch (index) {
            case 0:
                // The last argument, 3, is the request code that onActivityResult uses for video
                // forwarding.
                ChooseUserActivity.startPicker(
                        this,
                        false,
                        2,
                        getString(R.string.Forward),
                        true,
                        true,
                        true,
                        3
                );
                break;
            case 1:
                ImagePreviewPermissions.checkVideoStorage(this);
                break;
            case 2:
                // Shares the path part of the video's localPath URI under share type 4; this case
                // only appears when the video is local.
                ShareParams params = new ShareParams.Builder(
                        4,
                        isGroup ? "groupImVideo" : "imVideo",
                        new ShareMessage.Builder(
                                getString(R.string.From_CyvaBex),
                                ShareMessage.inviteSourceText(isGroup ? "" : "")
                        ).build()
                ).setTarget(
                        new ShareContent.Builder().setPath(Uri.parse(mediaInfo.localPath).getPath()).build()
                ).build();
                ShareDialog.showShareSheet(this, getString(R.string.Share), params);
                break;
            default:
                break;
        }
    }

    private void onVideoMenuDismissed(DialogInterface dialog) {
        findDragLayout(getCurrentView()).setDragEnable(true);
    }

    /**
     * The position is stored on every scroll callback, not in onPageSelected, and all current-page
     * lookups read it.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 1: 开始拖动翻页
        if (state == 1) {
            // 如果在播放视频滚动翻页，停止视频播放
            CallLog callLog = callLogs.get(currentIndex);
            if (callLog.isVideoMessage() && getCurrentView() != null && findVideoView(getCurrentView()).isPlaying()) {
                findVideoView(getCurrentView()).pause(true);
            }
        }
    }

    /**
     * Left empty because currentIndex is already kept by onPageScrolled.
     */
    @Override
    public void onPageSelected(int position) {
    }

    /**
     * Called by SuperVideoView when its controls show or hide; the exit button follows them only
     * on video pages.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        // 在视频播放的情况下，组件显示时，退出按钮也要显示
        CallLog callLog = callLogs.get(currentIndex);
        if (callLog.isVideoMessage() && getCurrentView() != null) {
            findExitView(getCurrentView()).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    /**
     * Reports that this screen uses the realm field queried in onCreate.
     */
    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "ImagePreviewActivity";
    }

    protected boolean hasToolbar() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    protected boolean isCallFloatEnabled() {
        return false;
    }

    /**
     * Builds a MediaInfo from a row's JSON content. Thumbnail sizes are stored in dp, converted to
     * pixels and passed through computeThumbnailSize. Images read localPath, compressedPath and
     * originalUrl. Videos read videoLocalPath as localPath and movieUrl as originalUrl, and leave
     * compressedPath null. Missing strings read as "" and missing numbers as 0. Content that is
     * not JSON yields an empty MediaInfo with all fields null or 0.
     */
    static MediaInfo parseMediaInfo(Context context, CallLog callLog) {
        try {
            JSONObject json = new JSONObject(callLog.getContent());
            int[] size = ImageLoader2.computeThumbnailSize(context,
                    DensityUtils.dpToPx(context, json.optInt("thumbnailWidth")),
                    DensityUtils.dpToPx(context, json.optInt("thumbnailHeight")));
            int width = size[0];
            int height = size[1];
            if (callLog.isImageMessage()) {
                return new MediaInfo(
                        json.optString("thumbnailLocalPath"),
                        json.optString("localPath"),
                        json.optString("compressedPath"),
                        width,
                        height,
                        json.optString("originalUrl"),
                        json.optLong("fileExpiryDate")
                );
            }
            return new MediaInfo(
                    json.optString("thumbnailLocalPath"),
                    json.optString("videoLocalPath"),
                    width,
                    height,
                    json.optString("movieUrl"),
                    json.optLong("fileExpiryDate"),
                    json.optInt("duration"),
                    json.optString("movieTime"),
                    json.optInt("size"),
                    json.optString("movieSize")
            );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MediaInfo();
    }

    /**
     * Plain holder of one message's media fields; other code in this class reads the fields
     * directly.
     */
    public static class MediaInfo {

        String thumbnailLocalPath;
        String localPath;
        String compressedPath;
        int thumbnailWidth;
        int thumbnailHeight;
        String originalUrl;
        long fileExpiryDate;
        int duration;
        String movieTime;
        int size;
        String movieSize;

        public MediaInfo() {
        }

        /**
         * Image form; duration, movieTime, size and movieSize stay at their defaults.
         */
        public MediaInfo(String thumbnailLocalPath,
                         String localPath,
                         String compressedPath,
                         int thumbnailWidth, int thumbnailHeight, String originalUrl, long fileExpiryDate) {
            this.thumbnailLocalPath = thumbnailLocalPath;
            this.localPath = localPath;
            this.compressedPath = compressedPath;
            this.thumbnailWidth = thumbnailWidth;
            this.thumbnailHeight = thumbnailHeight;
            this.originalUrl = originalUrl;
            this.fileExpiryDate = fileExpiryDate;
        }

        /**
         * Video form; compressedPath stays null.
         */
        public MediaInfo(String thumbnailLocalPath, String localPath, int thumbnailWidth, int thumbnailHeight, String originalUrl, long fileExpiryDate, int duration, String movieTime, int size, String movieSize) {
            this.thumbnailLocalPath = thumbnailLocalPath;
            this.localPath = localPath;
            this.thumbnailWidth = thumbnailWidth;
            this.thumbnailHeight = thumbnailHeight;
            this.originalUrl = originalUrl;
            this.fileExpiryDate = fileExpiryDate;
            this.duration = duration;
            this.movieTime = movieTime;
            this.size = size;
            this.movieSize = movieSize;
        }

        /**
         * Delegates to MessageManager.isReadableFileOrUrl on localPath; menus, saving and video
         * button states branch on it.
         */
        public boolean isLocalAvailable() {
            return MessageManager.isReadableFileOrUrl(localPath);
        }
    }

    /**
     * Builds one page per row of callLogs, so the page count follows the live results.
     */
    private class PreviewPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        @Override
        public int getCount() {
            return callLogs.size();
        }

        @SuppressLint("CheckResult")
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CallLog callLog = callLogs.get(position);
            // Inflates the image or video layout and stores it in its ring slot, replacing
            // whatever view held that slot before.
            View rowView = itemViews[position % 4] = View.inflate(ImagePreviewActivity.this,
                    callLog.isImageMessage() ? R.layout.row_item_image_preview : R.layout.row_item_video_preview, null);

            // Rect used for this page's drag-back and exit animations.
            final int indexOfViewId = indexOfViewId(position);
            final MediaInfo mediaInfo = parseMediaInfo(ImagePreviewActivity.this, callLog);
            if (callLog.isImageMessage()) {
                final PhotoView imageView = findPhotoView(rowView);
                // Shows the spinner only if the image has not loaded within 1.5 seconds.
                showLoadingDelayed(rowView, 1500);
                // Loads the thumbnail and the full image through ImageLoader2, with a Glide
                // listener that updates the page when loading ends.
                ImageLoader2.loadThumbnailWithListener(
                        mediaInfo.thumbnailLocalPath,
                        mediaInfo.thumbnailWidth,
                        mediaInfo.thumbnailHeight,
                        mediaInfo.localPath,
                        ImageLoader2.normalizeUrl(mediaInfo.originalUrl),
                        imageView,
                        new com.bumptech.glide.request.RequestListener() {
                            @Override
                            public boolean onLoadFailed(com.bumptech.glide.load.engine.GlideException e, Object model, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
                                // Shows the failure overlay. fileExpiryDate is compared in
                                // seconds, so a value of 1000 with the clock at 1001 s shows the
                                // expired text; 0 means no expiry.
                                rowView.findViewById(R.id.rl_failed).setVisibility(View.VISIBLE);
                                if (mediaInfo.fileExpiryDate > 0 && mediaInfo.fileExpiryDate < System.currentTimeMillis() / 1000L) {
                                    ((TextView) rowView.findViewById(R.id.tv_error)).setText(R.string.file_expired);
                                }
                                hideLoading(rowView);
                                // Returning false lets Glide go on with its normal handling of the
                                // result.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Object resource, Object model, com.bumptech.glide.request.target.Target target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                hideLoading(rowView);
                                // Posts an event with the log id only when the image came from the
                                // network.
                                if (dataSource == com.bumptech.glide.load.DataSource.REMOTE) {
                                    RxBus.getInstance().post(new RemoteImageLoadedEvent(callLog.getLogId()));
                                }
                                return false;
                            }
                        }
                );
                imageView.setOnLongClickListener(ImagePreviewActivity.this);
                imageView.setOnClickListener(view -> onImageClick(rowView, view));
                // Each scale change decides whether the page may be dragged.
                imageView.setOnScaleChangeListener((scaleFactor, focusX, focusY) -> onImageScale(rowView, imageView, scaleFactor, focusX, focusY));

                findDragLayout(rowView).setOriginRect(
                        lefts.get(indexOfViewId),
                        tops.get(indexOfViewId),
                        widths.get(indexOfViewId),
                        heights.get(indexOfViewId)
                );
                // Zoom is disabled during a drag transform so PhotoView does not react while the
                // page is moving; the screen finishes when the exit animation ends.
                findDragLayout(rowView).setDragListener(new DragListener() {
                    @Override
                    public void onTransformStart() {
                        super.onTransformStart();
                        imageView.setZoomable(false);
                    }

                    @Override
                    public void onTransformEnd() {
                        super.onTransformEnd();
                        imageView.setZoomable(true);
                    }

                    @Override
                    public void onExitEnd() {
                        super.onExitEnd();
                        ImagePreviewActivity.this.finish();
                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        super.onProgressChanged(progress);
                        // Drag progress sets the background alpha: 1.0 gives 255 (opaque black)
                        // and 0.5 gives 127.
                        int alpha = (int) (progress * 255);
                        ImagePreviewActivity.this.getWindow().getDecorView().setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                    }
                });
            } else {
                final SuperVideoView videoView = findVideoView(rowView);
                // The URI comes from localPath even when the video is not downloaded, in which
                // case localPath may be "".
                videoView.setVideoUri(Uri.parse(mediaInfo.localPath));
                // Loads only the thumbnail into the video's thumbnail view, with no full image and
                // no listener.
                ImageLoader2.loadThumbnailWithListener(
                        mediaInfo.thumbnailLocalPath,
                        mediaInfo.thumbnailWidth,
                        mediaInfo.thumbnailHeight,
                        null,
                        "",
                        videoView.getThumbnailView(),
                        null
                );
                videoView.setOnMediaControllerVisibleChangeListener(ImagePreviewActivity.this);
                videoView.setOnLongClickListener(ImagePreviewActivity.this);
                findExitView(rowView).setOnClickListener(view -> onExitClick(rowView, view));
                findDragLayout(rowView).setOriginRect(
                        lefts.get(indexOfViewId),
                        tops.get(indexOfViewId),
                        widths.get(indexOfViewId),
                        heights.get(indexOfViewId)
                );
                // While dragging or exiting, playback is paused (or the large button hidden) and
                // starting playback is blocked. When a transform ends, the spinner and the large
                // button are restored according to whether the row is still processing.
                findDragLayout(rowView).setDragListener(new DragListener() {
                    @Override
                    public void onTransformStart() {
                        super.onTransformStart();
                        if (videoView.isPlaying()) {
                            videoView.pause(false);
                        } else {
                            videoView.setLargeMediaButtonVisible(false);
                        }
                        videoView.setCanStartPlay(false);
                        findLoadingBar(rowView).setVisibility(View.GONE);
                    }

                    @Override
                    public void onTransformEnd() {
                        super.onTransformEnd();
                        videoView.setCanStartPlay(true);
                        videoView.setLargeMediaButtonVisible(!callLog.isProcessing());
                        findLoadingBar(rowView).setVisibility(callLog.isProcessing() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onExitStart() {
                        super.onExitStart();
                        if (videoView.isPlaying()) {
                            videoView.pause(false);
                        } else {
                            videoView.setLargeMediaButtonVisible(false);
                        }
                        videoView.setCanStartPlay(false);
                        findLoadingBar(rowView).setVisibility(View.GONE);
                    }

                    @Override
                    public void onExitEnd() {
                        super.onExitEnd();
                        ImagePreviewActivity.this.finish();
                    }

                    @Override
                    public void onProgressChanged(float progress) {
                        super.onProgressChanged(progress);
                        int alpha = (int) (progress * 255);
                        ImagePreviewActivity.this.getWindow().getDecorView().setBackgroundColor(Color.argb(alpha, 0, 0, 0));
                    }
                });
                // Three states: downloading without a local file gives a spinner, no large button
                // and pending true; a local file gives a visible button with icon state true and
                // drops the pending entry; anything else gives a visible button with icon state
                // false.
                if (callLog.isProcessing() && !mediaInfo.isLocalAvailable()) {
                    pendingDownloads.put(position, true);
                    findLoadingBar(rowView).setVisibility(View.VISIBLE);
                    videoView.setLargeMediaButtonVisible(false);
                    videoView.updateLargeButtonIcon(false);
                } else if (mediaInfo.isLocalAvailable()) {
                    pendingDownloads.remove(position);
                    findLoadingBar(rowView).setVisibility(View.GONE);
                    videoView.setLargeMediaButtonVisible(true);
                    videoView.updateLargeButtonIcon(true);
                } else {
                    findLoadingBar(rowView).setVisibility(View.GONE);
                    videoView.setLargeMediaButtonVisible(true);
                    videoView.updateLargeButtonIcon(false);
                }
                // The download button starts a download for this position with the values captured
                // here.
                videoView.setOnVideoDownloadClickListener(
                        () -> downloadVideo(position, callLog, mediaInfo)
                );
                // 自动播放视频，播放条件：
                // 1. 一开始进入即是视频信息
                // 2. 一开始进入的视频已经下载和支持播放
                // 3. 没有自动播放过
                CallLog startCallLog = callLogs.get(startIndex);
                MediaInfo startMediaInfo = parseMediaInfo(ImagePreviewActivity.this, startCallLog);
                if (!videoAutoPlayed &&
                        startCallLog.isVideoMessage() && startMediaInfo.isLocalAvailable() &&
                        itemViews[startIndex % 4] != null) {
                    findVideoView(itemViews[startIndex % 4]).startPlay();
                    videoAutoPlayed = true;
                }
            }

            // The position tag is what getItemPosition compares against deletedPosition,
            // insertedPosition and pendingDownloads.
            rowView.setTag(position);
            container.addView(rowView);
            return rowView;
        }

        private void onImageClick(View rowView, View view) {
            findDragLayout(rowView).startExitAnimation();
        }

        /**
         * Truncates the scale times ten, so dragging stays enabled up to a scale just under 1.1:
         * 1.05 gives 10 and is allowed, while 1.25 gives 12 and is blocked.
         */
        private void onImageScale(View rowView, PhotoView imageView, float scaleFactor, float focusX, float focusY) {
            int scale = (int) (imageView.getScale() * 10);
            findDragLayout(rowView).setDragEnable(scale <= 10);
        }

        private void onExitClick(View rowView, View view) {
            findDragLayout(rowView).startExitAnimation();
        }

        /**
         * Marks the position pending with false. When the row turns processing, the listener sees
         * a change and rebuilds the page. Progress is written back to the CallLog row, and the
         * Realm listener picks it up.
         */
        private void downloadVideo(int position, CallLog callLog, MediaInfo mediaInfo) {
            pendingDownloads.put(position, false);
            final int logId = callLog.getLogId();
            MediaDownloader.download(getApplicationContext(), mediaInfo.originalUrl)
                    .doOnSubscribe(disposable -> onDownloadSubscribe(logId, disposable))
                    .doOnNext(statusInfo -> onDownloadResult(logId, statusInfo))
                    .subscribe(
                            PreviewPagerAdapter::ignoreStatus,
                            throwable -> onDownloadError(logId, throwable)
                    );
        }

        /**
         * Marks the row processing with value 0 as soon as the download is subscribed.
         */
        private static void onDownloadSubscribe(int logId, io.reactivex.disposables.Disposable disposable) throws Exception {
            CallLog.updateProgress(logId, 0, true);
        }

        /**
         * A non-empty status message ends processing and passes the message along; otherwise the
         * status code is stored with processing still true.
         */
        private static void onDownloadResult(int logId, StatusInfo statusInfo) throws Exception {
            if (!TextUtils.isEmpty(statusInfo.getMessage())) {
                CallLog.updateProgress(logId, statusInfo.getCode(), false, new String[]{statusInfo.getMessage()});
            } else {
                CallLog.updateProgress(logId, statusInfo.getCode(), true);
            }
        }

        /**
         * Any error resets the row to 0 and not processing.
         */
        private static void onDownloadError(int logId, Throwable throwable) throws Exception {
            CallLog.updateProgress(logId, 0, false);
        }

        /**
         * Does nothing; all status handling is in doOnNext.
         */
        private static void ignoreStatus(StatusInfo statusInfo) throws Exception {
        }

        /**
         * Removes the view held in the position's ring slot, which is the view built for that
         * position because live positions never share a slot.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(itemViews[position % 4]);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns -1 (POSITION_UNCHANGED) or -2 (POSITION_NONE, rebuild the page). A deleted
         * current page closes the screen, while a deleted off-screen page is rebuilt. Pages at the
         * inserted position or at any pending download position are also rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            // 被删除的条目
            if (deletedPosition == (int) ((View) object).getTag()) {
                // 只允许最上层 View 关闭
                if (currentIndex == (int) ((View) object).getTag()) {
                    closing = true;
                    finish();
                    viewPager.setAdapter(null);
                    // 位置不变
                    return -1;
                } else {
                    // 重新创建
                    return -2;
                }
            }
            // 新增条目，重新更新
            if (insertedPosition == (int) ((View) object).getTag()) {
                return -2;
            }
            // 下载条目，重新更新
            for (Integer downloadingPosition : pendingDownloads.keySet()) {
                if (downloadingPosition == (int) ((View) object).getTag()) {
                    return -2;
                }
            }
            return -1;
        }
    }

    /**
     * Captures each source view's on-screen location and size at launch time, along with the view
     * ids in the same order, and passes them with the indices to onCreate through extras.
     * indexInChat becomes "index", the start position in callLogs.
     */
    public static void launch(Activity activity, List<MediaViewInfo> mediaViewInfoList, int indexInViews, String uid, int indexInChat, boolean isGroup) {
        Intent intent = new Intent(activity, ImagePreviewActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("indexInViews", indexInViews);
        intent.putExtra("index", indexInChat);
        intent.putExtra("isGroup", isGroup);
        // 保存 view 的信息
        try {
            JSONArray mediaView = new JSONArray();
            List<Integer> viewIds = com.google.common.collect.Lists.newArrayList();
            for (MediaViewInfo mediaViewInfo : mediaViewInfoList) {
                View view = mediaViewInfo.view;
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("left", location[0]);
                jsonObject.put("top", location[1]);
                jsonObject.put("width", view.getWidth());
                jsonObject.put("height", view.getHeight());
                mediaView.put(jsonObject);
                viewIds.add(mediaViewInfo.viewId);
            }
            intent.putExtra("mediaViewInfo", mediaView.toString());
            intent.putIntegerArrayListExtra("viewIdList", (ArrayList<Integer>) viewIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        activity.startActivity(intent);
        // No window transition, because the page's enter animation takes its place.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Pairs a chat message's log id with the view that displays it, so its rect can be found again
     * by id.
     */
    public static class MediaViewInfo {
        int viewId;
        View view;

        public MediaViewInfo(int viewId, View view) {
            this.viewId = viewId;
            this.view = view;
        }

        public int getViewId() {
            return viewId;
        }
    }

    /**
     * Makes the View carried in msg.obj visible; showLoadingDelayed is the only sender.
     */
    private static final class ActivityHandler extends WeakHandler<ImagePreviewActivity> {

        ActivityHandler(ImagePreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, ImagePreviewActivity activity) {
            if (msg.obj instanceof View) {
                ((View) msg.obj).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No-op onNext for the share chain, whose work happens in doOnNext.
     */
    private static void placeholder(String str) throws Exception {
    }

    private OrderedRealmCollectionChangeListener<RealmResults<CallLog>> callLogChangeListener = new OrderedRealmCollectionChangeListener<RealmResults<CallLog>>() {
        @Override
        public void onChange(RealmResults<CallLog> element, OrderedCollectionChangeSet changeSet) {
            onCollectionChanged(element, changeSet);
        }

        // Deletion ranges are processed first, then insertions; plain modifications are handled
        // only when neither occurred.
        public void onCollectionChanged(RealmResults<CallLog> element, OrderedCollectionChangeSet changeSet) {
            OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            int removed = 0;
            for (OrderedCollectionChangeSet.Range deletion : deletions) {
                // Set for each range before its refresh, so getItemPosition sees the deleted start
                // while notifyDataSetChanged runs.
                deletedPosition = deletion.startIndex;
                // Pending downloads after the deleted entries move down with them; a deleted one is dropped
                int start = deletion.startIndex - removed;
                // Iterates an ascending snapshot, so each moved key lands on a slot already
                // cleared and no key not yet visited is overwritten.
                for (int position : new TreeSet<>(pendingDownloads.keySet())) {
                    if (position >= start) {
                        Boolean downloading = pendingDownloads.remove(position);
                        if (position >= start + deletion.length) {
                            pendingDownloads.put(position - deletion.length, downloading);
                        }
                    }
                }
                removed += deletion.length;
                // 由于数据库数据变化导致条目被删除
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
            // The entry now at the deleted position is another one, which later changes must not close
            deletedPosition = -1;
            OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            for (OrderedCollectionChangeSet.Range insertion : insertions) {
                // Not reset afterwards, so this position keeps being rebuilt on later refreshes
                // until another insertion replaces it.
                insertedPosition = insertion.startIndex;
                if (pagerAdapter != null) {
                    // 由于接收到新的消息，导致条目被插入
                    pagerAdapter.notifyDataSetChanged();
                }
            }
            // Structural changes have already refreshed the pager, so the download comparison is
            // skipped.
            if (deletions.length > 0 || insertions.length > 0) {
                return;
            }
            if (!pendingDownloads.isEmpty()) {
                // A refresh happens only when a pending row's processing state differs from the
                // stored value; the rebuilt page then updates or removes the entry in
                // instantiateItem.
                for (Map.Entry<Integer, Boolean> entry : pendingDownloads.entrySet()) {
                    boolean oldDownloading = entry.getValue();
                    // The key is used as an index into the new results, so pending positions must
                    // stay within the collection's range.
                    boolean newDownloading = element.get(entry.getKey()).isProcessing();
                    if (oldDownloading != newDownloading) {
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            } else {
                // With no pending downloads, every modification refreshes the pager.
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        }
    };

}
