/*
 * Prompts the user to fill in a missing nickname and/or avatar. onCreate picks a mode from the
 * profile, and the mode decides which editors are visible and what OK saves. Picking a photo goes
 * through MediaPickActivity with request code 1 and sets newAvatarPath. OK stores the name
 * directly; in avatar modes it then uploads the image, writes the returned urls into
 * ProfileManager and closes on success. The text watcher and onActivityResult keep OK enabled only
 * while the required input is present.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.disposables.Disposable;

/**
 * 显示编辑头像。
 */
public class RemindAvatarEditActivity extends BaseActivity {


  @BindView(R.id.tv_title)
  TextView tvTitle;
  @BindView(R.id.edit_avatar)
  AvatarView editAvatar;
  @BindView(R.id.edit_text)
  EditText editText;
  @BindView(R.id.tv_ok)
  TextView tvOk;
  @BindView(R.id.tv_cancel)
  TextView tvCancel;

  private int mode = 1;// 1(name，avatar)，2(avatar)，3(name)
  /**
   * Null until a photo pick returns; mode 1 needs both this and a typed name.
   */
  private String newAvatarPath;

  @Override
  protected int getLayoutResId() {
    return R.layout.activity_basic_edit_confirm;
  }

  @Override
  protected String getTitleText() {
    return "";
  }

  @Override
  protected boolean usesRealm() {
    return false;
  }

  @Override
  public String getLogTag() {
    return "RemindAvatarEditActivity";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ProfileManager profile = ProfileManager.getInstance(this);
    boolean nickName = !TextUtils.isEmpty(profile.getNickName());
    boolean avatar = !TextUtils.isEmpty(profile.getThumbnailUrl())
        || !TextUtils.isEmpty(profile.getThumbnailLocal());
    String title = getString(R.string.dialog_name_avatar_empty);
    // An existing nickname selects the avatar-only mode, even if an avatar is also present.
    if(nickName) {
      mode = 2;
      title = getString(R.string.dialog_avatar_empty);
    }else if(avatar) {
      mode = 3;
      title = getString(R.string.dialog_name_empty);
    }
    // OK starts disabled and is enabled only by the watcher or by a returned photo.
    tvOk.setEnabled(false);
    // Must run before the visibility checks below, which decide whether the text and avatar
    // editors are initialised.
    updateEditVisibility();
    tvTitle.setText(title);
    int color = ThemeDrawables.getThemeColor(this);
    if (editText.getVisibility() == View.VISIBLE) {
      editText.addTextChangedListener(nameWatcher);
      editText.setHint(R.string.Name);
      editText.setText("");
      editText.requestFocus();
      editText.setSelection(editText.getText().length());
      KeyboardUtils.showKeyboardDelayed(editText);
    }
    ViewTintUtils.applyBackground(tvOk, color);
    if (editAvatar.getVisibility() == View.VISIBLE) {
      refreshAvatarView();
    }
  }

  @Override
  protected boolean isDismissLayoutEnabled() {
    return true;
  }

  @Override
  protected void onDestroy() {
    editText.removeTextChangedListener(nameWatcher);
    // Logged on every destroy, including after OK has already logged "ok".
    EventTracker.trackEventPairs(this, "setName", new String[] {"from", "noName", "result", "cancel"});
    super.onDestroy();
  }

  @Override
  protected boolean isPortraitLocked() {
    return false;
  }

  @Override
  protected boolean isThemeEnabled() {
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled pick leaves the previous avatar and OK state unchanged.
    if (resultCode != RESULT_OK) {
      return;
    }
    switch (requestCode){
      case 1:{
        // Request code 1 matches the launchWithCamera call in onViewClicked.
        MediaBean mediaBean = data.getParcelableExtra("out_media");
        // The picked file's path is used for both thumbnail arguments, so the preview shows it
        // before any upload.
        newAvatarPath = mediaBean.getDisplayUri().getPath();
        editAvatar.setAvatarWithSize(
                ProfileManager.getInstance(this).getUid(),
                newAvatarPath,
                newAvatarPath,
                ProfileManager.getInstance(this).getHdAvatarUrl(),
                ProfileManager.getInstance(this).getHdAvatarUrlLocal(),
                ProfileManager.getInstance(this).getNickName(),
                ContextCompat.getColor(this, R.color.avatar_background_color),
                R.drawable.ic_avatar_placeholder_large);
        editAvatar.setBottomText(R.string.Edit_photo);
        // Mode 1 needs both inputs. For example, a photo picked with the name field still empty
        // keeps OK disabled.
        if(mode == 1) {
          tvOk.setEnabled(!TextUtils.isEmpty(editText.getText().toString()) && !TextUtils.isEmpty(newAvatarPath));
        }else {
          tvOk.setEnabled(!TextUtils.isEmpty(newAvatarPath));
        }

        break;
      }
      default:break;
    }
  }

  @OnClick({R.id.edit_avatar, R.id.tv_ok, R.id.tv_cancel, R.id.layout_dismiss})
  public void onViewClicked(View view) {
    int id = view.getId();
    if (id == R.id.edit_avatar) {
      int size = ViewUtils.getDialogWidth(this);
      // Asks for a square crop whose side equals the dialog width.
      MediaPickActivity.launchWithCamera(this, 1, true, new ImageCropActivity.CropParams()
              .setWidth(size)
              .setHeight(size));
    } else if (id == R.id.tv_ok) {
      EventTracker.trackEventPairs(this, "setName", new String[] {"from", "noName", "result", "ok"});
      // The name is saved locally before the upload starts, so it is kept even if the upload then
      // fails.
      if (isNameEditable() && !TextUtils.isEmpty(editText.getText().toString())) {
        ProfileManager.getInstance(this).setNickName(editText.getText().toString());
      }
      // In the avatar modes the activity closes only on upload success; in name-only mode it
      // closes at once.
      if(isAvatarEditable()) {
        saveProfile(newAvatarPath);
      }else {
        finish();
      }
    } else if (id == R.id.tv_cancel || id == R.id.layout_dismiss) {
      onBackPressed();
    }
  }

  private void saveProfile(String thumbnail) {
    // Progress is shown on subscribe and dismissed on terminate or dispose. Each emitted friend
    // first updates the profile and then closes the activity. An error shows a toast and leaves
    // the dialog open.
    addDisposable(FileStorage.uploadImage(this, thumbnail)
        .doOnSubscribe(this::showLoading)
        .doOnTerminate(this::dismissProgress)
        .doOnDispose(this::dismissProgress)
        .doOnNext(this::saveProfileInfo)
        .doOnNext(this::onSaveSuccess)
        .subscribe(RemindAvatarEditActivity::ignoreResult, this::onSaveError));

  }

  private void showLoading(Disposable disposable) throws Exception {
    showProgress(getString(R.string.Loading));
  }

  /**
   * The old remote files are removed before the new urls are recorded. The local paths are taken
   * from the returned friend's alias and note fields.
   */
  private void saveProfileInfo(ServerFriend friend) throws Exception {
    ProfileManager pm = ProfileManager.getInstance(this);
    String sHdAvatarPath = pm.getHdAvatarUrl();
    String sThumbAvatarPath = pm.getThumbnailUrl();
    if (!TextUtils.isEmpty(sHdAvatarPath)) {
      FileStorage.removeFile(sHdAvatarPath, null);
    }
    if (!TextUtils.isEmpty(sThumbAvatarPath)) {
      FileStorage.removeFile(sThumbAvatarPath, null);
    }
    pm.setThumbnailUrl(friend.getThumbnailUrl());
    pm.setThumbnailLocal(friend.getAlias());
    pm.setHdAvatarUrl(friend.getAvatarUrl());
    pm.setHdAvatarUrlLocal(friend.getNote());
  }

  private void onSaveSuccess(ServerFriend friend) throws Exception {
    finish();
  }

  private void onSaveError(Throwable throwable) throws Exception {
    ToastUtils.showToast(this, R.string.profile_save_failed);
  }

  /**
   * Intentionally empty: the doOnNext steps already handle each result.
   */
  private static void ignoreResult(ServerFriend friend) throws Exception {
  }

  private void updateEditVisibility() {
    editAvatar.setVisibility(isAvatarEditable() ? View.VISIBLE : View.GONE);
    editText.setVisibility(isNameEditable() ? View.VISIBLE : View.GONE);
  }

  private boolean isAvatarEditable() {
    return mode == 1 || mode == 2;
  }

  private boolean isNameEditable() {
    return mode == 1 || mode == 3;
  }

  /**
   * In mode 1 OK also needs a picked avatar; in the other modes only the text matters.
   */
  private TextWatcher nameWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      if(mode == 1) {
        tvOk.setEnabled(!(TextUtils.isEmpty(s) || TextUtils.isEmpty(newAvatarPath)));
      }else {
        tvOk.setEnabled(!TextUtils.isEmpty(s));
      }
    }

    @Override
    public void afterTextChanged(Editable s) {}
  };

  /**
   * Does nothing when a nickname already exists.
   */
  public static void start(Context context) {
    if(!TextUtils.isEmpty(ProfileManager.getInstance(context).getNickName())) {
      return;
    }
    context.startActivity(new Intent(context, RemindAvatarEditActivity.class));
  }

  /**
   * Falls back to the phone number when the display name is empty. The caption reads Add_photo
   * only when there is neither a remote nor a local thumbnail.
   */
  private void refreshAvatarView() {
    ProfileManager pm = ProfileManager.getInstance(this);
    String sNickName = pm.getDisplayName();
    String sNumber = pm.getPhoneNumber();
    String sThumbAvatarPath = pm.getThumbnailUrl();
    String sThumbAvatarPathLocal = pm.getThumbnailLocal();
    editAvatar.setAvatarWithSize(pm.getUid(), sThumbAvatarPath, sThumbAvatarPathLocal, pm.getHdAvatarUrl(),
        pm.getHdAvatarUrlLocal(), TextUtils.isEmpty(sNickName) ? sNumber : sNickName,
        ContextCompat.getColor(this, R.color.avatar_background_color),
        R.drawable.ic_avatar_placeholder_large);
    editAvatar.setBottomText(
        TextUtils.isEmpty(sThumbAvatarPath) && TextUtils.isEmpty(sThumbAvatarPathLocal) ? R.string.Add_photo
            : R.string.Edit_photo);
  }
}
