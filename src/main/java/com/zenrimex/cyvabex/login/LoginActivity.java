/*
 * Runs phone-number-and-password login on the shared login form, plus an SMS verification path
 * reached through the forgot-password link. A Log in tap checks the input, stores the password,
 * connects the client and registers this activity as a state listener, so the outcome comes back
 * through onStateChanged. The forgot-password path queries the account through a notification
 * callback keyed by a cookie. If the account exists, it asks for confirmation, requests an SMS
 * code and opens the verification screen with request code 4. Failures from both paths end in
 * showLoginError, which records the outcome, restores the inputs and picks a dialog message from
 * the error code.
 */
package com.zenrimex.cyvabex.login;

import android.app.Activity;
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
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.model.SharedFlag;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.login.newlogin.CyvaBexIdLoginActivity;
import com.zenrimex.cyvabex.ui.business.BusinessLoginActivity;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseLoginActivity implements MtcDelegate.StateListener {

    /**
     * Number used for the previous SMS request from the confirm dialog. When a later request uses
     * a different number, the request counters are reset first.
     */
    private String lastPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relabels the shared login form for phone-and-password login and hides the terms and
        // privacy row.
        nextButton.setText(getString(R.string.Log_in));
        loginHelpView.setText(getString(R.string.Forgot_password));
        passwordEdit.setHint(R.string.Your_password);
        // In meeting mode the option link leads to business login. Otherwise it offers ID login,
        // and it is hidden when CyvaBex mode is on and paid mode is off.
        if (App.isMeetingMode()) {
            loginOptionView.setText(R.string.login_to_business_account);
            loginOptionView.setVisibility(View.VISIBLE);
        } else {
            loginOptionView.setText(R.string.Log_in_with_cyvabex_id);
            loginOptionView.setVisibility(App.isCyvaBexMode() && !App.isPaidMode() ? View.GONE : View.VISIBLE);
        }
        termsPrivacyLayout.setVisibility(View.GONE);

        // The flag is used once: when it is set, it is cleared here and the stored password is
        // prefilled, so a later creation of this screen starts empty unless the flag is set again.
        if (SharedFlag.getInstance().isEnabled()) {
            SharedFlag.getInstance().setEnabled(false);
            passwordEdit.setText(ProfileManager.getInstance(this).getPassword());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.Phone_number_log_in));
        }
    }

    @Override
    public void onNetChanged(int netType, int netState) {
    }

    @Override
    protected void onDestroy() {
        // Undoes the listener registration made by registerLoginListener and the notification
        // subscriptions made by queryAccount and requestAuthCode.
        MtcDelegate.removeListener(this);
        MtcNotify.unSubscribe(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request code 4 is the one passed to VerifyActivity.startForResult, so this runs when verification
        // is cancelled. The client stop is posted to the decor view, which runs it after the
        // current result dispatch.
        if (requestCode == 4 && resultCode == Activity.RESULT_CANCELED) {
            getWindow().getDecorView().post(() -> MtcCli.Mtc_CliStop());
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                            "action", "login",
                            "type", "phone",
                            "result", "cancel"
                    }
            );
        }
    }

    /**
     * Starts the login screen through an intent action restricted to this app's package, so paid
     * mode can pick a different screen by action string. Request code 3 is the same one used for
     * the business and ID login launches below.
     */
    public static void start(Activity activity) {
        String action = getLoginAction();
        Intent intent = new Intent(action);
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, 3);
    }

    public static String getLoginAction() {
        if (App.isPaidMode()) {
            return "com.zenrimex.cyvabex.action.cn.LOGIN";
        }
        return "com.zenrimex.cyvabex.action.LOGIN";
    }

    @Override
    protected void onNextClick() {
        // A tap while already logged in just finishes with the current user and logs that trigger,
        // without starting a second login.
        if (MtcDelegate.isLoggedIn()) {
            LaunchActivity.finishWithCurrentUser(this);
            Logger.logUi("onLoginTriggeredWhenLogged", "onLoginTriggeredWhenLogged");
            return;
        }
        EventTracker.trackEventPairs(this, "login_click", new String[]{
                        "type", "phone"
                }
        );
        hideKeyboardLater(phoneEdit);
        hideKeyboardLater(passwordEdit);

        // Either check returning null stops the login before anything is stored or locked.
        // getPassword has already shown its toast by then.
        String phoneNumber = getValidPhoneNumber();
        if (phoneNumber == null) return;

        String password = getPassword();
        if (password == null) return;

        // A false result from LaunchActivity.hasResult ends the attempt here, with the inputs
        // still unlocked.
        if (!LaunchActivity.hasResult(this, 1, "", phoneNumber)) {
            return;
        }

        logDebug("onLogin:" + phoneNumber);

        // App.setPhoneNumber receives the country code text, or an empty string when that field is
        // null. The inputs are locked before the listener is registered, and they are unlocked
        // again only in showLoginError or onAccountNotSignedUp.
        App.setPhoneNumber(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
        ProfileManager.getInstance(this).setPassword(password);
        MtcDelegate.connectWithDefaults(this);
        lockInputs();
        registerLoginListener();

        EventTracker.trackEventPairs(this, "signupLogin", new String[]{
                        "action", "login",
                        "type", "phone"
                }
        );
    }

    @OnClick(R.id.tv_login_help)
    void onLoginHelp() {
        EventTracker.trackEventPairs(this, "loginForgotPasswordClick", new String[]{"type", "phone"});

        hideKeyboardLater(phoneEdit);
        hideKeyboardLater(passwordEdit);

        String phoneNumber = getValidPhoneNumber();
        if (phoneNumber == null) return;

        // Rate check comes before any network work, so a too-frequent request only shows a dialog.
        if (!MtcDelegate.canRequest(this)) {
            showTooFrequentDialog();
            return;
        }

        if (!LaunchActivity.hasResult(this, 1, "", phoneNumber)) {
            return;
        }
        showProgressDialog(R.string.Wait_for_a_moment_please);

        // Clears the stored password before connecting, because this path continues with an
        // account query instead of a password login.
        ProfileManager.getInstance(this).setPassword("");
        MtcDelegate.connectWithDefaults(this);

        // The initial count of 5 allows up to five retries, so at most six queries in total.
        queryAccount(5);
        EventTracker.trackEventPairs(this, "signupLogin", new String[]{
                "action", "login",
                "type", "phone"
        });
    }

    @OnClick(R.id.tv_login_option)
    void onLoginCyvaBexId() {
        // Meeting mode goes to business login with request code 3. Otherwise the state listener is
        // detached before handing over to ID login, so this screen no longer reacts to login
        // states.
        if (App.isMeetingMode()) {
            BaseActivity.openActivityForResult(this, BusinessLoginActivity.class, 3);
            return;
        }
        EventTracker.trackEventPairs(this, "loginCyvaBexIdClick", new String[0]);
        MtcDelegate.removeListener(this);
        CyvaBexIdLoginActivity.start(this, 3, true);
    }

    private String getPassword() {
        // Checks only the length, 4 to 16 characters inclusive: "123" is rejected, a 16-character
        // password passes and a 17-character one is rejected.
        String password = passwordEdit.getText().toString();
        if (password.length() < 4 || password.length() > 16) {
            ToastUtils.showToast(this, R.string.Please_enter_digit_password);
            return null;
        }
        return password;
    }

    @Override
    public void onStateChanged(int state, int reason) {
        // Only states 15, 19 and 16 are handled, and every other state is ignored. For 15 and 19,
        // reason 0xE104 shows the not-signed-up dialog instead of an error.
        switch (state) {
            case 15:
            case 19:
                if (reason == 0xE104) {
                    onAccountNotSignedUp();
                } else {
                    showLoginError(reason);
                }
                break;
            case 16:
                onActivateUser();
                break;
        }
    }

    private void queryAccount(final int retryCount) {
        // Each query gets a fresh cookie whose callback captures retryCount, so a retry's result
        // is handled with the decremented count. The cookie is subscribed to this activity so that
        // onDestroy's unSubscribe covers it.
        final int queryAccountCookie = MtcNotify.addCallback((name, cookie, info) -> onQueryAccountResult(retryCount, name, cookie, info));
        MtcNotify.addSubscribe(this, queryAccountCookie);
        int ret = MtcUe.Mtc_UeQueryAccount(queryAccountCookie, 1, ProfileManager.getInstance(this).getPhoneNumber());
        logDebug("query account result:" + ret);
        // On a non-ZOK return, the cancellation is posted to MtcDelegate.handler rather than run
        // inline. It removes the callback and reports error -2.
        if (ret != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onQueryAccountCancelled(queryAccountCookie));
        }
    }

    private void onQueryAccountResult(int retryCount, String name, int cookie, String info) {
        logDebug("mtcUeQueryAccount name:" + name + "cookie" + cookie + "info" + info);
        // The callback is removed before the name is checked, so each cookie is handled once.
        MtcNotify.removeCallback(cookie);
        // A failure notification that has neither key, or whose info is not valid JSON, is
        // reported as -1002.
        int reason = -1002;
        if ("MtcUeQueryAccountOkNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int result = jsonObject.optInt("MtcUeReasonKey");
                // optInt returns 0 for a missing key, so a success notification without
                // MtcUeReasonKey is treated as an existing account. Values other than 0 and 1 take
                // no action here.
                if (result == 1) {
                    onAccountNotSignedUp();
                } else if (result == 0) {
                    onAccountExists();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showLoginError(-1002);
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(name)) {
            try {
                JSONObject object = new JSONObject(info);
                // MtcUeReasonKey takes precedence over MtcCliStatusCodeKey when both are present.
                if (object.has("MtcUeReasonKey")) {
                    reason = object.optInt("MtcUeReasonKey");
                } else if (object.has("MtcCliStatusCodeKey")) {
                    reason = object.optInt("MtcCliStatusCodeKey");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Retries happen only for reason 6 or 57611, with retries left and a working network.
            // For example, reason 6 with retryCount 0 goes straight to showLoginError(6).
            if (retryCount > 0 && (reason == 6 || reason == 57611)) {
                if (MtcDelegate.checkNet(App.getInstanceFrom(this))) {
                    queryAccount(retryCount - 1);
                } else {
                    showLoginError(reason);
                }
            } else {
                showLoginError(reason);
            }
        }
    }

    private void onQueryAccountCancelled(int queryAccountCookie) {
        MtcNotify.removeCallback(queryAccountCookie);
        showLoginError(-2);
    }

    private void registerLoginListener() {
        MtcDelegate.addListener(this);
        MtcDelegate.login(this, 1);
    }

    private void onAccountExists() {
        // Hides progress and asks for SMS confirmation.
        askForVerification();
    }

    public void askForVerification() {
        dismissProgressDialog();
        showVerificationConfirmDialog();
    }

    private void requestAuthCode() {
        // Post-increment: if the counter is 2, the request sends 2 and the counter becomes 3.
        int requestCount = MtcDelegate.requestCount++;
        // Passes a literal "%s" as the first format argument. The template sent with the request
        // therefore keeps a %s placeholder, while the app name is filled in now.
        String format = getString(R.string.Verification_code_received_description_format,
                "%s", MtcDelegate.getAppName());
        final int cookie = MtcNotify.addCallback((name, cookie1, info) -> onRequestAuthCodeResult(name, cookie1, info));
        MtcNotify.addSubscribe(this, cookie);
        int ret = MtcUe.Mtc_UeRequestAuthCode(0, cookie,
                1,
                ProfileManager.getInstance(this).getPhoneNumber(),
                2000, requestCount,
                "sms", format, MtcDelegate.resolveAppName(this));
        // A failed call reports -5 through the handler. Only an accepted call is counted by
        // recordRequest.
        if (ret != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onRequestAuthCodeCancelled(cookie));
        } else {
            MtcDelegate.recordRequest(this);
        }
    }

    private void onRequestAuthCodeResult(String name, int cookie, String info) {
        logDebug("mtcUeRequestAuthCode name:" + name + "cookie" + cookie + "info" + info);
        MtcNotify.removeCallback(cookie);
        // On success, the progress dialog is closed and VerifyActivity opens with request code 4.
        // On failure, the reason comes from MtcUeReasonKey, which is 0 when missing, or is -1004
        // when info is not JSON.
        if ("MtcUeRequestAuthCodeOkNotification".equals(name)) {
            onVerificationCodeSent();
        } else if ("MtcUeRequestAuthCodeDidFailNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(info);
                int reason = jsonObject.optInt("MtcUeReasonKey");
                showLoginError(reason);
            } catch (JSONException e) {
                e.printStackTrace();
                showLoginError(-1004);
            }
        }
    }

    private void onRequestAuthCodeCancelled(int cookie) {
        MtcNotify.removeCallback(cookie);
        showLoginError(-5);
    }

    private void onVerificationCodeSent() {
        dismissProgressDialog();
        VerifyActivity.startForResult(this, "login", "phone", ProfileManager.getInstance(this).getPhoneNumber(), 4);
    }

    private void onActivateUser() {
        // Records the statistic once and detaches the listener before finishing, then runs the
        // app-wide login hooks: theme reset and session initialisation.
        StatisticsRecorder.recordOnce(this, "user_activate");
        MtcDelegate.removeListener(this);
        MtcProf.Mtc_ProfSaveProvision();
        LaunchActivity.finishWithCurrentUser(this);
        App.getInstanceFrom(this).onLogin();
        ThemeManager.getInstance().reset();
        UserSessionManager.onUserInitialized(this);
    }

    private void showLoginError(int err) {
        // Analytics runs first: 57603 is tagged wrongPassword, and every other code is tagged fail
        // along with the code.
        logDebug("login failed:" + err);
        if (err == 57603) {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                            "action", "login",
                            "type", "phone",
                            "result", "wrongPassword",
                    }
            );
        } else {
            EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                            "action", "login",
                            "type", "phone",
                            "result", "fail",
                            "error", String.valueOf(err),
                    }
            );
        }
        // The progress dialog is closed and the inputs are unlocked for every error. The network
        // check comes before the code switch, so when offline the network message is shown
        // whatever the code.
        dismissProgressDialog();
        unlockInputs();
        String description = getString(R.string.Please_check_the_network_and_try_again);
        if (!MtcDelegate.checkNet(this)) {
            showLoginFailedDialog(description);
            return;
        }
        // Codes 3 and 4 share the expired text, 2 gives incorrect code and 57603 gives password
        // error. Code 5 shows the service-unavailable dialog instead and returns.
        switch (err) {
            case 3:
                description = getString(R.string.Verification_code_expired_description);
                break;
            case 2:
                description = getString(R.string.Incorrect_verification_code);
                break;
            case 4:
                description = getString(R.string.Verification_code_expired_description);
                break;
            case 5:
                EventTracker.trackEventPairs(this, "login_block", new String[0]);
                showServiceUnavailableDialog();
                return;
            case 57603:
                description = getString(R.string.Password_error_description);
                break;
            case 57606:
            case 57611:
            case -1002:
                // The feedback text is "login_fail:" plus the code, followed by the last client
                // error and the delegate state, for example "login_fail:57606" and then both
                // values.
                String extraInfo = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
                MtcDiagnostics.sendFeedback(0, false, "login_fail:" + err + extraInfo, "login_fail");
                // fall through
            default:
                // While not logged in, the text becomes the unavailable message with the code
                // appended, for example " (code:-2)". While logged in, the network text stays.
                if (!MtcDelegate.isLoggedIn()) {
                    description = getString(R.string.Service_temporarily_unavailable) + " (code:" + err + ")";
                }
                break;
        }
        showLoginFailedDialog(description);
    }

    private void onAccountNotSignedUp() {
        // Reached from both onStateChanged and the account query, so it also clears progress and
        // unlocks the inputs.
        dismissProgressDialog();
        unlockInputs();
        showNotSignedUpDialog();
    }

    protected void showNotSignedUpDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.The_phone_number_did_not_sign_up));
        // The message joins the country code, the number and the description with spaces. Outside
        // touches do not close the dialog, but back still triggers the cancel listener.
        builder.setMessage(countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString()
                + " " + getString(R.string.The_phone_number_did_not_sign_up_description));
        // The positive button reads OK in free CyvaBex mode and Sign up otherwise.
        // onNotSignedUpConfirm acts only in the Sign up case.
        builder.setPositiveButton(App.isCyvaBexMode() && !App.isPaidMode() ? R.string.OK : R.string.Sign_up,
                (dialog, which) -> onNotSignedUpConfirm(dialog, which));
        builder.setNegativeButton(R.string.Cancel, (dialog, which) -> onNotSignedUpCancel(dialog, which));
        builder.setOnCancelListener((DialogInterface.OnCancelListener) dialog -> onNotSignedUpDismiss(dialog));
        final Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onNotSignedUpConfirm(DialogInterface dialog, int which) {
        // Only in the Sign up case does it return result code 3 to the caller and finish.
        if (!App.isCyvaBexMode() || App.isPaidMode()) {
            setResult(3);
            finish();
        }
    }

    private void onNotSignedUpCancel(DialogInterface dialog, int which) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                        "action", "login",
                        "type", "phone",
                        "result", "cancel",
                }
        );
    }

    private void onNotSignedUpDismiss(DialogInterface dialog) {
        // Back-cancelling the dialog is recorded the same way as the Cancel button.
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                        "action", "login",
                        "type", "phone",
                        "result", "cancel",
                }
        );
    }

    /**
     * Also called by LoginCActivity when one-tap login fails.
     */
    public void showVerificationConfirmDialog() {
        String phone = countryCodeEdit.getText().toString() + " " + phoneEdit.getText().toString();
        String message = getString(R.string.Phone_number_login_confirm_description, phone);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.Phone_number_verification)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Runs on OK: stores the country code, shows progress, reads the number
                        // again, then requests the code.
                        App.setPhoneNumber(countryCodeEdit == null ? "" : countryCodeEdit.getText().toString());
                        EventTracker.trackEventPairs(LoginActivity.this, "login_via_sms", new String[0]);
                        showProgressDialog(R.string.Receiving_verification_code);
                        String phoneNumber = getValidPhoneNumber();
                        // No reset on the first request, because lastPhone is empty. A later
                        // request with a different number resets the counters before the new
                        // number is stored.
                        if (!TextUtils.isEmpty(lastPhone) && !TextUtils.equals(phoneNumber, lastPhone)) {
                            MtcDelegate.resetCounters();
                        }
                        lastPhone = phoneNumber;
                        requestAuthCode();
                    }
                })
                .setNegativeButton(getString(R.string.Change_number), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.trackEventPairs(LoginActivity.this, "signupLoginResult", new String[]{
                                        "action", "login",
                                        "type", "phone",
                                        "result", "cancel",
                                }
                        );
                        // Change number logs a cancel and moves focus back to the number field so
                        // it can be edited.
                        phoneEdit.requestFocus();
                    }
                })
                .setOnCancelListener((DialogInterface.OnCancelListener) dialog -> onConfirmDialogDismiss(dialog));
        builder.setMessage(message);
        builder.show();
    }

    private void onConfirmDialogDismiss(DialogInterface dialog) {
        EventTracker.trackEventPairs(this, "signupLoginResult", new String[]{
                        "action", "login",
                        "type", "phone",
                        "result", "cancel",
                }
        );
    }

    @Override
    protected boolean hasLoginHelp() {
        return true;
    }

    @Override
    public String getLogTag() {
        return "LoginActivity";
    }
}
