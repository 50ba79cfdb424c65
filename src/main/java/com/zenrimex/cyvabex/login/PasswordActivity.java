/*
 * Runs a screen where the user either sets a first password or changes the current one, with the
 * mode chosen in onCreate by shouldSetPassword. The load button runs getValidatedNewPassword and
 * then changePassword, which sends the stored and new passwords through UeRequests and, on
 * success, writes the new one to ProfileManager and closes the screen. The forgot-password link
 * offers Google or Facebook sign-in; if the returned id matches the profile's, openSetPassword
 * starts UserNameEditActivity with request code 1, and onActivityResult passes the text entered
 * there to changePassword. While any request runs, disableInputs locks the form, and enableInputs
 * unlocks it on terminate or dispose.
 */
package com.zenrimex.cyvabex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnFocusChange;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.UserNameEditActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester;
import com.zenrimex.cyvabex.googlelogin.GoogleSignIn;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;
import com.cyvabex.ui.UiUtils;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.List;

public class PasswordActivity extends BaseActivity {

    /**
     * These views are assigned by the PasswordActivity_ViewBinding constructor, which also
     * attaches the focus and click listeners, so they are null until it has run.
     */
    @BindView(R.id.rl_old) ViewGroup mOldLayout;
    @BindView(R.id.et_password) EditText mETOldLayoutPassword;
    @BindView(R.id.btn_show_password) ImageButton mBtnOldLayoutShowPassword;
    @BindView(R.id.et_password_new) EditText mETNewLayoutPassword;
    @BindView(R.id.btn_show_password_new) ImageButton mBtnNewLayoutShowPassword;
    @BindView(R.id.btn_load) LoadingButton mBtnLoad;
    @BindView(R.id.tv_forgot_password) TextView mTvForgotPassword;

    /**
     * True when the account has no usable password yet. It hides the old-password row, skips the
     * old-password check, and selects the "set" or "change" strings for the title, success toast
     * and error dialog.
     */
    private boolean mIsSettingPassword;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_password;
    }

    @Override
    protected String getTitleText() {
        // Returns an empty title because onCreate sets the real one, once the mode is known.
        return "";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // old password if should be set or not
        mIsSettingPassword = shouldSetPassword(this);
        // set title
        UiUtils.setupTitle(this, getString(mIsSettingPassword ? R.string.Set_password : R.string.Change_password));
        // set hint
        mETOldLayoutPassword.setHint(getString(R.string.Enter_your_old_password));
        // Each toggle button shows only while its field has focus, and onEditFocusChange keeps
        // this in step afterwards.
        mBtnOldLayoutShowPassword.setVisibility(mETOldLayoutPassword.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        // A selected toggle means masked text, because onShowPassword passes !isSelected to
        // setPasswordVisible, so both fields start hidden.
        mBtnOldLayoutShowPassword.setSelected(true);
        mETNewLayoutPassword.setHint(getString(R.string.Set_new_password));
        mBtnNewLayoutShowPassword.setVisibility(mETNewLayoutPassword.hasFocus() ? View.VISIBLE : View.INVISIBLE);
        mBtnNewLayoutShowPassword.setSelected(true);
        // set visibility
        mOldLayout.setVisibility(mIsSettingPassword ? View.GONE : View.VISIBLE);
        // The link shows only in CyvaBex mode, outside paid mode, when changing rather than
        // setting, and when the profile holds a Google or Facebook id for onForgotPassword to
        // verify against.
        mTvForgotPassword.setVisibility(App.isCyvaBexMode() && !App.isPaidMode() && !mIsSettingPassword
                && (!TextUtils.isEmpty(ProfileManager.getInstance(this).getGoogle())
                || !TextUtils.isEmpty(ProfileManager.getInstance(this).getFacebook())) ? View.VISIBLE : View.GONE);
        setupBackgrounds();
        ProgressButtonManager.bind(this, mBtnLoad);
    }

    @Override
    public void finish() {
        // Hides the keyboard and posts finishDelayed 100 ms later on the old-password field, then
        // calls super.finish straight away.
        if (mETOldLayoutPassword != null) {
            KeyboardUtils.hideKeyboard(this);
            mETOldLayoutPassword.postDelayed(this::finishDelayed, 100);
        }
        super.finish();
    }

    /**
     * Calls Activity.finish through super and so bypasses this class's finish override, which
     * avoids running the keyboard and post steps again.
     */
    private void finishDelayed() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the load button shows progress, so the screen cannot close in the
        // middle of a request; enableInputs clears the progress when the request ends.
        if (ProgressButtonController.isInProgress(mBtnLoad)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 matches the request code passed in openSetPassword. The text typed there goes
        // straight to changePassword without getValidatedNewPassword, and a cancel result does
        // nothing.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String password = UserNameEditActivity.getNameExtra(data);
            changePassword(password);
        }
    }

    /**
     * With no ids given, the binding class wires this listener to both password fields.
     */
    @OnFocusChange
    void onEditFocusChange(View view, boolean focus) {
        if (view == mETOldLayoutPassword) {
            mBtnOldLayoutShowPassword.setVisibility(focus ? View.VISIBLE : View.INVISIBLE);
        } else if (view == mETNewLayoutPassword) {
            mBtnNewLayoutShowPassword.setVisibility(focus ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @OnClick({R.id.btn_show_password, R.id.btn_show_password_new})
    void onShowPassword(View view) {
        // Flips the selection first so the checks below read the new state: selected hides the
        // text, unselected shows it.
        view.setSelected(!view.isSelected());
        if (view == mBtnOldLayoutShowPassword) {
            ViewUtils.setPasswordVisible(mETOldLayoutPassword, !view.isSelected());
            // Puts the cursor back at the end of the text after the visibility change.
            Selection.setSelection(mETOldLayoutPassword.getEditableText(), mETOldLayoutPassword.getText().length());
        } else if (view == mBtnNewLayoutShowPassword) {
            ViewUtils.setPasswordVisible(mETNewLayoutPassword, !view.isSelected());
            Selection.setSelection(mETNewLayoutPassword.getEditableText(), mETNewLayoutPassword.getText().length());
        }
    }

    @OnClick(R.id.btn_load)
    void onSetPassword() {
        // "password_click" is logged on every tap, but "password" only after validation passes.
        AnalyticsHelper.onEvent(this, "password_click", null);
        if (mETOldLayoutPassword != null) {
            // Posts the keyboard hide to the view's queue so it runs after the current click
            // handling.
            hideKeyboardDelayed(mETOldLayoutPassword);
        }
        hideKeyboardDelayed(mETNewLayoutPassword);
        // A null result means a check failed and its toast has already been shown.
        String newPassword = getValidatedNewPassword();
        if (newPassword == null) {
            return;
        }
        AnalyticsHelper.onEvent(this, "password", null);
        changePassword(newPassword);
    }

    @OnClick(R.id.tv_forgot_password)
    void onForgotPassword() {
        // Google must be at index 0 and Facebook at index 1, because onSelected switches on these
        // positions.
        List<DialogUtils.PlatformItem> items = com.google.common.collect.Lists.newArrayList();
        items.add(new DialogUtils.PlatformItem(
                R.drawable.ic_google,
                getString(R.string.continue_with_format, getString(R.string.Google)),
                R.color.google_btn_background));
        items.add(new DialogUtils.PlatformItem(
                R.drawable.ic_facebook,
                getString(R.string.continue_with_format, getString(R.string.Facebook)),
                R.color.facebook_btn_background));
        DialogUtils.showPlatformSheet(this, R.string.log_in_with_verified_social_account, items,
                new DialogUtils.PlatformSelectListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSelected(int index) {
                        switch (index) {
                            case 0:
                                // Signs in, reads the Google id, compares it with the profile and
                                // opens the set-password screen on a match. doOnError turns any
                                // failure into a toast, and onErrorResumeNext then ends the stream
                                // quietly, so subscribe() needs no error handler.
                                bindLifecycle(new GoogleSignIn(PasswordActivity.this).signIn()
                                        .map(signInResult -> getGoogleToken(signInResult))
                                        .map(this::checkGooglePassword)
                                        .doOnNext(this::onGoogleVerified)
                                        .doOnError(this::onGoogleError)
                                        .onErrorResumeNext(Observable.empty())
                                        .doOnSubscribe(this::onGoogleRequested)
                                        .doOnTerminate(this::onGoogleTerminated)
                                        .doOnDispose(this::onGoogleDisposed)
                                        .subscribe());
                                break;
                            case 1:
                                // Same chain as the Google case, using the Facebook user id and
                                // the Facebook ids stored in the profile.
                                bindLifecycle(new FacebookLoginRequester(PasswordActivity.this).login()
                                        .map(loginResult -> getFacebookToken(loginResult))
                                        .map(this::checkFacebookPassword)
                                        .doOnNext(this::onFacebookVerified)
                                        .doOnError(this::onFacebookError)
                                        .onErrorResumeNext(Observable.empty())
                                        .doOnSubscribe(this::onFacebookRequested)
                                        .doOnTerminate(this::onFacebookTerminated)
                                        .doOnDispose(this::onFacebookDisposed)
                                        .subscribe());
                                break;
                        }
                    }

                    // An error carried inside the result is rethrown so that it leaves map and
                    // reaches onGoogleError.
                    private String getGoogleToken(GoogleSignIn.SignInResult signInResult) throws Exception {
                        if (signInResult.getError() != null) {
                            throw Exceptions.propagate(signInResult.getError());
                        }
                        // Returns the account's Google id, which checkGooglePassword then compares
                        // with the profile.
                        return signInResult.getAccount().getGoogleId();
                    }

                    private Boolean checkGooglePassword(String idToken) throws Exception {
                        // A mismatch throws CodedException(1), which onGoogleError reports as an
                        // unverified account.
                        if (!TextUtils.equals(idToken, ProfileManager.getInstance(PasswordActivity.this).getGoogle())) {
                            throw Exceptions.propagate(new CodedException(1));
                        }
                        return true;
                    }

                    private void onGoogleVerified(Boolean verified) throws Exception {
                        PasswordActivity.this.openSetPassword();
                    }

                    private void onGoogleError(Throwable throwable) throws Exception {
                        // Code 1 comes from checkGooglePassword and gives the "not verified"
                        // toast, -138 gives the "canceled" toast, and any other error falls
                        // through to the generic failure toast.
                        if (throwable instanceof CodedException) {
                            CodedException codedException = (CodedException) throwable;
                            if (codedException.getCode() == 1) {
                                ToastUtils.showToast(PasswordActivity.this, getString(R.string.this_account_not_verified_format, getString(R.string.Google)));
                                return;
                            } else if (codedException.getCode() == -138) {
                                ToastUtils.showToast(PasswordActivity.this, getString(R.string.Login_canceled_format, getString(R.string.Google)));
                                return;
                            }
                        }
                        ToastUtils.showToast(PasswordActivity.this, getString(R.string.Login_failed_format, getString(R.string.Google)));
                    }

                    // Runs when the chain is subscribed, which locks the form before the sign-in
                    // UI appears.
                    private void onGoogleRequested(Disposable disposable) throws Exception {
                        PasswordActivity.this.disableInputs();
                    }

                    // Inputs are enabled again on both terminate and dispose, so the form unlocks
                    // whether the chain completes, fails or is disposed.
                    private void onGoogleTerminated() throws Exception {
                        PasswordActivity.this.enableInputs();
                    }

                    private void onGoogleDisposed() throws Exception {
                        PasswordActivity.this.enableInputs();
                    }

                    private String getFacebookToken(FacebookLoginRequester.LoginResult loginResult) throws Exception {
                        if (loginResult.getError() != null) {
                            throw Exceptions.propagate(loginResult.getError());
                        }
                        return loginResult.getUser().getId();
                    }

                    // A mismatch with the stored Facebook id throws CodedException(1), which
                    // onFacebookError reports as an unverified account.
                    private Boolean checkFacebookPassword(String pushId) throws Exception {
                        if (!TextUtils.equals(pushId, ProfileManager.getInstance(PasswordActivity.this).getFacebook())) {
                            throw Exceptions.propagate(new CodedException(1));
                        }
                        return true;
                    }

                    private void onFacebookVerified(Boolean verified) throws Exception {
                        PasswordActivity.this.openSetPassword();
                    }

                    // Uses the same code mapping as onGoogleError, with Facebook named in each
                    // message.
                    private void onFacebookError(Throwable throwable) throws Exception {
                        if (throwable instanceof CodedException) {
                            CodedException codedException = (CodedException) throwable;
                            if (codedException.getCode() == 1) {
                                ToastUtils.showToast(PasswordActivity.this, getString(R.string.this_account_not_verified_format, getString(R.string.Facebook)));
                                return;
                            } else if (codedException.getCode() == -138) {
                                ToastUtils.showToast(PasswordActivity.this, getString(R.string.Login_canceled_format, getString(R.string.Facebook)));
                                return;
                            }
                        }
                        ToastUtils.showToast(PasswordActivity.this, getString(R.string.Login_failed_format, getString(R.string.Facebook)));
                    }

                    private void onFacebookRequested(Disposable disposable) throws Exception {
                        PasswordActivity.this.disableInputs();
                    }

                    // Paired with onFacebookDisposed so that inputs come back on every way the
                    // chain can end.
                    private void onFacebookTerminated() throws Exception {
                        PasswordActivity.this.enableInputs();
                    }

                    private void onFacebookDisposed() throws Exception {
                        PasswordActivity.this.enableInputs();
                    }
                });
    }

    /**
     * Request code 1 here must match the check in onActivityResult.
     */
    private void openSetPassword() {
        UserNameEditActivity.startFromActivityWithHint(
                this,
                getString(R.string.Set_password),
                null,
                getString(R.string.Set_new_password), true, 1);
    }

    /**
     * Sends the stored current password together with the new one. zipWith pairs the first
     * emission with the new password so that onPasswordChanged receives the string to store rather
     * than the Boolean result. If the request fails, doOnError shows the dialog and
     * onPasswordChanged never runs.
     */
    private void changePassword(String newPassword) {
        bindLifecycle(UeRequests.changePassword(ProfileManager.getInstance(this).getPassword(), newPassword)
                .zipWith(Observable.just(newPassword), PasswordActivity::pickSecond)
                .doOnNext(this::onPasswordChanged)
                .doOnError(this::onPasswordError)
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(this::onPasswordRequested)
                .doOnTerminate(this::enableInputs)
                .doOnDispose(this::enableInputs)
                .subscribe());
    }

    /**
     * Shows the dialog, and the error itself is then swallowed by onErrorResumeNext.
     */
    private void onPasswordError(Throwable throwable) throws Exception {
        showPasswordChangeFailed();
    }

    private void onPasswordRequested(Disposable disposable) throws Exception {
        disableInputs();
    }

    /**
     * Stores the new password so that later checks compare against it, including
     * getValidatedNewPassword and shouldSetPassword.
     */
    private void onPasswordChanged(String newPassword) {
        AnalyticsHelper.onEvent(this, "password_ok", null);
        ProfileManager.getInstance(this).setPassword(newPassword);
        ToastUtils.showToast(this, mIsSettingPassword ? R.string.Set_password_successfully : R.string.Change_password_successfully);
        finish();
    }

    /**
     * Drops the request's Boolean and keeps the new password.
     */
    private static String pickSecond(Boolean success, String s) throws Exception {
        return s;
    }

    private void showPasswordChangeFailed() {
        AnalyticsHelper.onEvent(this, "password_failed", null);
        Context context = this;
        // Without a network connection the message asks the user to check the network; otherwise
        // the service is reported as unavailable.
        if (!MtcDelegate.checkNet(context)) {
            showErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
            return;
        }
        showErrorDialog(getString(R.string.Service_temporarily_unavailable));
    }

    /**
     * Returns the new password or null. In change mode the old field must be non-empty and equal
     * the stored password. The new password must be 4 to 16 characters long and differ from the
     * stored one; for example "abc" is rejected and "abcd" is accepted. Each failure shows its own
     * toast.
     */
    private String getValidatedNewPassword() {
        String originalPassword = ProfileManager.getInstance(this).getPassword();
        if (!mIsSettingPassword) {
            String oldPassword = mETOldLayoutPassword.getText().toString();
            if (TextUtils.isEmpty(oldPassword)) {
                ToastUtils.showToast(this, R.string.Please_enter_password);
                return null;
            }
            if (!TextUtils.equals(oldPassword, originalPassword)) {
                ToastUtils.showToast(this, R.string.Old_password_incorrect);
                return null;
            }
        }
        String newPassword = mETNewLayoutPassword.getText().toString();
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 4 || newPassword.length() > 16) {
            ToastUtils.showToast(this, R.string.Please_set_new_password);
            return null;
        }
        // This check also runs in set mode, where the stored value may be the device id.
        if (TextUtils.equals(originalPassword, newPassword)) {
            ToastUtils.showToast(this, R.string.Password_is_the_same);
            return null;
        }
        return newPassword;
    }

    /**
     * The title depends on the mode, and OK has no listener, so it only dismisses the dialog.
     */
    private void showErrorDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(mIsSettingPassword ? R.string.Failed_to_set_password : R.string.Failed_to_change_password);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        builder.create().show();
    }

    /**
     * Also disables the forgot link so that a second request cannot start. The progress state
     * shown here is what onBackPressed checks.
     */
    private void disableInputs() {
        ProgressButtonController.showProgress(mBtnLoad);
        mETOldLayoutPassword.setEnabled(false);
        mBtnOldLayoutShowPassword.setEnabled(false);
        mETNewLayoutPassword.setEnabled(false);
        mBtnNewLayoutShowPassword.setEnabled(false);
        mTvForgotPassword.setEnabled(false);
    }

    /**
     * Reverses disableInputs field for field.
     */
    private void enableInputs() {
        ProgressButtonController.hideProgress(mBtnLoad);
        mETOldLayoutPassword.setEnabled(true);
        mBtnOldLayoutShowPassword.setEnabled(true);
        mETNewLayoutPassword.setEnabled(true);
        mBtnNewLayoutShowPassword.setEnabled(true);
        mTvForgotPassword.setEnabled(true);
    }

    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * Posting delays the hide until the current event has finished.
     */
    protected void hideKeyboardDelayed(View view) {
        view.post(this::hideKeyboard);
    }

    /**
     * Each view is null-checked before its background or drawable is applied.
     */
    protected void setupBackgrounds() {
        ViewTintUtils.applyDefaultBackground(mBtnLoad);
        if (mETOldLayoutPassword != null) {
            ViewCompat.setBackground(mETOldLayoutPassword, ThemeDrawables.createTextFieldBackground(this));
        }
        if (mETNewLayoutPassword != null) {
            ViewCompat.setBackground(mETNewLayoutPassword, ThemeDrawables.createTextFieldBackground(this));
        }
        if (mBtnOldLayoutShowPassword != null) {
            mBtnOldLayoutShowPassword.setImageDrawable(ThemeDrawables.createPasswordToggleBackground(this));
        }
        if (mBtnNewLayoutShowPassword != null) {
            mBtnNewLayoutShowPassword.setImageDrawable(ThemeDrawables.createPasswordToggleBackground(this));
        }
    }

    /**
     * Returns true only for id types 1, 3, 5 and 13, and only when the stored password is null,
     * equals the device id, or falls outside 4 to 16 characters. For example, a stored "ab" gives
     * true (set mode), while "secret1" gives false (change mode) unless it is the device id. Every
     * other id type returns false.
     */
    public static boolean shouldSetPassword(Context context) {
        if (ProfileManager.getInstance(context).getIdType() == 1 ||
                ProfileManager.getInstance(context).getIdType() == 3 ||
                ProfileManager.getInstance(context).getIdType() == 5 ||
                ProfileManager.getInstance(context).getIdType() == 13) {
            String originalPassword = ProfileManager.getInstance(context).getPassword();
            return originalPassword == null
                    || TextUtils.equals(MtcDelegate.getDeviceId(context), originalPassword)
                    || originalPassword.length() > 16
                    || originalPassword.length() < 4;
        }
        return false;
    }

    @Override
    public String getLogTag() {
        // Tag used by the base class for logging.
        return "PasswordActivity";
    }

}
