/*
 * Shows one avatar full-screen over a black background, grows it out of the on-screen rectangle of
 * the view that was tapped, and lets the user drag, zoom, save or replace it. start packs an
 * AvatarWrapper, an edit flag and the source view's bounds as JSON into the Intent, and onCreate
 * reads them back, starts the enter animation and loads the image through ImageLoader2. The image
 * load and the upload share one spinner: showLoadingDelayed posts a message that AvatarHandler
 * turns into a visible ProgressBar, and hideLoading cancels that message and hides the bar.
 * Replacing the photo runs from the more menu to MediaPickActivity with request code 1, then
 * onActivityResult, then an upload through FileStorage that rewrites the profile's avatar URLs
 * before the new image is shown.
 */
package com.zenrimex.cyvabex.avatar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.ActionMenuView;

import butterknife.BindView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.cyvabex.Permissions;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.loader.ImageLoader2;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.AndroidVersion;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.FileUtil;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;
import com.zenrimex.cyvabex.view.drag.DragListener;
import com.cyvabex.R;

import io.reactivex.disposables.Disposable;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AvatarPreviewActivity extends BaseActivity implements ActionMenuView.OnMenuItemClickListener {

    /**
     * Carries the spinner message (what = 1, obj = pbLoading); showLoadingDelayed queues it, and
     * hideLoading and onDestroy remove it.
     */
    private Handler handler;
    @BindView(R.id.pb_loading)
    ProgressBar pbLoading;

    @BindView(R.id.image_drag)
    DragRelativeLayout dragRelativeLayout;

    @BindView(R.id.menuMore)
    ActionMenuView menuMore;

    @BindView(R.id.rl_failed)
    ViewGroup viewFailed;

    @BindView(R.id.tv_error)
    TextView tvError;

    @BindView(R.id.iv_image)
    PhotoView photoView;
    /**
     * Read from the Intent in onCreate; the first image load, saveAvatar and the more menu all
     * read its fields, so the starting Intent must carry one.
     */
    private AvatarWrapper avatarWrapper;
    /**
     * When true, the more menu offers Edit photo as a second item, which is the only way into the
     * replace flow.
     */
    private boolean canEditPhoto;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_avatar_preview;
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams winParams = window.getAttributes();
        // Applied before super.onCreate so the window is laid out full-screen, behind the system
        // bars. The enter animation then starts from the absolute screen coordinates that start
        // recorded.
        winParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN|WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS|WindowManager.LayoutParams.FLAG_FULLSCREEN;
        window.setAttributes(winParams);
        if (AndroidVersion.isApi19OrLater()) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        super.onCreate(savedInstanceState);
        // Starts fully opaque black; onAlphaChanged fades this same background while the user
        // drags.
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        handler = new AvatarHandler(this);
        avatarWrapper = getIntent().getParcelableExtra("avatarWrapper");
        // Defaults to false, so callers that omit the extra get a Save-only menu.
        canEditPhoto = getIntent().getBooleanExtra("canEditPhoto", false);

        // Item id 1 is not checked later; onMenuItemClick opens the sheet for any item.
        MenuItem addMenu = menuMore.getMenu().add(Menu.NONE, 1, Menu.NONE, "");
        addMenu.setIcon(AppCompatResources.getDrawable(this, R.drawable.ic_conf_more)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuMore.setOnMenuItemClickListener(this);

        try {
            // A missing or malformed bounds extra throws here and is swallowed, so the preview
            // still opens, only without the enter animation.
            String avatarViewInfo = getIntent().getStringExtra("avatarViewInfo");
            JSONObject object = new JSONObject(avatarViewInfo);
            int left = object.optInt("left", 0);
            int top = object.optInt("top", 0);
            int width = object.optInt("width", 0);
            int height = object.optInt("height", 0);
            dragRelativeLayout.setOriginRect(left, top, width, height);
            dragRelativeLayout.startEnterAnimation();
        } catch (Throwable e) {
            //ignore
        }

        // The spinner shows only if the load takes longer than 1.5 s. Both listener callbacks
        // cancel it through hideLoading.
        showLoadingDelayed(1500L);
        // The local file is passed only when localPath is non-empty, and the thumbnail URL is
        // passed too. width and height come from the wrapper as the requested size.
        ImageLoader2.loadFileOrUrlWithListener(this, avatarWrapper.width, avatarWrapper.height,
                ImageLoader2.normalizeUrl(avatarWrapper.url),
                TextUtils.isEmpty(avatarWrapper.localPath) ? null : new File(avatarWrapper.localPath),
                ImageLoader2.normalizeUrl(avatarWrapper.thumbnailUrl), photoView, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        viewFailed.setVisibility(View.VISIBLE);
                        // expireTime is in epoch seconds, and 0 or less means it never expires.
                        // With expireTime 1000 and a current time of 2000 s, the error reads
                        // file_expired; otherwise tvError keeps its layout text.
                        if (avatarWrapper.expireTime > 0 && avatarWrapper.expireTime < (System.currentTimeMillis() / 1000)) {
                            tvError.setText(R.string.file_expired);
                        }


                        AvatarPreviewActivity.this.hideLoading();
                        // Returning false leaves Glide to deliver the result to the target as
                        // usual; the listener only updates the failure view and the spinner.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        AvatarPreviewActivity.this.hideLoading();
                        return false;
                    }
                });

        photoView.setOnClickListener(this::onPhotoClicked);
        photoView.setOnScaleChangeListener(this::onPhotoScaleChanged);
        dragRelativeLayout.setDragListener(new DragListener() {
            @Override
            public void onDragStart() {
                super.onDragStart();
                // Zoom stays off for the whole drag and onDragCancel turns it back on. The menu
                // button is hidden and shown again in the same way.
                photoView.setZoomable(false);
                menuMore.setVisibility(View.GONE);
            }

            @Override
            public void onDragCancel() {
                super.onDragCancel();
                photoView.setZoomable(true);
                menuMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onExitStart() {
                super.onExitStart();
                menuMore.setVisibility(View.GONE);
            }

            @Override
            public void onExitEnd() {
                super.onExitEnd();
                // The activity closes only after the exit animation ends, which is why back
                // presses and photo taps start that animation instead of calling finish.
                finish();
            }

            @Override
            public void onAlphaChanged(float alpha) {
                super.onAlphaChanged(alpha);
                // Maps alpha linearly onto the black background; for example alpha 0.5 gives (int)
                // 127.5 = 127.
                getWindow().getDecorView().setBackgroundColor(Color.argb((int)(255 * alpha), 0, 0, 0));
            }
        });
    }

    private void onPhotoClicked(View view) {
        dragRelativeLayout.startExitAnimation();
    }

    private void onPhotoScaleChanged(float scaleFactor, float focusX, float focusY) {
        // Dragging is allowed only near the unzoomed scale. A scale of 1.05 gives (int) 10.5 = 10
        // and keeps drag on; 1.15 gives 11 and turns it off.
        boolean enable = ((int)(photoView.getScale() * 10)) <= 10;
        dragRelativeLayout.setDragEnable(enable);
    }

    @Override
    protected boolean usesRealm() {
        return true;
    }

    protected boolean isTitleBarVisible() {
        return false;
    }

    protected boolean isFullscreenMode() {
        return false;
    }

    protected boolean isAnimationEnabled() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "AvatarPreviewActivity";
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 removes the system close transition, matching start, which opens the
        // preview the same way.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending spinner message so it cannot fire after the activity is destroyed.
        handler.removeMessages(1);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        dragRelativeLayout.startExitAnimation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Code 1 is the one onMoreMenuItemSelected passes to MediaPickActivity. A RESULT_OK
            // reply is expected to carry an out_media extra with a display URI that has a file
            // path.
            case 1:
                MediaBean media = data.getParcelableExtra("out_media");
                saveAvatarFromPath(media.getDisplayUri().getPath());
                break;
        }
    }

    private void saveAvatarFromPath(String path) {
        // Order of steps: the spinner is shown on subscribe, and hideLoading hides it on terminate
        // or dispose. Profile URLs are stored before the new image is shown.
        addDisposable(FileStorage.uploadImage(this, path)
                .doOnSubscribe(this::onSaveSubscribed)
                .doOnTerminate(this::hideLoading)
                .doOnDispose(this::hideLoading)
                .doOnNext(this::saveAvatarInfo)
                .doOnNext(this::showSavedAvatar)
                .subscribe(AvatarPreviewActivity::onAvatarSaved, this::onSaveError)
        );
    }

    private void onSaveSubscribed(Disposable disposable) throws Exception {
        showLoadingDelayed(0);
    }

    /**
     * Deletes the previous HD and thumbnail files through FileStorage when the profile has them,
     * then stores the new values. The thumbnail and HD URLs come from the friend record, the alias
     * is stored as the local thumbnail value, and the note as the local HD path.
     */
    private void saveAvatarInfo(ServerFriend friend) throws Exception {
        ProfileManager pm = ProfileManager.getInstance(this);
        String hdAvatarUrl = pm.getHdAvatarUrl();
        String thumbnailUrl = pm.getThumbnailUrl();
        if (!TextUtils.isEmpty(hdAvatarUrl)) {
            FileStorage.removeFile(hdAvatarUrl, null);
        }
        if (!TextUtils.isEmpty(thumbnailUrl)) {
            FileStorage.removeFile(thumbnailUrl, null);
        }
        pm.setThumbnailUrl(friend.getThumbnailUrl());
        pm.setThumbnailLocal(friend.getAlias());
        pm.setHdAvatarUrl(friend.getAvatarUrl());
        pm.setHdAvatarUrlLocal(friend.getNote());
    }

    private void showSavedAvatar(ServerFriend friend) throws Exception {
        // Reloads the view from the uploaded avatar's URL, from the local file named by the note
        // and from the alias as thumbnail, at the wrapper's size. Only a failure changes the UI.
        ImageLoader2.loadFileOrUrlWithListener(AvatarPreviewActivity.this, avatarWrapper.width, avatarWrapper.height,
                ImageLoader2.normalizeUrl(friend.getAvatarUrl()), new File(friend.getNote()), friend.getAlias(), photoView, new RequestListener() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                        viewFailed.setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                });
    }

    private static void onAvatarSaved(ServerFriend friend) throws Exception {
    }

    /**
     * Only shows a toast; doOnTerminate has already hidden the spinner.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.profile_save_failed);
    }

    /**
     * A delay of 0 shows the spinner on the next message-loop pass. onCreate uses 1500 ms so that
     * fast loads never show it.
     */
    private void showLoadingDelayed(long delay) {
        handler.sendMessageDelayed(handler.obtainMessage(1, pbLoading), delay);
    }

    private void hideLoading() {
        // The pending message is removed before hiding; otherwise a delayed show could make the
        // bar visible after the work has finished.
        handler.removeMessages(1);
        pbLoading.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AvatarPreviewPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    void showStoragePermissionDialog() {
        Permissions.buildPermissionDialog(this, getString(R.string.Permission_storage),
                getString(R.string.Permission_share_image_video), null);
    }

    /**
     * Prefers the local file only when it exists and is non-empty, since File.length is 0 for a
     * missing file. Otherwise it falls back to the remote URL, which may itself be empty.
     */
    void saveAvatar() {
        String path = !TextUtils.isEmpty(avatarWrapper.localPath) && new File(avatarWrapper.localPath).length() > 0 ?
                avatarWrapper.localPath : avatarWrapper.url;
        FileUtil.save(this, path, true);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Consumes every click and ignores which item was hit.
        showMoreMenu();
        return true;
    }

    private void showMoreMenu() {
        String path;
        // Makes the same choice as saveAvatar and also requires the url to be reachable. If neither
        // source is usable, no sheet opens.
        if (!TextUtils.isEmpty(avatarWrapper.localPath) && new File(avatarWrapper.localPath).length() > 0) {
            path = avatarWrapper.localPath;
        } else {
            String url = ImageLoader2.normalizeUrl(avatarWrapper.url);
            if (TextUtils.isEmpty(url) || !ImageLoader2.getInstance(this).isUrlCached(url)) {
                path =  null;
            } else {
                path = avatarWrapper.url;
            }
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Item order is significant: index 0 is Save and index 1 is Edit photo, matching the cases
        // in onMoreMenuItemSelected.
        String[] items = canEditPhoto ? new String[] {
                getString(R.string.Save),
                getString(R.string.Edit_photo)} : new String[] {
                getString(R.string.Save)};
        DialogUtils.showSingleChoiceSheet(this, com.google.common.collect.Lists.newArrayList(items), this::onMoreMenuItemSelected);
    }

    private void onMoreMenuItemSelected(int which) {
        switch (which) {
            case 0:
                // Save goes through the permission dispatcher rather than calling saveAvatar
                // directly.
                AvatarPreviewPermissions.requestPermission(this);
                break;
            case 1: {
                // Asks for a square crop whose side is the dialog width; a width of 900 gives 900
                // × 900. Request code 1 routes the result back to onActivityResult.
                int cropSize = ViewUtils.getDialogWidth(this);
                MediaPickActivity.launchWithCamera(this, 1, true, new ImageCropActivity.CropParams().setWidth(cropSize).setHeight(cropSize));
                break;
            }
        }
    }

    /**
     * Opens the preview with no system transition. The avatarView's screen position and size
     * travel as a JSON string; if building it fails, that extra is left off and the preview opens
     * without the enter animation.
     */
    public static void start(Activity activity, View avatarView, AvatarWrapper avatar, boolean canEditPhoto) {
        Intent intent = new Intent(activity, AvatarPreviewActivity.class);
        intent.putExtra("avatarWrapper", avatar);
        intent.putExtra("canEditPhoto", canEditPhoto);
        try {
            int[] locations = new int[2];
            avatarView.getLocationOnScreen(locations);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("left", locations[0]);
            jsonObject.put("top", locations[1]);
            jsonObject.put("width", avatarView.getWidth());
            jsonObject.put("height", avatarView.getHeight());
            intent.putExtra("avatarViewInfo", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Reaches the activity through WeakHandler. Any message whose obj is a View makes that view
     * visible; the what code is not checked here.
     */
    private static final class AvatarHandler extends WeakHandler<AvatarPreviewActivity> {

        AvatarHandler(AvatarPreviewActivity activity) {
            super(activity);
        }

        @Override
        public void onHandleMessage(Message msg, AvatarPreviewActivity activity) {
            if (msg.obj instanceof View) {
                ((View) msg.obj).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Parcelable description of the avatar to preview: a remote URL, an optional thumbnail URL, an
     * optional local file path, the size in pixels passed to ImageLoader2, and an expiry in epoch
     * seconds where 0 means none.
     */
    public static class AvatarWrapper implements Parcelable {

        String thumbnailUrl;
        String localPath;
        int width;
        int height;
        String url;
        long expireTime;

        /**
         * A remote avatar with no local file and no expiry, sized like the toolbar avatar.
         */
        public AvatarWrapper(String thumbnailUrl, String url) {
            this(thumbnailUrl, null, com.zenrimex.cyvabex.App.toolbarHeightPx, com.zenrimex.cyvabex.App.toolbarHeightPx, url, 0L);
        }

        public AvatarWrapper(String thumbnailUrl, String localPath, int width, int height, String url, long expireTime) {
            this.thumbnailUrl = thumbnailUrl;
            this.localPath = localPath;
            this.width = width;
            this.height = height;
            this.url = url;
            this.expireTime = expireTime;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields are written in a fixed order that the Parcel constructor must read back
            // identically; adding a field means changing both places.
            dest.writeString(this.thumbnailUrl);
            dest.writeString(this.localPath);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeString(this.url);
            dest.writeLong(this.expireTime);
        }

        /**
         * Reads in exactly the order writeToParcel writes.
         */
        protected AvatarWrapper(Parcel in) {
            this.thumbnailUrl = in.readString();
            this.localPath = in.readString();
            this.width = in.readInt();
            this.height = in.readInt();
            this.url = in.readString();
            this.expireTime = in.readLong();
        }

        public static final Parcelable.Creator<AvatarWrapper> CREATOR = new Parcelable.Creator<AvatarWrapper>() {
            @Override
            public AvatarWrapper createFromParcel(Parcel source) {
                return new AvatarWrapper(source);
            }

            @Override
            public AvatarWrapper[] newArray(int size) {
                return new AvatarWrapper[size];
            }
        };
    }

}
