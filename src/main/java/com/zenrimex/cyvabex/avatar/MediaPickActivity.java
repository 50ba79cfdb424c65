/*
 * Shows the device's MediaStore images and videos in a grid and returns what the user picks to the
 * caller. Options arrive as intent extras written by the launch methods and read in onCreate.
 * Loading goes through MediaPickPermissions, which calls back loadMedia or showNoPermission, and
 * loading runs again on each debounced MediaStoreChangedEvent. A tap opens the camera, opens the
 * preview screen or returns the item. Multi-selection lives in the shared ImageSelection
 * singleton, whose listener callbacks keep rows and the preview, edit and send buttons in step.
 * Camera, crop, preview and editor results come back through onActivityResult and go to the caller
 * inside the launching intent itself.
 */
package com.zenrimex.cyvabex.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.imgeditor.PictureEditActivity;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.holder.MediaStoreChangedEvent;
import com.zenrimex.cyvabex.im.shareimage.ImageSelection;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.ui.camera.CameraActivity;
import com.zenrimex.cyvabex.ui.media.MediaPreviewActivity;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.MediaUtils;
import com.zenrimex.cyvabex.utils.Paginator;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MediaPickActivity extends BaseActivity implements BaseQuickAdapter.OnItemChildClickListener, BaseQuickAdapter.OnItemClickListener, ImageSelection.SelectionListener {

    /**
     * RESULT_SINGLE_IMAGE, RESULT_IMAGE, REQ_CODE_COMMON_ACTIVITY and RESULT_EDIT are all request
     * codes for child screens that onActivityResult switches on, so their values must stay
     * distinct.
     */
    private static final int RESULT_SINGLE_IMAGE = 2;

    private static final int RESULT_IMAGE = 3;
    private static final int REQ_CODE_COMMON_ACTIVITY = 1;
    private static final String TAG = "MediaPickActivity";

    /**
     * The media types are tested as bit flags with &, so 1 means images, 2 means videos and 3
     * means both; onCreate titles any value other than 1 or 2 as images and videos.
     */
    private static final int MEDIA_TYPE_IMAGE = 1;
    private static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * In view mode the operate bar is shown. In send mode a single item returned from preview goes
     * through returnMedia.
     */
    private static final int MODE_ONLY_SEND = 1;
    private static final int MODE_ONLY_VIEW = 2;
    private static final int RESULT_EDIT = 4;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.ll_no_permission)
    ViewGroup llNoPermission;
    @BindView(R.id.tv_go_to_settings)
    TextView tvSettings;

    @BindView(R.id.ll_operate)
    ViewGroup llOperate;
    @BindView(R.id.tv_preview)
    TextView tvPreview;
    @BindView(R.id.tv_edit)
    TextView tvEdit;
    @BindView(R.id.tv_send)
    TextView tvSend;

    private int mediaTypes;
    private boolean showCamera;
    private boolean frontCamera;
    private boolean previewEnabled;
    private boolean cropEnabled;
    private int mode;
    private boolean clearDataWhenFinish;
    private ImageCropActivity.CropParams cropParams;
    private MediaAdapter adapter;

    /**
     * Columns are read back by index, so their order matters: index 5 (DATE_ADDED) is the query's
     * sort key, and videoData adds DURATION at index 6.
     */
    private final String[] fileData = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED,
    };

    private final String[] videoData = {
            MediaStore.MediaColumns._ID,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.Video.VideoColumns.DURATION
    };

    /**
     * Set by onEditBtnClick and read when the editor returns under RESULT_EDIT; it holds the file
     * the editor writes to.
     */
    private String imagePath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_media_pick;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keys must match those written by launchWithOptions. Missing extras fall back to
        // images only and send mode, with every flag off; cropParams is null when it is absent.
        mediaTypes = getIntent().getIntExtra("media_types", MEDIA_TYPE_IMAGE);
        showCamera = getIntent().getBooleanExtra("show_camera", false);
        frontCamera = getIntent().getBooleanExtra("front_camera", false);
        previewEnabled = getIntent().getBooleanExtra("preview", false);
        cropEnabled = getIntent().getBooleanExtra("crop", false);
        cropParams = getIntent().getParcelableExtra("crop_params");
        mode = getIntent().getIntExtra("mode", MODE_ONLY_SEND);
        clearDataWhenFinish = getIntent().getBooleanExtra("clear_data_when_finish", false);

        if (mediaTypes == MEDIA_TYPE_IMAGE) {
            UiUtils.setTitle(this, getString(R.string.Images));
        } else if (mediaTypes == MEDIA_TYPE_VIDEO) {
            UiUtils.setTitle(this, getString(R.string.video));
        } else {
            UiUtils.setTitle(this, getString(R.string.image_and_video));
        }

        // refreshSendState reads only ImageSelection and the buttons, so it can run before any
        // adapter exists.
        refreshSendState();

        tvSettings.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewTintUtils.applyDefaultBackground(tvSend);
        ViewCompat.setBackground(tvSettings, ThemeDrawables.createThemeCircleDrawable(this));

        // Six columns when R.bool.landscape is true, four otherwise; onConfigurationChanged
        // recomputes this the same way.
        int columnCount = getResources().getBoolean(R.bool.landscape) ? 6 : 4;
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnCount));
        recyclerView.setHasFixedSize(true);
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        // With change animations off, notifyItemChanged after a selection toggle redraws the row
        // in place without a cross-fade.
        itemAnimator.setSupportsChangeAnimations(false);
        recyclerView.setItemAnimator(itemAnimator);

        // Registered here and removed in onDestroy, so selection changes made on other screens
        // update this grid while it exists.
        ImageSelection.getInstance().addListener(this);

        MediaPickPermissions.loadMediaWithPermissionCheck(this);

        // A burst of MediaStoreChangedEvent leads to one reload 500 ms after the last event. The
        // reload is moved to the main thread because it updates views, and it passes the
        // permission check again.
        addDisposable(RxBus.getInstance().observeType(MediaStoreChangedEvent.class)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reloadMedia)
                .subscribe());
    }

    private void reloadMedia(MediaStoreChangedEvent event) throws Exception {
        MediaPickPermissions.loadMediaWithPermissionCheck(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int columnCount = getResources().getBoolean(R.bool.landscape) ? 6 : 4;
        ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(columnCount);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        MediaPickPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK and 101 go on; any other code, including a cancel, leaves the picker open
        // and unchanged.
        if (resultCode != RESULT_OK && resultCode != 101) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_COMMON_ACTIVITY:
                // The camera's file path is wrapped in a placeholder bean with a file Uri and
                // passed to returnMedia, so cropping still applies when it is enabled.
                String takenPath = data.getStringExtra("taken_path");
                MediaBean cameraMedia = MediaBean.createCameraPlaceholder();
                cameraMedia.setUri(Uri.fromFile(new File(takenPath)));
                returnMedia(cameraMedia);
                break;
            case RESULT_SINGLE_IMAGE:
                // This is the cropped result from the ImageCropActivity started by returnMedia; it
                // is copied into out_media and the picker finishes.
                getIntent().putExtra("out_media", (MediaBean) data.getParcelableExtra("media"));
                setResult(RESULT_OK, getIntent());
                finish();
                break;
            case RESULT_IMAGE:
                ArrayList<MediaBean> imagesList = data.getParcelableArrayListExtra("out_media_list");
                // From preview, send mode with exactly one item goes through returnMedia so that
                // cropping can still apply; any other case returns the whole list.
                if (mode == MODE_ONLY_SEND && imagesList.size() == 1) {
                    returnMedia(imagesList.get(0));
                } else {
                    returnMediaList(imagesList);
                }
                break;
            case RESULT_EDIT:
                // The edited file becomes the row's thumbnail, and updateMediaItem refreshes the
                // row in the grid.
                editingMedia.setThumbUri(Uri.fromFile(new File(imagePath)));
                adapter.updateMediaItem(editingMedia);
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ImageSelection.getInstance().removeListener(this);
        // Clearing is opt-in because the ImageSelection singleton outlives this screen.
        if (clearDataWhenFinish) {
            ImageSelection.getInstance().clear();
        }
    }

    /**
     * Reached only through MediaPickPermissions once storage access is held, and always on the
     * main thread. Each call rebuilds the whole list: the optional camera placeholder, then
     * videos, then images, merged by the sort below.
     */
    void loadMedia() {
        List<MediaBean> mediaList = com.google.common.collect.Lists.newArrayList();

        if (showCamera) {
            mediaList.add(MediaBean.createCameraPlaceholder());
        }

        if ((mediaTypes & MEDIA_TYPE_VIDEO) == MEDIA_TYPE_VIDEO) {
            // query can return null. Try-with-resources skips close on a null resource, and the
            // loop condition skips iteration.
            try (Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                    videoData, null, null, videoData[5] + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(videoData[0]));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(videoData[1]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(videoData[2]));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(videoData[3]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(videoData[4]));
                    long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(videoData[5]));
                    int duration = cursor.getInt(cursor.getColumnIndexOrThrow(videoData[6]));

                    // On API 29 and later rows are not checked on disk; each row is reached only
                    // through this content Uri built from _ID.
                    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    // Where file paths are usable, skip entries whose file is missing or empty
                    if (!AndroidVersion.isApi29OrLater()) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File f = new File(path);
                        if (!f.exists() || f.length() <= 0) {
                            continue;
                        }
                    }

                    MediaBean image = new MediaBean();
                    // The row id is stored through setType. openPreview matches the tapped item to
                    // a visible view by comparing this value with ViewInfo ids.
                    image.setType(id);
                    image.setName(name);
                    image.setUri(uri);
                    image.setSize(size);
                    image.setPosition(MediaAdapter.thumbnailSize);
                    image.setSequence(MediaAdapter.thumbnailSize);
                    image.setMimeType(mimeType);
                    image.setDateAdded(modifyTime);
                    // Only video beans get a duration; image beans leave it unset.
                    image.setDuration((long) duration);
                    mediaList.add(image);
                }
            }
        }

        if ((mediaTypes & MEDIA_TYPE_IMAGE) == MEDIA_TYPE_IMAGE) {
            try (Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    fileData, null, null, fileData[5] + " DESC")) {
                while (cursor != null && cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow(fileData[0]));
                    String name = cursor.getString(cursor.getColumnIndexOrThrow(fileData[1]));
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(fileData[2]));
                    long size = cursor.getLong(cursor.getColumnIndexOrThrow(fileData[3]));
                    String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(fileData[4]));
                    long modifyTime = cursor.getLong(cursor.getColumnIndexOrThrow(fileData[5]));

                    Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    // Where file paths are usable, skip entries whose file is missing or empty
                    if (!AndroidVersion.isApi29OrLater()) {
                        if (TextUtils.isEmpty(path)) {
                            continue;
                        }
                        File f = new File(path);
                        if (!f.exists() || f.length() <= 0) {
                            continue;
                        }
                    }

                    MediaBean image = new MediaBean();
                    image.setType(id);
                    image.setName(name);
                    image.setUri(uri);
                    image.setSize(size);
                    image.setPosition(MediaAdapter.thumbnailSize);
                    image.setSequence(MediaAdapter.thumbnailSize);
                    image.setMimeType(mimeType);
                    image.setDateAdded(modifyTime);
                    mediaList.add(image);
                }
            }
        }

        // Merges both queries newest first by dateAdded and puts nulls last; for example, dates
        // 200, 100, 300 become 300, 200, 100. Collections.sort is stable, so equal dates keep
        // their insertion order.
        Collections.sort(mediaList, (s1, s2) -> {
            if (s1 == null && s2 == null) {
                return 0;
            } else if (s1 == null) {
                return 1;
            } else if (s2 == null) {
                return -1;
            } else if (s1.getDateAdded() > s2.getDateAdded()) {
                return -1;
            } else if (s2.getDateAdded() > s1.getDateAdded()) {
                return 1;
            }
            return 0;
        });

        updateMediaList(mediaList);

        // These calls run after updateMediaList because updateOperateBar reads the adapter's data,
        // and the adapter must already exist.
        refreshSendState();
        updateOperateBar();

        showContent(true);
    }

    private void updateMediaList(List<MediaBean> mediaList) {
        // The adapter and its listeners are created once; later loads only replace the data and
        // jump back to the top.
        if (adapter == null) {
            adapter = new MediaAdapter(mediaList, mode);
            adapter.setEmptyView(View.inflate(this, R.layout.layout_empty_media_pick, null));
            adapter.setOnItemClickListener(this);
            adapter.setOnItemChildClickListener(this);
            recyclerView.setAdapter(adapter);
        }
        adapter.setNewData(mediaList);
        recyclerView.scrollToPosition(0);
    }

    void showNoPermission() {
        showContent(false);
    }

    private void showContent(boolean authorized) {
        // The permission panel and the grid are shown one at a time, never together.
        llNoPermission.setVisibility(authorized ? View.GONE : View.VISIBLE);
        recyclerView.setVisibility(authorized ? View.VISIBLE : View.GONE);
    }

    private void updateOperateBar() {
        // The bar appears only in view mode and only when the grid holds at least one item.
        boolean show = mode == MODE_ONLY_VIEW && adapter.getData().size() > 0;
        llOperate.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void returnMedia(MediaBean media) {
        // With cropping on, the result is deferred: ImageCropActivity answers under
        // RESULT_SINGLE_IMAGE, and onActivityResult returns the media and finishes.
        if (cropEnabled) {
            ImageCropActivity.start(this, RESULT_SINGLE_IMAGE, media, cropParams);
        } else {
            // The launching intent is reused as the result, so the caller gets back its own extras
            // plus out_media.
            getIntent().putExtra("out_media", media);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

    private void returnMediaList(ArrayList<MediaBean> mediaList) {
        getIntent().putParcelableArrayListExtra("out_media_list", mediaList);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void openPreview(int position) {
        // A copy, so removing the camera entry leaves the adapter's data untouched.
        List<MediaBean> allList = new ArrayList<>(adapter.getData());

        // The camera entry sits at the head of the list and is not previewable
        if (showCamera) {
            allList.remove(0);
            position--;
        }

        // The trimmed list, the adjusted position and 500 are passed to Paginator. The preview
        // screen receives the page's items and offset.
        Paginator.Page page = Paginator.paginate(allList, position, 500);
        List<Integer> mediaTypes = com.google.common.collect.Lists.newArrayList();

        List<MediaPreviewActivity.ViewInfo> viewInfoList = getVisibleMediaItems();
        for (MediaPreviewActivity.ViewInfo viewInfo : viewInfoList) {
            mediaTypes.add(viewInfo.getId());
        }

        // The start index is where the tapped item's id falls among the visible views' ids, for
        // example 2 for id 12 among [7, 9, 12], and -1 when the item is not among them.
        MediaPreviewActivity.start(this, viewInfoList, mediaTypes.indexOf(allList.get(position).getType()), page.getItems(), position, page.getOffset(), mode, RESULT_IMAGE);
    }

    private List<MediaPreviewActivity.ViewInfo> getVisibleMediaItems() {
        List<MediaPreviewActivity.ViewInfo> list = com.google.common.collect.Lists.newArrayList();

        // The cast holds because GridLayoutManager extends LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        // Both ends are inclusive: first 4 and last 11 give eight entries for adapter positions 4
        // through 11, and the camera entry counts when it is visible.
        for (int i = firstVisibleItem; i < lastVisibleItem + 1; i++) {
            MediaBean image = adapter.getItem(i);
            View itemView = layoutManager.findViewByPosition(i);
            list.add(new MediaPreviewActivity.ViewInfo(image.getType(), itemView.findViewById(R.id.media)));
        }

        return list;
    }

    void openCamera() {
        // The camera answers under REQ_CODE_COMMON_ACTIVITY with a "taken_path" extra.
        CameraActivity.start(this, REQ_CODE_COMMON_ACTIVITY, true, frontCamera, 1);
    }

    void showPermissionDeniedDialog() {
        // MediaPickPermissions calls this after a camera denial when no rationale should be shown.
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_camera) + "" + getString(R.string.Permission_storage), getString(R.string.Permission_open_camera), null);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
        MediaBean image = (MediaBean) quickAdapter.getItem(position);
        // The camera placeholder goes through the permission check. Any other item opens preview
        // when that is enabled, and otherwise returns at once.
        if (image.isCameraItem()) {
            MediaPickPermissions.openCameraWithPermissionCheck(this);
        } else {
            if (previewEnabled) {
                openPreview(position);
            } else {
                returnMedia(image);
            }
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter quickAdapter, View view, int position) {
        // When toggleSelection reports false, the dialog shows the limit taken from
        // R.integer.max_send_image_or_video.
        boolean selected = adapter.toggleSelection(position);
        if (!selected) {
            String msg = getString(R.string.Max_send_images_or_videos_format, getResources().getInteger(R.integer.max_send_image_or_video));
            BasicConfirmDialogFragment.show(this, BasicConfirmDialogFragment.createArguments(msg, null, getString(R.string.OK), null, false, true), null);
        }
    }

    @Override
    public void onImageChanged(MediaBean image) {
        if (adapter != null) {
            List<MediaBean> list = adapter.getData();
            // The lookup relies on MediaBean equality. The selection index and thumbnail are
            // copied onto the adapter's own object, and only that row is redrawn.
            int index = list.indexOf(image);
            if (index != -1) {
                MediaBean item = list.get(index);
                item.setSelectionIndex(image.getSelectionIndex());
                item.setThumbUri(image.getThumbUri());

                adapter.notifyItemChanged(index);
            }
        }

        refreshSendState();
    }

    private void refreshSendState() {
        List<MediaBean> images = ImageSelection.getInstance().getSelectedImages();
        int size = images.size();

        // Edit needs exactly one selected item that is not a video. The send label shows the
        // count, so three selections format Send_format with 3.
        tvEdit.setEnabled(size == 1 && !images.get(0).isVideo());
        tvPreview.setEnabled(size > 0);
        tvSend.setEnabled(size > 0);
        if (size > 0) {
            tvSend.setText(getString(R.string.Send_format, size));
        } else {
            tvSend.setText(R.string.Send);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (adapter != null) {
            // The adapter is null until media has loaded, for example while permission is still
            // missing.
            adapter.clearSelections();
        }
        refreshSendState();
    }

    @OnClick(R.id.tv_go_to_settings)
    void onStartSettingsActivity() {
        Permissions.openAppSettings((Context) this);
    }

    @OnClick(R.id.tv_preview)
    void onPreviewBtnClick() {
        List<MediaBean> images = ImageSelection.getInstance().getSelectedImages();
        if (images.isEmpty()) {
            return;
        }
        // Preview opens at the first selected item, and does nothing if that item is not in the
        // current list.
        int position = adapter.getData().indexOf(images.get(0));
        if (position != -1) {
            openPreview(position);
        }
    }

    private MediaBean editingMedia;

    @OnClick(R.id.tv_edit)
    void onEditBtnClick() {
        List<MediaBean> images = ImageSelection.getInstance().getSelectedImages();
        if (images.size() != 1) {
            return;
        }
        editingMedia = images.get(0);
        Intent intent = new Intent(this, PictureEditActivity.class);
        intent.putExtra("image_uri", editingMedia.getDisplayUri());
        // Each edit gets a new timestamped path, kept in a field for the RESULT_EDIT branch.
        imagePath = MediaUtils.createTimestampedJpgPath();
        intent.putExtra("image_save_path", imagePath);
        startActivityForResult(intent, RESULT_EDIT);
    }

    @OnClick(R.id.tv_send)
    void onSendImageBtnClick() {
        List<MediaBean> images = ImageSelection.getInstance().getSelectedImages();
        if (images.isEmpty()) {
            return;
        }
        // returnMediaList sets the result and finishes, and only then is the shared selection
        // cleared.
        returnMediaList((ArrayList<MediaBean>) images);
        ImageSelection.getInstance().clear();
    }


    public static void launch(Activity activity, int requestCode, boolean showCamera, boolean cropEnabled, ImageCropActivity.CropParams params) {
        // Images only, with no front camera, no preview, send mode and no clearing of the
        // selection.
        launchWithOptions(activity, requestCode, MEDIA_TYPE_IMAGE, showCamera, false, false, cropEnabled, params, MODE_ONLY_SEND, false);
    }

    public static void launchWithCamera(Activity activity, int requestCode, boolean cropEnabled, ImageCropActivity.CropParams params) {
        // The same as launch, but the camera entry is always shown and the front camera is used.
        launchWithOptions(activity, requestCode, MEDIA_TYPE_IMAGE, true, true, false, cropEnabled, params, MODE_ONLY_SEND, false);
    }

    /**
     * The extra keys here and in the fragment form must match what onCreate reads.
     */
    public static void launchWithOptions(Activity activity, int requestCode, int mediaTypes, boolean showCamera, boolean frontCamera, boolean previewEnabled, boolean cropEnabled, ImageCropActivity.CropParams cropParams, int mode, boolean clearDataWhenFinish) {
        Intent intent = new Intent();
        intent.setClass(activity, MediaPickActivity.class);
        intent.putExtra("media_types", mediaTypes);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("mode", mode);
        intent.putExtra("crop", cropEnabled);
        intent.putExtra("crop_params", cropParams);
        intent.putExtra("front_camera", frontCamera);
        intent.putExtra("preview", previewEnabled);
        intent.putExtra("clear_data_when_finish", clearDataWhenFinish);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The same as the Activity form, with the result going to the fragment.
     */
    public static void launchWithOptions(androidx.fragment.app.Fragment fragment, int requestCode, int mediaTypes, boolean showCamera, boolean frontCamera, boolean previewEnabled, boolean cropEnabled, ImageCropActivity.CropParams cropParams, int mode, boolean clearDataWhenFinish) {
        Intent intent = new Intent();
        intent.setClass(fragment.requireContext(), MediaPickActivity.class);
        intent.putExtra("media_types", mediaTypes);
        intent.putExtra("show_camera", showCamera);
        intent.putExtra("mode", mode);
        intent.putExtra("crop", cropEnabled);
        intent.putExtra("crop_params", cropParams);
        intent.putExtra("front_camera", frontCamera);
        intent.putExtra("preview", previewEnabled);
        intent.putExtra("clear_data_when_finish", clearDataWhenFinish);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getTitleText() {
        // Empty because onCreate sets the title itself through UiUtils, based on the media types.
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }


    @Override
    protected boolean isPortraitLocked() {
        // Orientation is not locked, so the landscape column count can take effect.
        return false;
    }
}
