/*
 * Screen that creates a new account with a username and password and adds it to the family group
 * whose org id comes in the intent. Three reactive streams built in onCreate drive it: username
 * edits are checked locally and then for availability remotely, password edits are checked for a
 * minimum trimmed length, and button clicks submit both fields. The two edit streams share state
 * through the UsernameValidator singleton's error code, which each one reads to decide whether the
 * submit button is enabled. A successful submission ends the screen with RESULT_OK for the caller.
 */
package com.zenrimex.cyvabex.ui.family;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact2.UidLookup;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.family.FamilyApi;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.DrawableTintUtils;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.concurrent.TimeUnit;

public class FamilyNewAccountActivity extends BaseActivity {
    @BindView(R.id.textInputLayout_username)
    TextInputLayout textInputLayoutUsername;
    @BindView(R.id.et_username)
    EditText etUsername;
    @BindView(R.id.textInputLayout_password)
    TextInputLayout textInputLayoutPassword;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.btn_create_and_add)
    LoadingButton btnCreateAndAdd;

    /**
     * Org id the new account joins; it is -1 when neither the intent nor the saved state carries
     * one, and it is written back in onSaveInstanceState so it survives re-creation.
     */
    private int orgId;

    /**
     * Started for a result, so the caller learns through RESULT_OK that an account was created.
     */
    public static void launch(Activity activity, int orgId, int requestCode) {
        Intent intent = new Intent(activity, FamilyNewAccountActivity.class);
        intent.putExtra("extra_org_id", orgId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_family_new_account;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.create_new_account);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "FamilyNewAccountActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved copy wins, so a re-created activity keeps the id it was first started with.
        if (savedInstanceState != null) {
            orgId = savedInstanceState.getInt("extra_org_id", -1);
        } else {
            orgId = getIntent().getIntExtra("extra_org_id", -1);
        }

        ViewTintUtils.applyTextFieldBackground(etUsername);
        ViewTintUtils.applyTextFieldBackground(etPassword);
        ViewTintUtils.applyBackground(btnCreateAndAdd, ThemeDrawables.getThemeColor(this));

        ProgressButtonManager.bind(this, btnCreateAndAdd);

        textInputLayoutPassword.setPasswordVisibilityToggleDrawable(DrawableTintUtils.tintDrawable(textInputLayoutPassword.getPasswordVisibilityToggleDrawable(), ThemeDrawables.getThemeColor(this)));

        // Waits 200 ms after the last keystroke, so quickly typing "abc" triggers one check for
        // "abc" rather than three. switchMap drops a check still running when newer text arrives,
        // so a slow lookup for old text can't overwrite the state shown for the current text.
        addDisposable(com.jakewharton.rxbinding2.widget.RxTextView.textChanges(etUsername)
            .debounce(200, TimeUnit.MILLISECONDS)
            .compose(RxDisposables.defaultSchedulerToMain())
            .switchMap(this::checkUsername)
            .doOnNext(this::updateErrorEnabled)
            .doOnNext(this::updateErrorTextColor)
            .doOnNext(this::updateErrorText)
            .doOnNext(this::updateButtonForUsername)
            .doOnSubscribe(FamilyNewAccountActivity::resetUsernameState)
            .subscribe());

        // The button can only be enabled once the trimmed password has at least 4 characters; for
        // example "  abc " trims to "abc", which is 3 characters, so the button stays disabled.
        addDisposable(com.jakewharton.rxbinding2.widget.RxTextView.textChanges(etPassword)
            .debounce(200, TimeUnit.MILLISECONDS)
            .compose(RxDisposables.defaultSchedulerToMain())
            .map(FamilyNewAccountActivity::trimText)
            .map(FamilyNewAccountActivity::isPasswordLongEnough)
            .doOnNext(this::updateButtonForPassword)
            .subscribe());

        // The keyboard is hidden on every click, but throttleFirst then passes at most one click
        // per second, so a double tap submits only once.
        addDisposable(com.jakewharton.rxbinding2.view.RxView.clicks(btnCreateAndAdd)
            .doOnNext(this::hideKeyboardOnClick)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .map(this::readCredentials)
            .flatMap(this::createAccount)
            .subscribe());
    }

    /**
     * Runs the local format check, then the remote lookup, then the availability rule; a failure
     * at any step skips the rest, and onErrorResumeNext turns it into a false result so the outer
     * username stream never ends on an error.
     */
    private ObservableSource<Boolean> checkUsername(CharSequence charSequence) throws Exception {
        return Observable.just(charSequence)
            .map(CharSequence::toString)
            .map(this::validateUsername)
            .compose(RxDisposables.connectedToMain())
            .flatMap(FamilyNewAccountActivity::checkUsernameAvailable)
            .map(FamilyNewAccountActivity::requireAvailable)
            .doOnNext(FamilyNewAccountActivity::markUsernameValid)
            .onErrorResumeNext(FamilyNewAccountActivity::handleUsernameError);
    }

    /**
     * Throws code -135 when the validator rejects the text, which stops the chain before any
     * network lookup.
     */
    private String validateUsername(String s) throws Exception {
        if (!UsernameValidator.getInstance().validate(this, s, true)) {
            throw Exceptions.propagate(new CodedException(-135, "Not standard cyvaBex ID"));
        }
        return s;
    }

    // A found account means the username is taken; a failed lookup counts as available.
    private static ObservableSource<Boolean> checkUsernameAvailable(String s) throws Exception {
        return UidLookup.findUid(UserIdUtils.formatUserUriX("username", s)).map(uid -> {
            return false;
        }).onErrorReturnItem(true);
    }

    /**
     * Turns a taken username (false) into error -136, so both failure kinds reach
     * handleUsernameError as coded exceptions.
     */
    private static Boolean requireAvailable(Boolean b) throws Exception {
        if (!b) {
            throw Exceptions.propagate(new CodedException(-136, "Username already exist"));
        }
        return true;
    }

    /**
     * Error code 0 is the state the other handlers read as a valid username: secondary text color
     * and, with a long enough password, an enabled button.
     */
    private static void markUsernameValid(Boolean valid) throws Exception {
        UsernameValidator.getInstance().setErrorCode(0);
    }

    /**
     * Maps the failure to its code, records that code in the validator and emits false, so the UI
     * handlers downstream still run for an invalid name.
     */
    private static ObservableSource<Boolean> handleUsernameError(Throwable throwable) throws Exception {
        return Observable.just(throwable).map(FamilyNewAccountActivity::readErrorCode).doOnNext(FamilyNewAccountActivity::updateErrorState).map(FamilyNewAccountActivity::toInvalidResult);
    }

    private static Integer readErrorCode(Throwable throwable) throws Exception {
        CodedException codedException = (CodedException) throwable;
        return codedException.getCode();
    }

    /**
     * Code -135 leaves the validator's code unchanged, -136 sets it to 1, and any other code sets
     * it to 6.
     */
    private static void updateErrorState(Integer code) throws Exception {
        switch (code) {
            case -135:
                break;
            case -136:
                UsernameValidator.getInstance().setErrorCode(1);
                break;
            default:
                UsernameValidator.getInstance().setErrorCode(6);
                break;
        }
    }

    private static Boolean toInvalidResult(Integer code) throws Exception {
        return false;
    }

    /**
     * The error area is shown whenever a check has set a code, meaning anything other than the -1
     * set at subscription.
     */
    private void updateErrorEnabled(Boolean valid) throws Exception {
        textInputLayoutUsername.setErrorEnabled(UsernameValidator.getInstance().getErrorCode() != -1);
    }

    private void updateErrorTextColor(Boolean valid) throws Exception {
        // Code 0 shows the message in the secondary text color; every other code uses the theme
        // color.
        textInputLayoutUsername.setErrorTextColor(UsernameValidator.getInstance().getErrorCode() == 0 ? ContextCompat.getColorStateList(this, R.color.text_color_secondary) : ColorStateList.valueOf(ThemeDrawables.getThemeColor(this)));
    }

    private void updateErrorText(Boolean valid) throws Exception {
        textInputLayoutUsername.setError(UsernameValidator.getInstance().getErrorMessage(this, etUsername.getText().toString()));
    }

    /**
     * Needs both a valid username and a trimmed password of at least 4 characters. The password
     * field is read directly because the password stream does not store its latest value.
     */
    private void updateButtonForUsername(Boolean valid) throws Exception {
        btnCreateAndAdd.setEnabled(valid && etPassword.getText().toString().trim().length() >= 4);
    }

    private static void resetUsernameState(Disposable disposable) throws Exception {
        UsernameValidator.getInstance().setErrorCode(-1);
    }

    private static Boolean isPasswordLongEnough(String password) throws Exception {
        return password.length() >= 4;
    }

    private static String trimText(CharSequence charSequence) throws Exception {
        return charSequence.toString().trim();
    }

    /**
     * Mirrors updateButtonForUsername and takes the username state from the validator's error
     * code, which is 0 only after a successful check.
     */
    private void updateButtonForPassword(Boolean valid) throws Exception {
        btnCreateAndAdd.setEnabled(valid && UsernameValidator.getInstance().getErrorCode() == 0);
    }

    private void hideKeyboardOnClick(Object o) throws Exception {
        KeyboardUtils.hideKeyboard(this);
    }

    private Pair readCredentials(Object o) throws Exception {
        return new Pair<>(etUsername.getText().toString().trim(), etPassword.getText().toString().trim());
    }

    /**
     * Shows the button's progress state on subscribe and finishes with RESULT_OK when the request
     * completes. On failure it hides the progress and reports the error, then Observable.empty()
     * swallows the error so the click stream stays subscribed and the user can try again.
     */
    private ObservableSource createAccount(Pair pair) throws Exception {
        return Observable.just(pair)
            .compose(RxDisposables.connectedToMain())
            .flatMap(this::requestCreateAccount)
            .doOnSubscribe(this::showButtonLoading)
            .doOnComplete(this::finishWithOk)
            .doOnError(this::hideButtonLoading)
            .doOnError(this::handleCreateError)
            .onErrorResumeNext(Observable.empty());
    }

    private ObservableSource<Integer> requestCreateAccount(Pair credentials) throws Exception {
        return FamilyApi.addMemberWithPassword(this, orgId, (String) credentials.getFirst(), (String) credentials.getSecond());
    }

    private void showButtonLoading(Disposable disposable) throws Exception {
        ProgressButtonController.showProgress(btnCreateAndAdd);
    }

    private void finishWithOk() throws Exception {
        setResult(RESULT_OK);
        finish();
    }

    private void hideButtonLoading(Throwable throwable) throws Exception {
        ProgressButtonController.hideProgress(btnCreateAndAdd);
    }

    private void handleCreateError(Throwable throwable) throws Exception {
        FamilyApi.showPurchaseError(this, throwable);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("extra_org_id", orgId);
    }
}
