/*
 * Lets a newly signed-up user link a Facebook or Google account, or skip, before moving on to
 * AddProfileActivity. A provider click runs a reactive chain: the login result is unpacked (an
 * error in it becomes a stream error), the account is saved in a field and passed to a sync call
 * with flag false, and success opens the profile screen. When that call fails with a
 * CodedException of code 0, a confirm screen opens, and if it returns RESULT_OK, onActivityResult
 * reruns the call with flag true on the saved account. setButtonLoading and clearButtonLoading
 * bracket each chain and share the busy flag with onBackPressed.
 */
package com.zenrimex.cyvabex.login;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.zenrimex.cyvabex.BasicConfirmActivity;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.ContactMatchResult;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester;
import com.zenrimex.cyvabex.facebook.FacebookProfileSync;
import com.zenrimex.cyvabex.googlelogin.GoogleAccount;
import com.zenrimex.cyvabex.googlelogin.GoogleSignIn;
import com.zenrimex.cyvabex.googlelogin.LoginFlow;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

/**
 * Screen for securing a new account with Facebook or Google, or skipping. Only one flow runs at a
 * time: starting one disables all three buttons and sets busy until it ends or is disposed. Every
 * success path leads to openAddProfile.
 */
public class BindSocialAccountActivity extends BaseActivity {

    /**
     * Request code for the "already verified" confirm screen opened by onFacebookBindError, which
     * onActivityResult matches to retry the Facebook sync. It must differ from 1, used by the skip
     * confirm, and from GOOGLE_LINK_REQUEST_CODE, or results would reach the wrong branch.
     */
    private static final int FACEBOOK_LINK_REQUEST_CODE = 2;
    /**
     * Google counterpart of FACEBOOK_LINK_REQUEST_CODE, used by onGoogleBindError.
     */
    private static final int GOOGLE_LINK_REQUEST_CODE = 3;

    @BindView(R.id.tv_facebook) LoadingButton tvFacebook;
    @BindView(R.id.tv_google) LoadingButton tvGoogle;
    @BindView(R.id.tv_skip) TextView tvSkip;

    /**
     * True while a chain shows progress, and onBackPressed ignores Back during that time. Only
     * setButtonLoading sets it and only clearButtonLoading clears it.
     */
    private boolean busy;
    /**
     * Last account emitted by the Facebook login, kept so the retry in onActivityResult syncs the
     * same account. It is null until a login has produced one.
     */
    private ContactMatchResult facebookAccount;
    /**
     * Google counterpart of facebookAccount, read by the GOOGLE_LINK_REQUEST_CODE branch.
     */
    private GoogleAccount googleAccount;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_social_account;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    public String getLogTag() {
        return "BindSocialAccountActivity";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both labels come from one format string filled with the provider name, so the two
        // buttons read the same apart from that name.
        tvFacebook.setText(getString(R.string.continue_with_format, getString(R.string.Facebook)));
        tvGoogle.setText(getString(R.string.continue_with_format, getString(R.string.Google)));
        ViewTintUtils.applyBackground(tvFacebook, ContextCompat.getColor(this, R.color.facebook_btn_background));
        ViewTintUtils.applyBackground(tvGoogle, ContextCompat.getColor(this, R.color.google_btn_background));
        ProgressButtonManager.bind(this, tvGoogle);
        ProgressButtonManager.bind(this, tvFacebook);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the confirm screen from onSkip, whose last argument equals this request code.
        // Only result code 100 continues to openAddProfile; any other result leaves the user on
        // this screen.
        if (requestCode == 1) {
            if (resultCode == 100) {
                openAddProfile();
            }
        } else if (requestCode == FACEBOOK_LINK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The user chose to continue with an already verified Facebook account, so the
                // stored account is synced again with flag true. doOnError sits before
                // onErrorResumeNext so it still sees the failure; the failure is then replaced by
                // an empty stream, so subscribe() never gets an error. doOnSubscribe shows the
                // spinner when the chain starts, and both termination and disposal clear it.
                bindLifecycle(FacebookProfileSync.sync(this, facebookAccount, true)
                        .doOnNext(this::onFacebookLinkSuccess)
                        .doOnError(this::onFacebookLinkError)
                        .onErrorResumeNext(Observable.empty())
                        .doOnSubscribe(this::onFacebookLinkStart)
                        .doOnTerminate(this::endFacebookLoading)
                        .doOnDispose(this::disposeFacebookLoading)
                        .subscribe());
            }
        } else if (requestCode == GOOGLE_LINK_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Google version of the branch above, calling LoginFlow.login on the stored
                // googleAccount with flag true.
                bindLifecycle(LoginFlow.login(this, googleAccount, true)
                        .doOnNext(this::onGoogleLinkSuccess)
                        .doOnError(this::onGoogleLinkError)
                        .onErrorResumeNext(Observable.empty())
                        .doOnSubscribe(this::onGoogleLinkStart)
                        .doOnTerminate(this::endGoogleLoading)
                        .doOnDispose(this::disposeGoogleLoading)
                        .subscribe());
            }
        }
    }

    private void onFacebookLinkSuccess(Boolean result) throws Exception {
        openAddProfile();
    }

    /**
     * Any failure of the retry shows the generic toast; here, unlike on the first attempt, code 0
     * gets no special handling.
     */
    private void onFacebookLinkError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.verify_failed);
    }

    private void onFacebookLinkStart(Disposable disposable) throws Exception {
        setButtonLoading(tvFacebook);
    }

    private void endFacebookLoading() throws Exception {
        clearButtonLoading(tvFacebook);
    }

    private void disposeFacebookLoading() throws Exception {
        clearButtonLoading(tvFacebook);
    }

    private void onGoogleLinkSuccess(Boolean result) throws Exception {
        openAddProfile();
    }

    private void onGoogleLinkError(Throwable throwable) throws Exception {
        ToastUtils.showToast(this, R.string.verify_failed);
    }

    private void onGoogleLinkStart(Disposable disposable) throws Exception {
        setButtonLoading(tvGoogle);
    }

    private void endGoogleLoading() throws Exception {
        clearButtonLoading(tvGoogle);
    }

    private void disposeGoogleLoading() throws Exception {
        clearButtonLoading(tvGoogle);
    }

    @Override
    public void onBackPressed() {
        // While busy, Back is ignored, so the screen stays open until the running chain ends or is
        // disposed.
        if (busy) {
            return;
        }
        super.onBackPressed();
    }

    @OnClick(R.id.tv_skip) void onSkip() {
        // Opens a confirm screen with a summary text and "verify now" / "skip" labels. The
        // trailing 1 equals the requestCode that onActivityResult checks for this case.
        BasicConfirmActivity.startForResultWithSummary(this,
                getString(R.string.secure_your_account_skip_des),
                null,
                getString(R.string.verify_now),
                getString(R.string.Skip),
                0,
                1);
    }

    @OnClick(R.id.tv_facebook) void onFacebook() {
        FacebookLoginRequester loginRequester = new FacebookLoginRequester(this);
        // Loading is set only after the login emits, not on click, so the buttons stay enabled
        // while the provider login runs. map throws on a failed login before any loading is set or
        // any account is stored, so that failure goes straight to onFacebookBindError and the
        // clean-up steps. Because onErrorResumeNext follows doOnError, every failure ends as a
        // plain completion, and doOnTerminate clears loading after success and failure alike.
        bindLifecycle(loginRequester.login()
                .map(BindSocialAccountActivity::extractFacebookResult)
                .doOnNext(this::onFacebookAccountStart)
                .doOnNext(this::setFacebookAccount)
                .flatMap(this::bindFacebookAccount)
                .doOnNext(this::onFacebookBindSuccess)
                .doOnError(this::onFacebookBindError)
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate(this::terminateFacebookFlow)
                .doOnDispose(this::disposeFacebookFlow)
                .subscribe());
    }

    /**
     * Turns a LoginResult into its user or a stream error. Exceptions.propagate rethrows a
     * RuntimeException or an Error unchanged but wraps a checked Throwable in a RuntimeException.
     * A checked error therefore reaches onFacebookBindError as that wrapper and fails its
     * CodedException check.
     */
    private static ContactMatchResult extractFacebookResult(FacebookLoginRequester.LoginResult result) throws Exception {
        Throwable error = result.getError();
        if (error != null) {
            throw Exceptions.propagate(error);
        }
        return result.getUser();
    }

    private void onFacebookAccountStart(ContactMatchResult account) throws Exception {
        setButtonLoading(tvFacebook);
    }

    private void setFacebookAccount(ContactMatchResult account) throws Exception {
        facebookAccount = account;
    }

    /**
     * The first attempt calls the sync with flag false; the retry in onActivityResult calls it
     * with true.
     */
    private ObservableSource<Boolean> bindFacebookAccount(ContactMatchResult acc) throws Exception {
        return FacebookProfileSync.sync(this, acc, false);
    }

    private void onFacebookBindSuccess(Boolean result) throws Exception {
        openAddProfile();
    }

    /**
     * A CodedException with code 0 opens the "already verified" confirm under
     * FACEBOOK_LINK_REQUEST_CODE instead of a toast. Every other error, including a wrapped one,
     * gets the verify_failed toast.
     */
    private void onFacebookBindError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            if (codedException.getCode() == 0) {
                BasicConfirmActivity.startForResultFromActivity(this,
                        getString(R.string.this_account_already_verified_format, getString(R.string.Facebook)),
                        getString(R.string.Continue),
                        FACEBOOK_LINK_REQUEST_CODE);
                return;
            }
        }
        ToastUtils.showToast(this, R.string.verify_failed);
    }

    private void terminateFacebookFlow() throws Exception {
        clearButtonLoading(tvFacebook);
    }

    private void disposeFacebookFlow() throws Exception {
        clearButtonLoading(tvFacebook);
    }

    @OnClick(R.id.tv_google) void onGoogle() {
        GoogleSignIn googleSignIn = new GoogleSignIn(this);
        // Same shape and ordering as onFacebook, with terminateGoogleFlow and disposeGoogleFlow clearing the Google
        // button.
        bindLifecycle(googleSignIn.signIn()
                .map(BindSocialAccountActivity::extractGoogleResult)
                .doOnNext(this::onGoogleAccountStart)
                .doOnNext(this::setGoogleAccount)
                .flatMap(this::bindGoogleAccount)
                .doOnNext(this::onGoogleBindSuccess)
                .doOnError(this::onGoogleBindError)
                .onErrorResumeNext(Observable.empty())
                .doOnTerminate(this::terminateGoogleFlow)
                .doOnDispose(this::disposeGoogleFlow)
                .subscribe());
    }

    /**
     * Google counterpart of extractFacebookResult, which wraps checked errors the same way.
     */
    private static GoogleAccount extractGoogleResult(GoogleSignIn.SignInResult result) throws Exception {
        Throwable error = result.getError();
        if (error != null) {
            throw Exceptions.propagate(error);
        }
        return result.getAccount();
    }

    private void onGoogleAccountStart(GoogleAccount account) throws Exception {
        setButtonLoading(tvGoogle);
    }

    private void setGoogleAccount(GoogleAccount account) throws Exception {
        googleAccount = account;
    }

    private ObservableSource<Boolean> bindGoogleAccount(GoogleAccount acc) throws Exception {
        return LoginFlow.login(this, acc, false);
    }

    private void onGoogleBindSuccess(Boolean result) throws Exception {
        openAddProfile();
    }

    /**
     * Follows the same rule as onFacebookBindError, but routes code 0 to GOOGLE_LINK_REQUEST_CODE.
     */
    private void onGoogleBindError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            if (codedException.getCode() == 0) {
                BasicConfirmActivity.startForResultFromActivity(this,
                        getString(R.string.this_account_already_verified_format, getString(R.string.Google)),
                        getString(R.string.Continue),
                        GOOGLE_LINK_REQUEST_CODE);
                return;
            }
        }
        ToastUtils.showToast(this, R.string.verify_failed);
    }

    private void terminateGoogleFlow() throws Exception {
        clearButtonLoading(tvGoogle);
    }

    private void disposeGoogleFlow() throws Exception {
        clearButtonLoading(tvGoogle);
    }

    /**
     * Disables all three buttons, not just btn, so neither a second flow nor skip can start; the
     * progress shows only on btn.
     */
    private void setButtonLoading(LoadingButton btn) {
        tvSkip.setEnabled(false);
        tvFacebook.setEnabled(false);
        tvGoogle.setEnabled(false);
        busy = true;
        ProgressButtonController.showProgress(btn);
    }

    /**
     * Undoes setButtonLoading for every button. Both the terminate and dispose hooks call it, so
     * it can also run when loading was never set, as after a failed login; it then just leaves
     * everything enabled.
     */
    private void clearButtonLoading(LoadingButton btn) {
        tvSkip.setEnabled(true);
        tvFacebook.setEnabled(true);
        tvGoogle.setEnabled(true);
        busy = false;
        ProgressButtonController.hideProgress(btn);
    }

    /**
     * CLEAR_TOP removes any activities above an existing AddProfileActivity in the task. finish()
     * drops this screen, so Back from the profile screen does not return here.
     */
    private void openAddProfile() {
        Intent intent = new Intent(this, AddProfileActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

}
