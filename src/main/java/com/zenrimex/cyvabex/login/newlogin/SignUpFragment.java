/*
 * Drives the sign-up screen on the shared ID and password form. Typing in the ID field schedules
 * checkIdAvailability through SignUpHandler 300 ms later, and each new edit cancels any check
 * still waiting. That check validates locally and then asks the server with
 * MtcUe.Mtc_UeQueryAccount through an MtcNotify callback. The outcome is kept as
 * UsernameValidator's error code and in idFilled, which showIdResult and updateNextButton read.
 * performNext validates the form, stores the password and creates the account through UeRequests.
 * It then finishes into LaunchActivity or shows an error dialog.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpFragment extends BaseCyvaBexIdFragment {
    /**
     * Carries the delayed ID checks; its message is removed on every edit and in onDestroy.
     */
    private SignUpHandler handler = new SignUpHandler(this);
    /**
     * Id of the latest MtcNotify callback; onAccountQueried drops replies whose id no longer
     * matches, so only the newest query updates the UI.
     */
    private int callbackId;
    /**
     * Makes the first-keystroke connect step run only once per fragment instance.
     */
    private boolean firstInput = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBtnNext.setText(getString(R.string.Sign_up));
        mEtPassword.setHint(R.string.Set_digit_password);
        mBtnShowPassword.setSelected(false);
        mViewTermsPrivacy.setVisibility(View.VISIBLE);
        mTvForgotPassword.setVisibility(View.GONE);
        mTvLoginOption.setVisibility(View.GONE);
        mTvIdResult.setVisibility(View.GONE);
        mEtId.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On the first edit only, hasResult and connectWithDefaults run; unlike in
                // performNext, the hasResult result is ignored here.
                if (firstInput) {
                    LaunchActivity.hasResult(getContext(),
                            3,
                            "", "");
                    MtcDelegate.connectWithDefaults(getContext());
                    firstInput = false;
                }
                // Debounce: typing "abc" quickly queues and cancels two checks, leaving one that
                // runs for "abc" 300 ms after the last key.
                handler.removeMessages(SignUpHandler.WHAT_CHECK_USERNAME);
                // An empty field resets the result text and spinner at once instead of waiting for
                // a check.
                if (TextUtils.isEmpty(s)) {
                    idFilled = false;
                    updateNextButton();
                    mTvIdResult.setVisibility(View.GONE);
                    mTvIdResult.setText("");
                    mPbLoading.setVisibility(View.GONE);
                } else {
                    handler.sendEmptyMessageDelayed(SignUpHandler.WHAT_CHECK_USERNAME, 300);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onDestroy() {
        // Drops a queued check so checkIdAvailability does not run after destroy.
        handler.removeMessages(SignUpHandler.WHAT_CHECK_USERNAME);
        super.onDestroy();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    // region Sign up

    @Override
    protected void performNext() {
        EventTracker.trackEventPairs(requireContext(), "signup_click",
                "type", "cyvabexId");
        hideKeyboardDelayed(mEtId);
        hideKeyboardDelayed(mEtPassword);
        final String cyvabexId = getLoginId();
        if (TextUtils.isEmpty(cyvabexId)) {
            return;
        }
        final String password = validatePassword();
        if (password == null) {
            return;
        }
        // Checks run in order: ID, password length, terms checkbox, then hasResult. signupLogin is
        // tracked and the password stored only once all of them pass.
        if (!mCbTermsPrivacy.isChecked()) {
            showTermsNotAcceptedDialog();
            return;
        }
        if (!LaunchActivity.hasResult(requireContext(),
                3,
                "", cyvabexId)) {
            return;
        }
        EventTracker.trackEventPairs(requireContext(), "signupLogin",
                "action", "signup",
                "type", "cyvabexId");
        ProfileManager.getInstance(requireContext()).setPassword(password);
        MtcDelegate.connectWithDefaults(requireContext());
        // The user name and the just-stored password are read back from ProfileManager. Errors
        // become an empty completion after onSignUpError, and loading is hidden on terminate or
        // dispose.
        UeRequests.createAccount(ProfileManager.getInstance().getUserName(),
                ProfileManager.getInstance().getPassword())
                .doOnNext(this::onSignUpResult)
                .doOnError(this::onSignUpError)
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(this::showProgress)
                .doOnTerminate(this::onSignUpTerminate)
                .doOnDispose(this::onSignUpDispose)
                .subscribe();
    }

    private void onSignUpResult(Boolean result) throws Exception {
        finishSignUp();
    }

    /**
     * Assumes every error is a CodedException. -199 is shown as -1003 and -102 as -4, and other
     * codes pass through unchanged. For example, -199 with the network up shows "Service
     * temporarily unavailable (code:-1003)".
     */
    private void onSignUpError(Throwable e) throws Exception {
        int errorCode = ((CodedException) e).getCode();
        if (errorCode == -199) {
            errorCode = -1003;
        } else if (errorCode == -102) {
            errorCode = -4;
        }
        showSignUpError(errorCode);
    }

    private void showProgress(Disposable d) throws Exception {
        showLoading();
    }

    private void onSignUpTerminate() throws Exception {
        hideLoading();
    }

    private void onSignUpDispose() throws Exception {
        hideLoading();
    }

    /**
     * This screen has no forgot-password action; its link is hidden in onViewCreated.
     */
    @Override
    protected void performForgotPassword() {

    }

    /**
     * Unlike LoginFragment.finishLogin, this calls MtcDelegate.login itself before finishing, and
     * it also marks the sign-up date.
     */
    private void finishSignUp() {
        MtcProf.Mtc_ProfSaveProvision();
        StatisticsRecorder.recordOnce(requireContext(), "user_activate");
        MtcDelegate.login(requireContext(), 1);
        LaunchActivity.finishWithCurrentUser(requireActivity());
        ProfileManager.getInstance(requireContext()).markSignUpDate();
        ThemeManager.getInstance().reset();
    }

    /**
     * Offline, it tracks "-7;state;code" and shows the network message. Online, it tracks the last
     * Mtc error and shows a message with the code.
     */
    private void showSignUpError(int errorCode) {
        if (!MtcDelegate.checkNet(requireContext())) {
            EventTracker.trackEventPairs(getActivity(), "signupLoginResult",
                    "action", "signup",
                    "type", "cyvabexId",
                    "result", "fail", "error",
                    "-7;"
                            + MtcDelegate.getState() + ";"
                            + errorCode);
            showSignUpErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
        } else {
            EventTracker.trackEventPairs(getActivity(), "signupLoginResult",
                    "action", "signup",
                    "type", "cyvabexId",
                    "result", "fail", "error",
                    MtcUtil.Mtc_GetLastError());
            showSignUpErrorDialog(getString(R.string.Service_temporarily_unavailable)
                    + " (code:" + errorCode + ")");
        }
    }

    /**
     * Same 4 to 16 character rule as the login screen, with the sign-up toast.
     */
    private String validatePassword() {
        String password = mEtPassword.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            ToastUtils.showToast(getContext(), R.string.Please_set_digit_password);
            return null;
        } else {
            return password;
        }
    }

    // endregion

    // region Username

    private void checkIdAvailability() {
        // Lower-cased before validation and query, so "Alice" is checked as "alice".
        String id = mEtId.getText().toString().toLowerCase();
        // A local failure skips the server query; showIdResult reads whatever error code
        // UsernameValidator now holds.
        if (!UsernameValidator.getInstance().validate(getContext(), id, true)) {
            mPbLoading.setVisibility(View.GONE);
            idFilled = false;
            updateNextButton();
            showIdResult(id);
        } else {
            mTvIdResult.setVisibility(View.GONE);
            mTvIdResult.setText("");
            mPbLoading.setVisibility(View.VISIBLE);
            queryAccount(id);
        }
    }

    private void queryAccount(String id) {
        // Each query registers a new callback and overwrites callbackId, so the reply to an older
        // query is ignored when it arrives.
        callbackId = MtcNotify.addCallback((aName, n, aParam) ->
                onAccountQueried(id, aName, n ,aParam));
        // When MtcDelegate is not initialized, no query is sent, and the spinner shown by
        // checkIdAvailability stays visible until the next edit.
        if (MtcDelegate.isInitialized()) {
            int ret = MtcUe.Mtc_UeQueryAccount(
                    callbackId,
                    3,
                    id);
            if (ret != Mtc.ZOK) {
                // A non-ZOK return is reported as a failed query with error code 6.
                MtcDelegate.handler.post(() -> onQueryFailed(id));
            }
        }
    }

    private void onAccountQueried(String id, String aName, int n, String aParam) {
        // Every reply removes its own callback first, even a stale one, before the id check.
        MtcNotify.removeCallback(n);
        if (callbackId != n) {
            return;
        }
        if ("MtcUeQueryAccountOkNotification".equals(aName)) {
            try {
                JSONObject result = new JSONObject(aParam);
                int reason = result.optInt("MtcUeReasonKey");
                // Reason 1 means available (code 0, idFilled true), and reason 0 means not
                // available (code 1). A missing key reads as 0 through optInt. Any other reason
                // leaves the previous code and idFilled as they were.
                if (reason == 1) {
                    UsernameValidator.getInstance().setErrorCode(0);
                    idFilled = true;
                } else if (reason == 0) {
                    UsernameValidator.getInstance().setErrorCode(1);
                    idFilled = false;
                }
            } catch (JSONException e) {
                UsernameValidator.getInstance().setErrorCode(-1);
                idFilled = false;
                e.printStackTrace();
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(aName)) {
            // Any other notification name changes nothing but still refreshes the UI below.
            UsernameValidator.getInstance().setErrorCode(6);
            idFilled = false;
        }
        // The reply can arrive after the fragment is detached, so views are touched only while it
        // is added.
        if (isAdded()) {
            mPbLoading.setVisibility(View.GONE);
            updateNextButton();
            showIdResult(id);
        }
    }

    private void onQueryFailed(String id) {
        // Removes the callback registered in queryAccount and reports code 6, as the fail
        // notification does.
        MtcNotify.removeCallback(callbackId);
        UsernameValidator.getInstance().setErrorCode(6);
        idFilled = false;
        mPbLoading.setVisibility(View.GONE);
        updateNextButton();
        showIdResult(id);
    }

    private void showIdResult(String id) {
        mTvIdResult.setVisibility(View.VISIBLE);
        // Only error code 0 counts as valid and gets the secondary text color; every other code
        // uses the theme color.
        boolean valid = UsernameValidator.getInstance().getErrorCode() == 0;
        mTvIdResult.setTextColor(valid
                ? ContextCompat.getColor(requireContext(), R.color.text_color_secondary)
                : ThemeDrawables.getThemeColor(getContext()));
        mTvIdResult.setText(UsernameValidator.getInstance().getErrorMessage(requireContext(), id));
    }

    // endregion

    // region Ui

    @Override
    protected void performLoginOption() {

    }

    /**
     * Same dialog rules as the login error dialog: only OK, no cancel on outside touch.
     */
    private void showSignUpErrorDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.Sign_up_failed);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static class SignUpHandler extends WeakHandler<SignUpFragment> {

        /**
         * The only message type; onHandleMessage ignores any other what.
         */
        private static final int WHAT_CHECK_USERNAME = 1;

        SignUpHandler(SignUpFragment fragment) {
            super(fragment);
        }

        /**
         * Runs when the delayed message is delivered, that is, 300 ms after the last non-empty
         * edit.
         */
        @Override
        public void onHandleMessage(Message msg, SignUpFragment fragment) {
            switch (msg.what) {
                case WHAT_CHECK_USERNAME:
                    fragment.checkIdAvailability();
                    break;
            }
        }
    }

    // endregion
}
