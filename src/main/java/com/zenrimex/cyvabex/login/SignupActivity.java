/*
 * Runs phone-number sign-up on top of the base login screen's fields and dialogs. onNextClick
 * validates input, saves the country code and password, and asks the Mtc service whether the
 * number already has an account. A new number follows one of two paths. For "+86" numbers, an SMS
 * code is sent and VerifyActivity opens. For all others, a client auth code is fetched and the
 * account is created directly. A number that is already registered can log in instead, and the
 * result arrives through onStateChanged. Each Mtc request registers a callback cookie that is
 * subscribed to this activity, and every failure ends in handleSignupError or handleLoginError,
 * which unlock the inputs again.
 */
package com.zenrimex.cyvabex.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.UserSessionManager;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeDrawables;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends BaseLoginActivity
        implements MtcDelegate.StateListener {
    /**
     * Phone number from the last confirmed SMS verification; a change to a different number resets
     * MtcDelegate's request counters in onVerifyConfirm.
     */
    private String lastPhone;
    /**
     * Set in each onNextClick from isCnBuild and read later by showPhoneConfirm to pick the SMS
     * path or the client auth code path.
     */
    private boolean chinaNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared login layout is relabelled for sign-up: the Sign_up button text, no help
        // link, and a visible password field with showPasswordButton unselected.
        nextButton.setText(getString(R.string.Sign_up));
        loginHelpView.setVisibility(View.GONE);

        passwordEdit.setHint(R.string.Set_digit_password);
        ViewUtils.setPasswordVisible(passwordEdit, true);
        showPasswordButton.setSelected(false);

        loginOptionView.setText(R.string.Dont_have_phone_number);
        // Kids mode tints the "Dont_have_phone_number" option, and paid mode hides it, so that
        // mode offers no switch to CyvaBexIdLoginActivity.
        if (App.isKidsMode()) {
            loginOptionView.setTextColor(ThemeDrawables.getThemeColor(this));
        }
        if (App.isPaidMode()) {
            loginOptionView.setVisibility(View.GONE);
        }
        termsPrivacyLayout.setVisibility(View.VISIBLE);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.Phone_number_sign_up));
        }
    }

    @Override
    protected boolean hasLoginHelp() {
        return false;
    }

    @Override
    protected void onDestroy() {
        MtcDelegate.removeListener(this);
        MtcNotify.unSubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 4 is the one openVerifyActivity passes to VerifyActivity, so backing out of
        // verification is tracked as a sign-up cancel.
        if (requestCode == 4 && resultCode == RESULT_CANCELED) {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                    "action", "signup", "type", "phone", "result", "cancel"
            });
        }
    }

    public boolean isCnBuild() {
        // True only when the country code field reads exactly "+86"; "+860" or an empty field give
        // false.
        return TextUtils.equals(countryCodeEdit.getText().toString(), "+86");
    }

    @Override
    protected void onNextClick() {
        EventTracker.trackEventPairs(this, "signup_click", new String[]{"type", "phone"});
        hideKeyboardLater(phoneEdit);
        hideKeyboardLater(passwordEdit);
        // Checks run in order (phone, password, terms, rate limit, LaunchActivity gate), and each
        // failing check returns before any input is locked or any state is saved.
        String phoneNumber = getValidPhoneNumber();
        if (phoneNumber == null) return;
        String password = getValidPassword();
        if (password == null) return;
        if (!termsCheckBox.isChecked()) {
            showTermsPrivacyAlert();
            return;
        }
        chinaNumber = isCnBuild();
        // The request rate limit is checked only for "+86" numbers, since only that path sends an
        // SMS.
        if (chinaNumber && !MtcDelegate.canRequest(this)) {
            showTooFrequentDialog();
            return;
        }

        if (!LaunchActivity.hasResult(this, 1, "", phoneNumber)) {
            return;
        }
        logDebug("onLogin:" + phoneNumber);
        // Inputs stay locked until a result handler (showPhoneConfirm, showAlreadySignedUp, or an
        // error handler) calls unlockInputs.
        lockInputs();
        App.setPhoneNumber(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
        // The password is stored now because createAccount and the already-signed-up login read it
        // back from ProfileManager later.
        ProfileManager.getInstance(this).setPassword(password);
        MtcDelegate.connectWithDefaults(this);
        // Five retries means up to six query attempts in total before a failure reaches
        // handleSignupError.
        startQueryAccount(5);
        EventTracker.trackEventPairs(this, "signupLogin", new String[]{
                "action", "signup", "type", "phone"
        });
    }

    @OnClick(R.id.tv_login_option)
    void onLoginCyvaBexId() {
        EventTracker.trackEventPairs(this, "signupCyvaBexIdClick", new String[0]);
        CyvaBexIdLoginActivity.start(this, 2, false);
    }

    private String getValidPassword() {
        String password = passwordEdit.getText().toString();
        // Only the length is checked, 4 to 16 inclusive: "123" is rejected with a toast, and any
        // 4-character string passes.
        if (password.length() < 4 || password.length() > 16) {
            ToastUtils.showToast(this, R.string.Please_set_digit_password);
            return null;
        }
        return password;
    }

    // MtcDelegate.StateListener
    @Override
    public void onNetChanged(int network, int wifi) {

    }

    // MtcDelegate.StateListener
    @Override
    public void onStateChanged(int statId, int reason) {
        // Only states 16, 15 and 19 are acted on, and only while the listener is registered, which
        // happens in onLoginExistingAccount. State 16 completes the login; 15 and 19 pass the
        // reason code to handleLoginError.
        switch (statId) {
            case 16:
                onLoginSuccess();
                break;
            case 15:
            case 19:
                handleLoginError(reason);
                break;
            default:
                break;
        }
    }

    // Query Account
    private void startQueryAccount(final int retry) {
        // The lambda captures the current retry count, so each new attempt gets its own callback,
        // with its own cookie, holding the remaining count.
        final int cookie = MtcNotify.addCallback((name, cookie2, info) ->
                onQueryAccountNotify(retry, name, cookie2, info));
        // Subscribing the cookie to this activity ties it to the MtcNotify.unSubscribe call in
        // onDestroy.
        MtcNotify.addSubscribe(this, cookie);
        int r = MtcUe.Mtc_UeQueryAccount(cookie, 1,
                ProfileManager.getInstance(this).getPhoneNumber());
        // A call that the service rejects right away gets no notification, so the failure path is
        // posted to MtcDelegate.handler and runs after this method returns, with local code -2.
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onQueryAccountFailed(cookie));
        }
    }

    private void onQueryAccountNotify(final int retry, String name, int cookie, String info) {
        logDebug("mtcUeQueryAccount name:" + name + "cookie" + cookie
                + "info" + info);
        // The callback is removed first, so each cookie is handled at most once.
        MtcNotify.removeCallback(cookie);
        if ("MtcUeQueryAccountOkNotification".equals(name)) {
            JSONObject object;
            try {
                object = new JSONObject(info);
                int r = object.optInt("MtcUeReasonKey");
                // Reason 1 continues sign-up and reason 0 offers a login; any other reason value
                // takes neither branch.
                if (r == 1) {
                    showPhoneConfirm();
                } else if (r == 0) {
                    showAlreadySignedUp();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                handleSignupError(-1002);
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(name)) {
            JSONObject object;
            // -1002 stays the code if info cannot be parsed or has neither key; MtcUeReasonKey
            // takes precedence over MtcCliStatusCodeKey.
            int r = -1002;
            try {
                object = new JSONObject(info);
                if (object.has("MtcUeReasonKey")) {
                    r = object.optInt("MtcUeReasonKey");
                } else if (object.has("MtcCliStatusCodeKey")) {
                    r = object.optInt("MtcCliStatusCodeKey");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only codes 6 and 57611 are retried, and only with the network up. For example,
            // retry=1 with r=6 queries again with retry=0, and a second failure then goes to
            // handleSignupError.
            if (retry > 0 && (r == 6 || r == 57611) && MtcDelegate.checkNet(App.getInstanceFrom(this))) {
                startQueryAccount(retry - 1);
            } else {
                handleSignupError(r);
            }
        }
    }

    private void onQueryAccountFailed(int cookie) {
        MtcNotify.removeCallback(cookie);
        handleSignupError(-2);
    }

    private void showPhoneConfirm() {
        unlockInputs();
        // "+86" numbers go through showLoginConfirm and the SMS code. Others get a confirm dialog
        // whose OK fetches a client auth code and creates the account without a user-entered code.
        if (chinaNumber) {
            showLoginConfirm();
        } else {
            AlertDialog.Builder sb = new AlertDialog.Builder(this)
                    .setTitle(R.string.Phone_number_confirmation)
                    .setPositiveButton(R.string.OK, this::onConfirmOk)
                    .setNegativeButton(getString(R.string.Change_number), this::onChangeNumberSignup)
                    .setOnCancelListener(this::onConfirmCancel);
            String string = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
            sb.setMessage(getString(R.string.Phone_number_signup_confirm_description, string));
            sb.show();
        }
    }

    private void onConfirmOk(DialogInterface dialogInterface, int which) {
        // Inputs are locked again because showPhoneConfirm unlocked them before showing the
        // dialog.
        lockInputs();
        requestClientAuthCode();
    }

    private void onChangeNumberSignup(DialogInterface dialogInterface, int which) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
        phoneEdit.requestFocus();
    }

    private void onConfirmCancel(DialogInterface dialogInterface) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
    }


    // Request AuthCode
    private void requestAuthCode() {
        // Post-increment: the current count is sent with this request, and the shared counter
        // moves on for the next one.
        int authCodeCount = MtcDelegate.requestCount++;
        // The literal "%s" is passed as the first format argument, so the resulting message still
        // contains a %s placeholder, with only the app name filled in.
        String content = getString(
                R.string.Verification_code_received_description_format, "%s", MtcDelegate.getAppName());
        int cookie = MtcNotify.addCallback((name, cookie2, info) ->
                onAuthCodeNotify(name, cookie2, info));
        MtcNotify.addSubscribe(this, cookie);
        int r = MtcUe.Mtc_UeRequestAuthCode(0, cookie,
                1,
                ProfileManager.getInstance(this).getPhoneNumber(), 2000,
                authCodeCount, "sms", content,
                MtcDelegate.resolveAppName(this));
        // recordRequest runs only when the call is accepted, so rejected calls do not count toward
        // MtcDelegate.canRequest. A rejected call fails with local code -5.
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onAuthCodeFailed(cookie));
        } else {
            MtcDelegate.recordRequest(this);
        }
    }

    private void onAuthCodeNotify(String name, int cookie, String info) {
        logDebug("mtcUeRequestAuthCode name:" + name + "cookie" + cookie
                + "info" + info);
        MtcNotify.removeCallback(cookie);
        if ("MtcUeRequestAuthCodeOkNotification".equals(name)) {
            // Success only means the code was sent; the user then enters it in VerifyActivity,
            // whose result comes back to onActivityResult with request code 4.
            openVerifyActivity();
        } else if ("MtcUeRequestAuthCodeDidFailNotification".equals(name)) {
            JSONObject object;
            try {
                object = new JSONObject(info);
                int r = object.optInt("MtcUeReasonKey");
                handleSignupError(r);
            } catch (JSONException e) {
                e.printStackTrace();
                handleSignupError(-1004);
            }
        }
    }

    private void onAuthCodeFailed(int cookie) {
        MtcNotify.removeCallback(cookie);
        handleSignupError(-5);
    }

    private void openVerifyActivity() {
        unlockInputs();
        // The phone number comes from ProfileManager, not from the edit fields, so it is the
        // number that was queried and sent the code.
        VerifyActivity.startForResult(this, "signup", "phone", ProfileManager.getInstance(this).getPhoneNumber(), 4);
    }

    // Request Client AuthCode
    private void requestClientAuthCode() {
        // Same cookie pattern as the other requests: subscribe, call, and post local code -5 if
        // the call is rejected at once.
        final int cookie = MtcNotify.addCallback(this::onClientAuthCodeNotify);
        MtcNotify.addSubscribe(this, cookie);
        int r = MtcUe.Mtc_UeRequestClientAuthCode(
                2, cookie,
                1,
                ProfileManager.getInstance(this).getPhoneNumber(), 2000);
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onClientAuthCodeFailed(cookie));
        }
    }

    private void onClientAuthCodeNotify(String name, int cookie, String info) {
        logDebug("mtcUeRequestClientAuthCode name:" + name + "cookie" + cookie
                + "info" + info);
        MtcNotify.removeCallback(cookie);
        if ("MtcUeRequestClientAuthCodeOkNotification".equals(name)) {
            JSONObject object;
            try {
                object = new JSONObject(info);
                // optString gives an empty string when the key is absent, and that value is still
                // passed to createAccount.
                String code = object.optString("MtcUeAuthCodeKey");
                createAccount(code);
            } catch (JSONException e) {
                e.printStackTrace();
                // -1004 marks unparseable info for both the success and the failure notification.
                handleSignupError(-1004);
            }
        } else if ("MtcUeRequestClientAuthCodeDidFailNotification".equals(name)) {
            JSONObject object;
            try {
                object = new JSONObject(info);
                int r = object.optInt("MtcUeReasonKey");
                handleSignupError(r);
            } catch (JSONException e) {
                e.printStackTrace();
                handleSignupError(-1004);
            }
        }
    }

    private void onClientAuthCodeFailed(int cookie) {
        MtcNotify.removeCallback(cookie);
        handleSignupError(-5);
    }

    // Create Account
    private void createAccount(String code) {
        int cookie = MtcNotify.addCallback((name, cookie2, info) ->
                onCreateAccountNotify(name, cookie2, info));
        MtcNotify.addSubscribe(this, cookie);
        // The account is created from the auth code, the stored phone number and the password
        // saved in onNextClick.
        int r = MtcUe.Mtc_UeCreateWithAuthCode(cookie, code, 1,
                ProfileManager.getInstance(this).getPhoneNumber(),
                ProfileManager.getInstance(this).getPassword());
        if (r != Mtc.ZOK) {
            // A rejected create call fails with local code -3; a failure notification whose info
            // cannot be parsed uses -1003.
            MtcDelegate.handler.post(() -> onCreateAccountFailed(cookie));
        }
    }

    private void onCreateAccountNotify(String name, int cookie, String info) {
        logDebug("mtcUeCreateWithAuthCode name:" + name + "cookie" + cookie
                + "info" + info);
        MtcNotify.removeCallback(cookie);
        if ("MtcUeCreateOkNotification".equals(name)) {
            onAccountCreated();
        } else if ("MtcUeCreateDidFailNotification".equals(name)) {
            try {
                JSONObject object = new JSONObject(info);
                int r = object.optInt("MtcUeReasonKey");
                handleSignupError(r);
            } catch (JSONException e) {
                e.printStackTrace();
                handleSignupError(-1003);
            }
        }
    }

    private void onCreateAccountFailed(int cookie) {
        MtcNotify.removeCallback(cookie);
        handleSignupError(-3);
    }

    /**
     * The new account is logged in and provisioned first; then the phone is marked as not
     * verified, LaunchActivity finishes with the current user, and the sign-up date is recorded
     * last.
     */
    private void onAccountCreated() {
        logDebug("signUpOk");
        StatisticsRecorder.recordOnce(this, "user_activate");
        MtcDelegate.login(this, 1);
        MtcProf.Mtc_ProfSaveProvision();
        ProfileManager.getInstance(this).setPhoneNotVerified(ProfileManager.getInstance(this).getPhoneNumber());
        LaunchActivity.finishWithCurrentUser(this);
        ProfileManager.getInstance(this).markSignUpDate();
    }

    /**
     * Sign-up failures always unlock inputs first. The network check decides between a plain
     * network message, tracked as "-7;state;code", and the service-error path, which also sends
     * diagnostics feedback.
     */
    private void handleSignupError(int errorCode) {
        unlockInputs();
        if (!MtcDelegate.checkNet(this)) {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                    "action", "signup", "type", "phone", "result", "fail", "error",
                    "-7;" + MtcDelegate.getState() + ";" + errorCode
            });
            showError(getString(R.string.Please_check_the_network_and_try_again));
        } else {
            String errorMessage = MtcDelegate.getErrorMessage(errorCode);
            EventTracker.trackEventPairs(this, "signup_fail_country", new String[]{
                    "error", ProfileManager.getInstance(this).getCountryCode() + ";" + errorMessage + ";" + MtcDelegate.getState()
            });
            String error = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                    "action", "signup", "type", "phone", "result", "fail", "error",
                    error
            });
            MtcDiagnostics.sendFeedback(
                    0, false, "signup_fail:" + errorCode + error,
                    "signup_fail");
            // Code 5 is logged as login_block and gets showServiceUnavailableDialog instead of
            // showError.
            if (errorCode == 5) {
                EventTracker.trackEventPairs(this, "login_block", new String[0]);
                showServiceUnavailableDialog();
            } else {
                // For example, a rejected query call (-2) shows the
                // Service_temporarily_unavailable text followed by " (code:-2)".
                showError(getString(R.string.Service_temporarily_unavailable)
                        + " (code:" + errorCode + ")");
            }
        }
    }

    private void showAlreadySignedUp() {
        unlockInputs();
        showAlreadySignedUpDialog();
    }

    private void showAlreadySignedUpDialog() {
        // The message is the country code, a space, the number, a space, and then the description
        // text.
        AlertDialog.Builder sb = new AlertDialog.Builder(this);
        sb.setTitle(getString(R.string.The_phone_number_have_signed_up));
        StringBuilder builder = new StringBuilder();
        builder.append(countryCodeEdit.getText().toString());
        builder.append(" ");
        builder.append(phoneEdit.getText().toString());
        builder.append(" ");
        builder.append(getString(R.string.The_phone_number_have_signed_up_description));
        String content = builder.toString();
        sb.setMessage(content);
        sb.setPositiveButton(getString(R.string.Log_in), this::onLoginExistingAccount);
        sb.setNegativeButton(R.string.Cancel, this::onAlreadySignedUpCancel);
        sb.setOnCancelListener(this::onAlreadySignedUpDismiss);
        Dialog dialog = sb.create();
        // Touches outside do not close the dialog; back still cancels it, and that is tracked by
        // onAlreadySignedUpDismiss.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onLoginExistingAccount(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // The dialog is dismissed before inputs are locked; they stay locked until onStateChanged
        // leads to success or to handleLoginError.
        lockInputs();
        // Registering here routes the login state changes to onStateChanged; onLoginSuccess and
        // finishWithResult remove the listener again, and onDestroy also removes it.
        MtcDelegate.addListener(this);
        // Logs in with the password saved in onNextClick. The result arrives in
        // onStateChanged.
        MtcDelegate.login(this, 1);
    }

    private void onAlreadySignedUpCancel(DialogInterface dialogInterface, int which) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
    }

    private void onAlreadySignedUpDismiss(DialogInterface dialogInterface) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
    }

    // Login
    private void onLoginSuccess() {
        // The provision is saved and the listener removed before the activity finishes, so no
        // later state change reaches this finished screen.
        MtcProf.Mtc_ProfSaveProvision();
        StatisticsRecorder.recordOnce(this, "user_activate");
        MtcDelegate.removeListener(this);
        MtcDelegate.setLoginedUser(this, MtcProf.Mtc_ProfGetCurUser());
        // Result 4 tells the caller the user is now logged in; it is set before finish so the
        // caller receives it.
        setResult(4);
        finish();
        App.getInstanceFrom(this).onLogin();
        ThemeManager.getInstance().reset();
        UserSessionManager.onUserInitialized(this);
    }

    /**
     * Result 2 is returned when the login fails with 57603, handing control back to the caller
     * instead of showing a dialog.
     */
    private void finishWithResult() {
        MtcDelegate.removeListener(this);
        setResult(2);
        finish();
    }

    private void handleLoginError(int errorCode) {
        // 57603 is tracked as "wrongPassword" and every other code as a failure with its value,
        // before the network check runs.
        if (errorCode == 57603) {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                    "action", "signup_to_login", "type", "phone", "result", "wrongPassword"
            });
        } else {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                    "action", "signup_to_login", "type", "phone", "result", "fail", "error",
                    String.valueOf(errorCode)
            });
        }
        unlockInputs();
        // A lost network outranks every code, so 57603 ends the activity only when the network
        // check passes.
        if (!MtcDelegate.checkNet(this)) {
            showLoginFailedDialog(getString(R.string.Please_check_the_network_and_try_again));
        } else if (errorCode == -1002 || errorCode == 57606 || errorCode == 57611) {
            String error = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
            MtcDiagnostics.sendFeedback(
                    0, false, "login_fail:" + errorCode + error,
                    "login_fail");
            showLoginFailedDialog(getString(R.string.Service_temporarily_unavailable)
                    + " (code:" + errorCode + ")");
        } else if (errorCode == 2) {
            showLoginFailedDialog(getString(R.string.Incorrect_verification_code));
        } else if (errorCode == 3 || errorCode == 4) {
            showLoginFailedDialog(getString(R.string.Verification_code_expired_description));
        } else if (errorCode == 57603) {
            finishWithResult();
        } else if (errorCode == 5) {
            EventTracker.trackEventPairs(this, "login_block", new String[0]);
            showServiceUnavailableDialog();
        } else {
            showLoginFailedDialog(getString(R.string.Service_temporarily_unavailable)
                    + " (code:" + errorCode + ")");
        }
    }


    private void showError(String message) {
        // No dialog is built once the activity is finishing, so a late callback does not try to
        // show one on a closing window.
        if (isFinishing()) return;
        AlertDialog.Builder ab = new AlertDialog.Builder(this);
        ab.setTitle(R.string.Sign_up_failed);
        ab.setMessage(message);
        ab.setPositiveButton(R.string.OK, null);
        Dialog dialog = ab.create();
        // Only the OK button or back closes the dialog, which has no click handler.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showLoginConfirm() {
        AlertDialog.Builder sb = new AlertDialog.Builder(this)
                .setTitle(R.string.Phone_number_verification).setPositiveButton(R.string.OK, this::onVerifyConfirm)
                .setNegativeButton(getString(R.string.Change_number), this::onLoginChangeNumber)
                .setOnCancelListener(this::onLoginConfirmCancel);
        String cs = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
        sb.setMessage(getString(R.string.Phone_number_login_confirm_description, cs));
        sb.show();
    }

    private void onVerifyConfirm(DialogInterface dialogInterface, int which) {
        EventTracker.trackEventPairs(this, "signup_verify", new String[0]);
        lockInputs();
        // getValidPhoneNumber may return null here; null then replaces lastPhone, and the counters
        // are not reset because the check requires a non-empty lastPhone.
        String phoneNumber = getValidPhoneNumber();
        // For example, lastPhone "5551234" followed by a confirmed "5559876" resets the counters;
        // the first confirmation, with lastPhone still null, does not.
        if (!TextUtils.isEmpty(lastPhone) && !TextUtils.equals(phoneNumber, lastPhone)) MtcDelegate.resetCounters();
        lastPhone = phoneNumber;
        // requestAuthCode runs 800 ms later on the nextButton view's message queue, with inputs
        // already locked.
        nextButton.postDelayed(this::requestAuthCode, 800);
    }

    private void onLoginChangeNumber(DialogInterface dialogInterface, int which) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
        // Focus moves to the phone field for editing; inputs were already unlocked by
        // showPhoneConfirm.
        phoneEdit.requestFocus();
    }

    private void onLoginConfirmCancel(DialogInterface dialogInterface) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                "action", "signup", "type", "phone", "result", "cancel"
        });
    }

    @Override
    public String getLogTag() {
        // Fixed tag for this class's logDebug output, which includes the raw notification info of
        // each request.
        return "SignupActivity";
    }

}
