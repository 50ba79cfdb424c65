/*
 * Shows a short menu for picking a chat background and stores whatever is picked. onCreate fills a
 * RecyclerView with spacer rows and three action rows: wallpaper, images and camera. onItemClick
 * either opens the wallpaper chooser directly or goes through BackgroundPermissions, which calls
 * back openGallery or openCamera. Each picker returns through onActivityResult, where the request
 * code decides which extra to read. That value becomes a URI string, is saved for uid through
 * MessageChatHelper, and the activity finishes with RESULT_OK. uid comes from the launch intent
 * and is also kept in saved state, so the same chat is updated after recreation.
 */
package com.zenrimex.cyvabex.ui.background;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.db.MessageChat;
import com.zenrimex.cyvabex.db.MessageChatHelper;
import com.zenrimex.cyvabex.fix.FixLinearLayoutManager;
import com.zenrimex.cyvabex.ui.camera.CameraActivity;
import com.zenrimex.cyvabex.ui.wallpaper.ChooseWallpaperActivity;
import com.cyvabex.R;

import io.realm.OrderedRealmCollection;

import java.io.File;

public class BackgroundCategoryActivity extends BaseActivity implements BaseQuickAdapter.OnItemClickListener {
    /**
     * The same key names the launch intent extra written by start and the saved-state entry
     * written in onSaveInstanceState.
     */
    private static final String EXTRA_UID = "extra_uid";

    /**
     * Identifies the chat whose background is read in onItemClick and written in onActivityResult;
     * it stays null if the intent carried no extra.
     */
    private String uid;

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_background_category;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Set_background);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the intent so a recreated activity (rotation is allowed, see
        // isPortraitLocked) keeps the uid it started with.
        if (savedInstanceState != null) {
            uid = savedInstanceState.getString(EXTRA_UID);
        } else {
            uid = getIntent().getStringExtra(EXTRA_UID);
        }

        // Row order is space, wallpaper, space, images, camera, so adapter positions 0 to 4 map to
        // these items. The action numbers 1, 2 and 3 are the values onItemClick switches on.
        BackgroundCategoryAdapter categoryAdapter = new BackgroundCategoryAdapter(
                com.google.common.collect.Lists.newArrayList(new BackgroundCategoryItem[]{
                        BackgroundCategoryItem.createSpace(),
                        BackgroundCategoryItem.create(1, R.string.choose_wallpaper),
                        BackgroundCategoryItem.createSpace(),
                        BackgroundCategoryItem.create(2, R.string.Images),
                        BackgroundCategoryItem.create(3, R.string.Camera)}));
        categoryAdapter.setOnItemClickListener(this);

        recyclerView.setLayoutManager(new FixLinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(categoryAdapter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_UID, uid);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        BackgroundPermissions.handlePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK or 101 returns here, leaving the stored background
        // unchanged and the activity open.
        if (resultCode != RESULT_OK && resultCode != 101) {
            return;
        }

        String urlString = null;
        // Request code 1 is handled as the wallpaper chooser's result; an empty resource name is
        // folded to null so it is treated like no choice.
        if (requestCode == 1) {
            // my wallpapers
            urlString = data.getStringExtra("extra_checked_resource_name");
            if (TextUtils.isEmpty(urlString)) {
                urlString = null;
            }
        } else if (requestCode == 2) {
            // gallery
            MediaBean mediaBean = (MediaBean) data.getParcelableExtra("out_media");
            if (mediaBean != null) {
                // For a gallery pick, the media item's display URI is stored as a string.
                urlString = mediaBean.getDisplayUri().toString();
            }
        } else if (requestCode == 3) {
            // camera
            String takenPath = data.getStringExtra("taken_path");
            if (!TextUtils.isEmpty(takenPath)) {
                Uri uri = Uri.fromFile(new File(takenPath));
                urlString = uri.toString();
            }
        }

        // Null from any branch, including an unknown request code, becomes an empty string, so the
        // helper never receives null.
        if (urlString == null) {
            urlString = "";
        }

        // store the chosen background for this uid
        MessageChatHelper.addOrUpdateBackground(this, uid, urlString);
        // Reports success to whoever started this through start(), so the caller can reload the
        // background.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // getItem can return null for a position outside the list. Spacer rows have item type 1
        // and are ignored, so only the three action rows react.
        BackgroundCategoryItem item = (BackgroundCategoryItem) adapter.getItem(position);
        if (item == null || item.getItemType() != 2) {
            return;
        }

        switch (item.getAction()) {
            case 1: {
                String selectedUri;
                // Takes the first stored chat for uid, or null when there is none, so the
                // wallpaper chooser can preselect the current background.
                MessageChat messageChat = (MessageChat) ((OrderedRealmCollection) MessageChatHelper.findAllByUid(realm, uid)).first((Object) null);
                if (messageChat != null) {
                    selectedUri = messageChat.getBackground();
                } else {
                    selectedUri = null;
                }
                // Passes request code 1, which is the case onActivityResult reads as a wallpaper
                // result.
                ChooseWallpaperActivity.start(this, selectedUri, 1);
                break;
            }
            case 2: {
                BackgroundPermissions.checkGalleryPermission(this);
                break;
            }
            case 3: {
                BackgroundPermissions.checkCameraPermission(this);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Package-private so BackgroundPermissions can call it once gallery permission is held or
     * newly granted.
     */
    void openGallery() {
        MediaPickActivity.launchWithOptions(this, 2, 1, false, false, true, false, null, 1, true);
    }

    /**
     * Reached the same way as openGallery, after camera permission is held or granted.
     */
    void openCamera() {
        CameraActivity.start(this, 1, true, false, 3);
    }

    /**
     * Opens this screen for result, handing it the chat uid under EXTRA_UID; requestCode belongs
     * to the caller.
     */
    public static void start(Activity activity, String uid, int requestCode) {
        activity.startActivityForResult(new Intent()
                .setClass(activity, BackgroundCategoryActivity.class)
                .putExtra(EXTRA_UID, uid), requestCode);
    }

    @Override
    protected boolean isPortraitLocked() {
        return false;
    }

    /**
     * onItemClick queries the inherited realm field, so this activity opts into Realm.
     */
    @Override
    protected boolean usesRealm() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "BackgroundCategoryActivity";
    }
}
