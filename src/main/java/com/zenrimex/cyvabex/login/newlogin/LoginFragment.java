/*
 * Drives the log-in screen. onViewCreated sets up the shared ID and password form. performNext
 * runs a password login through MtcDelegate: startLogin registers this fragment as a state
 * listener, and onStateChanged reads the result. performForgotPassword offers Google or Facebook
 * sign-in from a sheet, and the chosen token goes through the Rx chain in loginRequest. That chain
 * checks LaunchActivity.hasResult, connects, requests an auth code, fetches with it, calls
 * MtcDelegate.login and then waits on RxBus. On success both paths end in finishLogin; on failure
 * they end in showLoginError, which hides loading and shows a dialog.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.UserSessionManager;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.facebook.ContactMatchResult;
import com.zenrimex.cyvabex.facebook.FacebookLoginRequester;
import com.zenrimex.cyvabex.facebook.FacebookProfileSync;
import com.zenrimex.cyvabex.googlelogin.GoogleAccount;
import com.zenrimex.cyvabex.googlelogin.GoogleSignIn;
import com.zenrimex.cyvabex.googlelogin.LoginFlow;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.login.LoginActivity;
import com.zenrimex.cyvabex.model.SharedFlag;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.DialogUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.List;

/**
 * Log-in screen for a CyvaBex ID and password, with Google and Facebook sign-in offered from a
 * sheet. A password login registers this fragment as an MtcDelegate state listener. finishLogin,
 * performLoginOption and onDestroy each remove it again.
 */
public class LoginFragment extends BaseCyvaBexIdFragment implements MtcDelegate.StateListener {

    // region Views

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnNext.setText(getString(R.string.Log_in));
        mTvIdResult.setVisibility(View.GONE);
        mEtPassword.setHint(R.string.Your_password);
        mViewTermsPrivacy.setVisibility(View.GONE);
        // The forgot-password and login-option links show only in CyvaBex mode without paid mode;
        // in every other mode both are gone.
        mTvForgotPassword.setVisibility(App.isCyvaBexMode() && !App.isPaidMode() ? View.VISIBLE : View.GONE);
        mTvLoginOption.setVisibility(App.isCyvaBexMode() && !App.isPaidMode() ? View.VISIBLE : View.GONE);
        mEtId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on each edit, and updateNextButton runs right after so the button
                // follows whether the ID field is empty.
                idFilled = !TextUtils.isEmpty(s);
                updateNextButton();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // SharedFlag is one-shot here: it is cleared before the stored password is pre-filled, so
        // a later view creation does not pre-fill again.
        if (SharedFlag.getInstance().isEnabled()) {
            SharedFlag.getInstance().setEnabled(false);
            mEtPassword.setText(ProfileManager.getInstance().getPassword());
        }
        // The watcher fires only on edits, so text already in the ID field when the view is
        // created is read once here to seed idFilled.
        idFilled = !TextUtils.isEmpty(mEtId.getText().toString());
        updateNextButton();
    }

    @Override
    public void onDestroy() {
        // Drops the state listener in case a password login is still pending, so onStateChanged
        // stops reaching this fragment.
        MtcDelegate.removeListener(this);
        super.onDestroy();
    }

    // endregion

    // region Login

    @Override
    protected void performNext() {
        // Password login. The checks run in order: ID present, password length, then
        // LaunchActivity.hasResult. Any failing check returns without showing loading. Once all
        // pass, the password is stored and startLogin begins the login, whose outcome arrives in
        // onStateChanged.
        EventTracker.trackEventPairs(requireContext(), "login_click",
                "type", "cyvabexId");
        hideKeyboardDelayed(mEtId);
        hideKeyboardDelayed(mEtPassword);
        final String cyvabexId = getLoginId();
        // An empty ID returns silently, with no toast and no loading shown.
        if (TextUtils.isEmpty(cyvabexId)) {
            return;
        }
        // getValidPassword has already shown a toast when it returns null.
        final String password = getValidPassword();
        if (password == null) {
            return;
        }
        if (!LaunchActivity.hasResult(requireContext(),
                3,
                "", cyvabexId)) {
            return;
        }
        showLoading();
        ProfileManager.getInstance(requireContext()).setPassword(password);
        startLogin();
        // Tracked after the login has started, so it is logged even if the login later fails.
        EventTracker.trackEventPairs(requireContext(), "signupLogin",
                "action", "login",
                "type", "cyvabexId");
    }

    /**
     * Despite the name, opens a sheet of verified social accounts rather than a password reset;
     * picking one runs a full login chain for that platform.
     */
    @Override
    protected void performForgotPassword() {
        List<DialogUtils.PlatformItem> list = com.google.common.collect.Lists.newArrayList();

        // The order of adding matters: Google is index 0 and Facebook is index 1, matching the
        // cases in onSelected.
        list.add(new DialogUtils.PlatformItem(R.drawable.ic_google, getString(R.string.continue_with_format, getString(R.string.Google)), R.color.google_btn_background));
        list.add(new DialogUtils.PlatformItem(R.drawable.ic_facebook, getString(R.string.continue_with_format, getString(R.string.Facebook)), R.color.facebook_btn_background));
        DialogUtils.showPlatformSheet(requireContext(), R.string.log_in_with_verified_social_account, list, new DialogUtils.PlatformSelectListener() {
            @Override
            public void onSelected(int pos) {
                // pos follows the order of the items in the list; any other value starts nothing.
                switch (pos) {
                    case 0:
                        // A result that carries an error is rethrown so it reaches
                        // handleGoogleError. Otherwise the account fills the profile, and its
                        // token goes into loginRequest as type 13. onErrorResumeNext turns the
                        // error into an empty completion after the toast, so subscribe needs no
                        // error handler. Loading shows on subscribe and is hidden on termination
                        // or disposal.
                        addDisposable(new GoogleSignIn(requireActivity())
                                .signIn()
                                .map(b -> {
                                    if (b.getError() != null) {
                                        throw Exceptions.propagate(b.getError());
                                    } else {
                                        return b.getAccount();
                                    }
                                })
                                .doOnNext(this::onGoogleAccount)
                                .map(GoogleAccount::getToken)
                                .flatMap(this::toLoginRequest)
                                .doOnError(this::handleGoogleError)
                                .onErrorResumeNext(Observable.empty())
                                .doOnSubscribe(this::showGoogleProgress)
                                .doOnTerminate(this::onGoogleTerminate)
                                .doOnDispose(this::onGoogleDispose)
                                .subscribe());
                        break;
                    case 1:
                        // Same shape as the Google chain: the user fills the local profile, and
                        // its token goes into loginRequest as type 5.
                        addDisposable(new FacebookLoginRequester(requireActivity())
                                .login()
                                .map(b -> {
                                    if (b.getError() != null) {
                                        throw Exceptions.propagate(b.getError());
                                    } else {
                                        return b.getUser();
                                    }
                                })
                                .doOnNext(this::onFacebookResult)
                                .map(ContactMatchResult::getToken)
                                .flatMap(this::toFacebookRequest)
                                .doOnError(this::handleFacebookError)
                                .onErrorResumeNext(Observable.empty())
                                .doOnSubscribe(this::showFacebookProgress)
                                .doOnTerminate(this::onFacebookTerminate)
                                .doOnDispose(this::onFacebookDispose)
                                .subscribe());
                        break;
                }
            }

            // Dismissing the sheet starts no login and shows nothing.
            @Override
            public void onCancel() {

            }

            private void onGoogleAccount(GoogleAccount account) throws Exception {
                LoginFlow.fillProfile(requireContext(), account);
            }

            private ObservableSource<Boolean> toLoginRequest(String token) throws Exception {
                return loginRequest(13, token);
            }

            // Code 1 shows the not-verified toast and -138 the canceled toast. Any other code, or
            // an error that is not a CodedException, shows the generic failed toast.
            private void handleGoogleError(Throwable t) throws Exception {
                if (t instanceof CodedException) {
                    CodedException e = (CodedException) t;
                    if (e.getCode() == 1) {
                        ToastUtils.showToast(requireContext(), getString(R.string.this_account_not_verified_format, getString(R.string.Google)));
                        return;
                    } else if (e.getCode() == -138) {
                        ToastUtils.showToast(requireContext(), getString(R.string.Login_canceled_format, getString(R.string.Google)));
                        return;
                    }
                }
                ToastUtils.showToast(requireContext(), getString(R.string.Login_failed_format, getString(R.string.Google)));
            }

            private void showGoogleProgress(Disposable d) throws Exception {
                showLoading();
            }

            // Terminate and dispose both hide loading, so it is hidden whether the chain ends or
            // is disposed first.
            private void onGoogleTerminate() throws Exception {
                hideLoading();
            }

            private void onGoogleDispose() throws Exception {
                hideLoading();
            }

            private void onFacebookResult(ContactMatchResult result) throws Exception {
                FacebookProfileSync.applyLocalProfile(requireContext(), result);
            }

            private ObservableSource<Boolean> toFacebookRequest(String token) throws Exception {
                return loginRequest(5, token);
            }

            // Same code mapping as handleGoogleError, with Facebook as the platform name.
            private void handleFacebookError(Throwable t) throws Exception {
                if (t instanceof CodedException) {
                    CodedException e = (CodedException) t;
                    if (e.getCode() == 1) {
                        ToastUtils.showToast(requireContext(), getString(R.string.this_account_not_verified_format, getString(R.string.Facebook)));
                        return;
                    } else if (e.getCode() == -138) {
                        ToastUtils.showToast(requireContext(), getString(R.string.Login_canceled_format, getString(R.string.Facebook)));
                        return;
                    }
                }
                ToastUtils.showToast(requireContext(), getString(R.string.Login_failed_format, getString(R.string.Facebook)));
            }

            private void showFacebookProgress(Disposable d) throws Exception {
                showLoading();
            }

            private void onFacebookTerminate() throws Exception {
                hideLoading();
            }

            private void onFacebookDispose() throws Exception {
                hideLoading();
            }
        });
    }

    /**
     * Runs the social login as one chain on a single (type, token) pair. prepareLaunch fails when
     * hasResult is false, stopLaunch connects MtcDelegate, and clearUserId empties the stored
     * password. verifyAccount then gets an auth code, loginWithAccount fetches with it,
     * onAccountReady starts MtcDelegate.login, and waitForLogin waits for the bus result. Any
     * error skips the remaining steps and reaches the caller's doOnError.
     */
    private Observable<Boolean> loginRequest(int type, String token) {
        return Observable.just(new Pair<>(type, token))
                .doOnNext(this::prepareLaunch)
                .doOnNext(this::stopLaunch)
                .doOnNext(this::clearUserId)
                .flatMap(LoginFragment::verifyAccount)
                .flatMap(LoginFragment::loginWithAccount)
                .doOnNext(this::onAccountReady)
                .flatMap(this::waitForLogin)
                .map(LoginFragment::toTrue);
    }

    private void prepareLaunch(Pair<Integer, String> request) throws Exception {
        if (!LaunchActivity.hasResult(requireContext(),
                request.getFirst(),
                "", request.getSecond())) {
            // Raised as a stream error so the chain stops before any network step, and the
            // caller's error handler shows a toast.
            throw Exceptions.propagate(new CodedException());
        }
    }

    private void stopLaunch(Pair<Integer, String> request) throws Exception {
        MtcDelegate.connectWithDefaults(requireContext());
    }

    private void clearUserId(Pair<Integer, String> request) throws Exception {
        // Runs before verifyAccount, so a password left from an earlier password login is not kept
        // during the social login.
        ProfileManager.getInstance(requireContext()).setPassword("");
    }

    /**
     * Zips the auth code with the original request, so the next step gets (code, (type, token)).
     * The request side emits once, so only the first code is paired.
     */
    private static ObservableSource<Pair<String, Pair<Integer, String>>> verifyAccount(Pair<Integer, String> request) throws Exception {
        return UeRequests.requestClientAuthCode(0, request.getFirst(), request.getSecond()).zipWith(Observable.just(request), Pair::new);
    }

    /**
     * Unpacks (code, (type, token)) into the three arguments of fetchPassword.
     */
    private static ObservableSource<Boolean> loginWithAccount(Pair<String, Pair<Integer, String>> request) throws Exception {
        return UeRequests.fetchPassword(request.getFirst(), request.getSecond().getFirst(), request.getSecond().getSecond());
    }

    /**
     * The login outcome is not read here; waitForLogin subscribes to the bus for it after this
     * call.
     */
    private void onAccountReady(Boolean ok) throws Exception {
        MtcDelegate.login(requireContext(), 1);
    }

    private ObservableSource<Object> waitForLogin(Boolean ok) throws Exception {
        // Whichever RxBus event comes first decides the outcome: LoginSuccessEvent finishes login,
        // while CodeHolder shows the error for its code. firstOrError then completes, so later bus
        // events are ignored.
        return Observable.merge(RxBus.getInstance().observeType(LoginSuccessEvent.class)
                        .doOnNext(this::onEmptyMarker),
                RxBus.getInstance().observeType(CodeHolder.class)
                        .doOnNext(this::onAccountEvent))
                .firstOrError()
                .toObservable();
    }

    /**
     * A LoginSuccessEvent finishes login exactly as the password path's state 16 does.
     */
    private void onEmptyMarker(LoginSuccessEvent e) throws Exception {
        finishLogin();
    }

    /**
     * A CodeHolder is still the first event, so firstOrError completes with it and the chain maps
     * it to true. The failure is reported only through the error dialog.
     */
    private void onAccountEvent(CodeHolder e) throws Exception {
        showLoginError(e.getCode());
    }

    /**
     * Whatever the bus delivers, success or CodeHolder failure, becomes true here.
     */
    private static Boolean toTrue(Object o) throws Exception {
        return true;
    }

    /**
     * Result of the password login started in startLogin. 16 finishes login. 15 and 19 are
     * failures, except that 57604 opens the sign-up prompt instead of the error dialog. Other
     * values are ignored.
     */
    @Override
    public void onStateChanged(int ret, int errorCode) {
        switch (ret) {
            case 16:
                finishLogin();
                break;
            case 15:
            case 19:
                // the id has not signed up yet
                if (errorCode == 57604) {
                    showNotSignedUpDialog();
                } else {
                    showLoginError(errorCode);
                }
                break;
        }
    }

    /**
     * Network changes are not acted on by this screen.
     */
    @Override
    public void onNetChanged(int netType, int netState) {

    }

    // endregion

    // region Ui

    @Override
    protected void performLoginOption() {
        // The listener is removed before leaving, so a pending password login no longer reports
        // into this fragment.
        MtcDelegate.removeListener(this);
        LoginActivity.start(requireActivity());
    }

    /**
     * The listener is added before login is called, so a state change reported during or after the
     * call reaches onStateChanged.
     */
    private void startLogin() {
        MtcDelegate.addListener(this);
        MtcDelegate.login(getContext(), 1);
    }

    /**
     * The listener is removed before the activity finishes, so a later state 16 cannot run
     * finishLogin a second time.
     */
    private void finishLogin() {
        MtcProf.Mtc_ProfSaveProvision();
        StatisticsRecorder.recordOnce(requireContext(), "user_activate");
        MtcDelegate.removeListener(this);
        LaunchActivity.finishWithCurrentUser(requireActivity());
        App.getInstanceFrom(requireContext()).onLogin();
        ThemeManager.getInstance().reset();
        UserSessionManager.onUserInitialized(requireContext());
    }

    /**
     * Tracks the result first: 57603 is tracked as wrongPassword, and other codes as fail with the
     * code. It then hides loading and picks one dialog message.
     */
    private void showLoginError(int errorCode) {
        if (errorCode == 57603) {
            EventTracker.trackEventPairs(getActivity(), "signupLoginResult",
                    "action", "login",
                    "type", "cyvabexId",
                    "result", "wrongPassword");
        } else {
            EventTracker.trackEventPairs(getActivity(), "signupLoginResult",
                    "action", "login",
                    "type", "cyvabexId",
                    "result", "fail", "error", String.valueOf(errorCode));
        }
        hideLoading();
        String defaultErrorMsg = getString(R.string.Please_check_the_network_and_try_again);
        // With no network, the network message wins over every code, and no diagnostics feedback
        // is sent.
        if (!MtcDelegate.checkNet(requireContext())) {
            showErrorDialog(defaultErrorMsg);
            return;
        }
        // Codes 57603, 2, 3 and 4 get their own messages and return at once. -1002, 57606 and
        // 57611 send feedback and then fall through, like any other code, to the default message.
        switch (errorCode) {
            case 57603:
                // id or password error
                showErrorDialog(getString(R.string.Cyvabex_id_or_password_error_description));
                return;
            case 2:
                showErrorDialog(getString(R.string.Incorrect_verification_code));
                return;
            case 3:
            case 4:
                showErrorDialog(getString(R.string.Verification_code_expired_description));
                return;
            case -1002:
            case 57606:
            case 57611:
                // report the failure for diagnostics
                String lastError = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
                MtcDiagnostics.sendFeedback(0, false, "login_fail:" + errorCode + lastError, "login_fail");
                break;
            default:
                break;
        }
        // The default stays the network message only while MtcDelegate reports logged in. For
        // example, 57606 while not logged in shows "Service temporarily unavailable (code:57606)".
        if (!MtcDelegate.isLoggedIn()) {
            defaultErrorMsg = getString(R.string.Service_temporarily_unavailable)
                    + " (code:" + errorCode + ")";
        }
        showErrorDialog(defaultErrorMsg);
    }

    /**
     * The OK button has no listener, so it only dismisses. Touching outside does not cancel the
     * dialog, but back still does.
     */
    private void showErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.Log_in_failed);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showNotSignedUpDialog() {
        // Hides loading itself, because onStateChanged reaches this dialog without going through
        // showLoginError.
        hideLoading();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(getString(R.string.The_cyvabex_id_did_not_sign_up));
        // The message starts with the ID as returned by getLoginId.
        builder.setMessage(getLoginId() + " " + getString(R.string.The_phone_number_did_not_sign_up_description));
        builder.setPositiveButton(getString(R.string.Sign_up), this::onSignUpClicked);
        builder.setNegativeButton(R.string.Cancel, this::onCancelClicked);
        // Back cancels the dialog and is tracked the same way as the Cancel button; touches
        // outside are ignored.
        builder.setOnCancelListener(this::onCancelDismissed);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Finishes the host activity with result 3.
     */
    private void onSignUpClicked(DialogInterface dialog, int which) {
        getActivity().setResult(3);
        getActivity().finish();
    }

    private void onCancelClicked(DialogInterface dialog, int which) {
        EventTracker.trackEventPairs(getContext(), "signupLoginResult",
                "action", "login",
                "type", "cyvabexId",
                "result", "cancel");
    }

    private void onCancelDismissed(DialogInterface dialog) {
        EventTracker.trackEventPairs(getContext(), "signupLoginResult",
                "action", "login",
                "type", "cyvabexId",
                "result", "cancel");
    }

    /**
     * Only the length is checked, 4 to 16 inclusive. A 3- or 17-character password shows a toast
     * and returns null, which stops performNext.
     */
    private String getValidPassword() {
        String password = mEtPassword.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            ToastUtils.showToast(getContext(), R.string.Please_enter_digit_password);
            return null;
        } else {
            return password;
        }
    }

    //endregion
}
