/*
 * Lets a new user set a nickname, pick a birthday and upload an avatar, then writes them to
 * ProfileManager and leaves the screen. setupViews loads any stored profile into the views and
 * into the four avatar fields. A picked photo is uploaded by uploadAvatar, and its success handler
 * replaces those fields. onContinue applies the age rule and calls saveProfile. When no avatar is
 * set, saveProfile opens a confirm screen, and its answer returns through onActivityResult under
 * REQUEST_NEXT. Both photo-picker launches use request code 100, so their results share one
 * branch.
 */
package com.zenrimex.cyvabex.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;
import butterknife.OnTextChanged;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.avatar.ImageCropActivity;
import com.zenrimex.cyvabex.avatar.MediaBean;
import com.zenrimex.cyvabex.avatar.MediaPickActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.call.dialog.BasicConfirmDialogFragment;
import com.zenrimex.cyvabex.contact2.ServerFriend;
import com.zenrimex.cyvabex.manager.FileStorage;
import com.zenrimex.cyvabex.model.RateHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.TimeUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.AvatarView;
import com.zenrimex.cyvabex.view.ThemedDatePickerDialog;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.disposables.Disposable;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * First-run profile screen. It collects a required nickname, an optional birthday and an optional
 * avatar. It then moves on to FindFriendsActivity when the app is both in CyvaBex mode and paid
 * mode, and to MainActivity otherwise.
 */
public class AddProfileActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

    @BindView(R.id.account_avatar)
    AvatarView mAvatarView;
    @BindView(R.id.btn_continue)
    TextView mBtnContinue;
    @BindView(R.id.edit_name)
    EditText mEtName;
    @BindView(R.id.edit_birthday)
    EditText mEtBirthday;

    /**
     * The same instance formats the picked date in onDateSet and parses the field text in
     * onContinue, so the text it writes can be read back by the same pattern and locale.
     */
    private DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault());

    /**
     * These four avatar fields are loaded from ProfileManager in setupViews and replaced after an
     * upload. saveProfile treats all four being empty as "no avatar yet".
     */
    private String avatarPath;
    private String avatarThumbnailPath;
    private String avatarUrl;
    private String avatarThumbnailUrl;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_add_profile;
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupViews touches the bound views, so it must stay after super.onCreate.
        setupViews();
        EventTracker.trackEventPairs(this, "addProfileCreate");
    }

    @Override
    public String getLogTag() {
        return "AddProfileActivity";
    }

    @Override
    protected void onDestroy() {
        // Dismiss a confirm dialog that may still be showing.
        BasicConfirmDialogFragment.dismissFragment(getSupportFragmentManager(), BasicConfirmDialogFragment.class.getName(), false);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the photo picker launched by onAddPhoto or by the confirm screen below; only
        // RESULT_OK carries a cropped image, whose file path is uploaded.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                MediaBean mediaData = data.getParcelableExtra("out_media");
                uploadAvatar(mediaData.getDisplayUri().getPath());
            }
        } else if (requestCode == REQUEST_NEXT) {
            if (resultCode == RESULT_OK) {
                EventTracker.trackEventPairs(this, "addProfileConfirmAvatar", "avatar", "1");
                int dialogWidth = ViewUtils.getDialogWidth(this);
                // Width and height are both the dialog width, so the crop is square; the path is
                // the same as in onAddPhoto.
                MediaPickActivity.launchWithCamera(this, 100, true,
                        new ImageCropActivity.CropParams().setWidth(dialogWidth).setHeight(dialogWidth));
            } else if (resultCode == 100) {
                EventTracker.trackEventPairs(this, "addProfileConfirmAvatar", "avatar", "0");
                if (App.isCyvaBexMode() && App.isPaidMode()) {
                    openFindFriends();
                } else {
                    openMain();
                }
            }
        }
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // Calendar.getInstance keeps the current time of day, which the date-only format drops.
        // month arrives 0-based, as Calendar.set expects.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, dayOfMonth);
        String format = dateFormat.format(calendar.getTime());
        mEtBirthday.setText(format);
    }

    @OnTextChanged(R.id.edit_name)
    void onNameChanged(CharSequence s) {
        // The continue button stays enabled only while the name field holds at least one
        // character.
        mBtnContinue.setEnabled(!TextUtils.isEmpty(s));
    }

    @OnClick(R.id.edit_birthday)
    void showDatePickerDialog() {
        KeyboardUtils.hideKeyboard(this);
        long birthday = ProfileManager.getInstance(this).getBirthday();
        // -1 is the stored value for no birthday; the picker then opens on
        // ProfileManager.DEFAULT_BIRTHDAY.
        if (birthday == -1) {
            birthday = ProfileManager.DEFAULT_BIRTHDAY;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(birthday);
        ThemedDatePickerDialog dialog = new ThemedDatePickerDialog(this, this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The upper bound is the largest of the constant, the current time and the picker's
        // minimum date, so the maximum can never fall below the minimum.
        long maxDate = Math.max(1546272000000L, Math.max(System.currentTimeMillis(), dialog.getDatePicker().getMinDate()));
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }

    @OnFocusChange(R.id.edit_birthday)
    void birthdayInputFocusChanged(boolean hasFocus) {
        // The birthday field has no input type, so gaining focus opens the picker instead of a
        // keyboard.
        if (hasFocus) {
            showDatePickerDialog();
        }
    }

    @OnClick(R.id.ll_add_photo)
    void onAddPhoto() {
        // The crop box is square and as wide as a dialog; the result arrives in onActivityResult
        // under code 100.
        int dialogWidth = ViewUtils.getDialogWidth(this);
        MediaPickActivity.launchWithCamera(this, 100, true,
                new ImageCropActivity.CropParams().setWidth(dialogWidth).setHeight(dialogWidth));
    }

    /**
     * A missing or unparsable birthday counts as none and skips the age check. In kids mode an age
     * of sizeLimit or more shows the age dialog instead of saving. In CyvaBex mode an age below
     * sizeLimit does the same.
     */
    @OnClick(R.id.btn_continue)
    void onContinue() {
        String name = mEtName.getText().toString();
        String birthday = mEtBirthday.getText().toString();
        // An empty name stops here even though the disabled button normally blocks this path.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        Date date = null;
        if (!TextUtils.isEmpty(birthday)) {
            try {
                date = dateFormat.parse(birthday);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (date != null) {
            // For example, with yearsSince equal to sizeLimit, kids mode shows the dialog; with
            // yearsSince one below sizeLimit, CyvaBex mode shows it instead.
            int yearsSince = TimeUtils.yearsSince(date);
            if ((App.isKidsMode() && yearsSince >= TimeUtils.sizeLimit)
                    || (App.isCyvaBexMode() && yearsSince < TimeUtils.sizeLimit)) {
                showAgeUnavailableDialog(name, date);
                return;
            }
        }
        saveProfile(name, date);
    }

    /**
     * The nickname is always saved, but the birthday only when a date is given.
     */
    private void saveProfile(String name, Date date) {
        String birthdayFlag = date != null ? "1" : "0";
        String avatarFlag = "0";
        ProfileManager.getInstance(this).setNickName(name);
        if (date != null) {
            ProfileManager.getInstance(this).setBirthday(date.getTime());
        }
        // The field-to-setter pairing below matches the mapping in setupViews and onAvatarUploaded,
        // so keep all three in step.
        if (TextUtils.isEmpty(avatarPath) && TextUtils.isEmpty(avatarThumbnailPath)
                && TextUtils.isEmpty(avatarUrl) && TextUtils.isEmpty(avatarThumbnailUrl)) {
            // With no avatar, the screen stays open and navigation waits for the confirm screen's
            // result in onActivityResult. The event below still records avatar "0".
            BasicConfirmActivity.startForResultWithSummary(this, getString(R.string.Your_photo_can_help_friends_recognize_you),
                    null, getString(R.string.Add_photo),
                    getString(R.string.Later), 0, REQUEST_NEXT);
        } else {
            avatarFlag = "1";
            // Only non-empty avatar values are written, so an empty one never clears a value
            // already in ProfileManager.
            if (!TextUtils.isEmpty(avatarUrl)) {
                ProfileManager.getInstance(this).setHdAvatarUrl(avatarUrl);
            }
            if (!TextUtils.isEmpty(avatarThumbnailUrl)) {
                ProfileManager.getInstance(this).setHdAvatarUrlLocal(avatarThumbnailUrl);
            }
            if (!TextUtils.isEmpty(avatarPath)) {
                ProfileManager.getInstance(this).setThumbnailUrl(avatarPath);
            }
            if (!TextUtils.isEmpty(avatarThumbnailPath)) {
                ProfileManager.getInstance(this).setThumbnailLocal(avatarThumbnailPath);
            }
            if (App.isCyvaBexMode() && App.isPaidMode()) {
                openFindFriends();
            } else {
                openMain();
            }
        }
        // Both branches log this event. The flags record whether a birthday was given and whether
        // an avatar was already set.
        EventTracker.trackEventPairs(this, "addProfileContinue", "birthday", birthdayFlag, "avatar", avatarFlag);
    }

    /**
     * 101 keeps this request apart from the picker's code 100 in onActivityResult.
     */
    private static final int REQUEST_NEXT = 101;

    /**
     * The texts and the store target depend on kids mode: each names the current variant and the
     * other one.
     */
    private void showAgeUnavailableDialog(String name, Date date) {
        BasicConfirmDialogFragment.show(this, BasicConfirmDialogFragment.createArguments(
                getString(R.string.age_unavailable_format_description, App.isKidsMode() ? "CyvaBex Kids" : "CyvaBex",
                        App.isKidsMode() ? "CyvaBex" : "CyvaBex Kids"), "", getString(R.string.use_market, App.isKidsMode() ? "CyvaBex" : "CyvaBex Kids"),
                "", true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                // Opens the store listing of the variant other than the running one.
                RateHelper.openStoreFor(AddProfileActivity.this, App.isKidsMode() ? "com.zenrimex.cyvabex" : "com.cyvabex.kids.android");
            }

            @Override
            public void onCancelled() {
                // Only kids mode saves the profile anyway on cancel; in CyvaBex mode a cancel
                // leaves the user on this screen with nothing saved.
                if (App.isKidsMode()) {
                    saveProfile(name, date);
                }
            }

            @Override
            public void onDismissed() {

            }
        });
    }

    private void setupViews() {
        ViewTintUtils.applyBackground(mBtnContinue, ThemeDrawables.getThemeColor(this));

        // Starts disabled; onNameChanged enables it once the name field has text.
        mBtnContinue.setEnabled(false);
        mEtBirthday.setInputType(InputType.TYPE_NULL);
        ProfileManager profileManager = ProfileManager.getInstance(this);
        String nickName = profileManager.getNickName();
        if (!TextUtils.isEmpty(nickName)) {
            mEtName.setText(nickName);
            mEtName.setSelection(nickName.length());
        }
        // The avatar view is made visible only when a thumbnail URL is stored.
        if (!TextUtils.isEmpty(profileManager.getThumbnailUrl())) {
            mAvatarView.setAvatar(profileManager.getUid(), profileManager.getThumbnailUrl(),
                    profileManager.getHdAvatarUrl(), "");
            mAvatarView.setVisibility(View.VISIBLE);
        }
        avatarPath = profileManager.getThumbnailUrl();
        avatarThumbnailPath = profileManager.getThumbnailLocal();
        avatarUrl = profileManager.getHdAvatarUrl();
        avatarThumbnailUrl = profileManager.getHdAvatarUrlLocal();
        ViewGroup parent = findViewById(R.id.layout_parent);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        // The listener runs once because it removes itself first. If the parent is taller than the
        // visible frame, it scrolls by the difference. For example, a parent 1800 px tall with a
        // 1500 px visible frame scrolls to y = 300.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeLayoutListener(scrollView, this);
                Rect r = new Rect();
                // r receives the window's visible display frame.
                scrollView.getWindowVisibleDisplayFrame(r);
                int parentHeight = parent.getHeight();
                int visibleHeight = r.bottom - r.top;
                if (parentHeight > visibleHeight) {
                    scrollView.smoothScrollTo(0, parentHeight - visibleHeight);
                }
            }
        });
        updateAvatarView();
    }

    private void updateAvatarView() {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        // The avatar label falls back to the phone number when the display name is empty.
        String displayName = profileManager.getDisplayName();
        String phoneNumber = profileManager.getPhoneNumber();
        String thumbnailUrl = profileManager.getThumbnailUrl();
        String thumbnailLocal = profileManager.getThumbnailLocal();
        mAvatarView.setAvatarWithSize(profileManager.getUid(), thumbnailUrl, thumbnailLocal,
                profileManager.getHdAvatarUrl(), profileManager.getHdAvatarUrlLocal(),
                TextUtils.isEmpty(displayName) ? phoneNumber : displayName,
                ContextCompat.getColor(this, R.color.avatar_background_color), R.drawable.ic_avatar_placeholder_large);
        // Shows "Add photo" only when neither a thumbnail URL nor a local thumbnail is stored, and
        // "Edit photo" otherwise.
        mAvatarView.setBottomText(TextUtils.isEmpty(thumbnailUrl) && TextUtils.isEmpty(thumbnailLocal)
                ? R.string.Add_photo : R.string.Edit_photo);
    }

    private void uploadAvatar(final String path) {
        // Progress appears on subscribe and is hidden on terminate or dispose, so it also closes
        // when the stream is disposed early. Success runs onAvatarUploaded; failure shows a retry
        // dialog.
        bindLifecycle(FileStorage.uploadImage(this, path)
                .doOnSubscribe(this::showLoading)
                .doOnTerminate(this::dismissProgress)
                .doOnDispose(this::dismissProgress)
                .doOnNext(this::onAvatarUploaded)
                .doOnError(t -> showUploadError(path, t))
                .subscribe(AddProfileActivity::ignoreUploadResult, AddProfileActivity::ignoreUploadError));
    }

    /**
     * The Disposable is unused; the parameter only lets this fit doOnSubscribe.
     */
    private void showLoading(Disposable disposable) throws Exception {
        showProgress(getString(R.string.Loading));
    }

    /**
     * This overwrites the profile values loaded in setupViews. They reach ProfileManager only when
     * saveProfile runs.
     */
    private void onAvatarUploaded(ServerFriend serverFriend) throws Exception {
        avatarPath = serverFriend.getThumbnailUrl();
        avatarThumbnailPath = serverFriend.getAlias();
        avatarUrl = serverFriend.getAvatarUrl();
        avatarThumbnailUrl = serverFriend.getNote();
        mAvatarView.setAvatarWithDetails(ProfileManager.getInstance(this).getUid(), avatarPath, avatarThumbnailPath, avatarUrl, avatarThumbnailUrl,
                mEtName.getText().toString());
        mAvatarView.setBottomText(R.string.Edit_photo);
    }

    /**
     * Empty on purpose; onAvatarUploaded already handled the result in doOnNext.
     */
    private static void ignoreUploadResult(ServerFriend friend) throws Exception {

    }

    private static void ignoreUploadError(Throwable throwable) throws Exception {

    }

    /**
     * "Try again" runs uploadAvatar again with the same path; "later" just closes the dialog and
     * leaves the avatar fields unchanged.
     */
    private void showUploadError(final String path, Throwable error) throws Exception {
        BasicConfirmDialogFragment.show(this, BasicConfirmDialogFragment.createArguments(
                getString(R.string.photo_upload_failed),
                getString(R.string.Please_check_the_network_and_try_again),
                getString(R.string.Try_again),
                getString(R.string.phone_upload_later),
                true, true), new BasicConfirmDialogFragment.Callback() {
            @Override
            public void onConfirm() {
                uploadAvatar(path);
            }

            @Override
            public void onCancelled() {
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    private void openFindFriends() {
        Intent intent = new Intent(this, FindFriendsActivity.class);
        // CLEAR_TOP together with finish() removes this screen, so Back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    private void openMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // MainActivity opens on its friends tab; the extras tag the sign-up flow and this screen
        // as the source.
        intent.putExtra("tab_index", MainActivity.TAB_FRIENDS);
        intent.putExtra("from_activity_name", "SignUpActivity");
        intent.putExtra("from_tag", AddProfileActivity.class.getSimpleName());
        startActivity(intent);
        finish();
    }
}
