/*
 * Collects a phone number, checks that no account exists for it, and then hands the number to
 * VerifyActivity for SMS verification, finishing with RESULT_OK once that screen succeeds. A tap
 * on continue runs validation and a rate-limit check, then an account query whose notification
 * either reports an error or opens a confirmation dialog. Confirming the dialog requests an auth
 * code, and success launches VerifyActivity with request code 2. The phoneNumber field set in
 * onContinue is the number used by the query, the auth-code request and the final profile update.
 * Each MtcNotify callback is registered for a token and removed either when its notification
 * arrives or when the synchronous call is rejected.
 */
package com.zenrimex.cyvabex.login.newlogin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.model.PhoneNumberFormattingWatcher;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeDrawables;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyPhoneActivity extends BaseActivity {

    @BindView(R.id.et_country_code)
    EditText mETCountryCode;
    @BindView(R.id.et_phone)
    EditText mETPhone;
    @BindView(R.id.btn_continue)
    TextView mBtnNext;
    private TextWatcher phoneWatcher;
    private ProgressDialog progressDialog;
    /**
     * Country prefix used for display, stripping, normalization and validation; it is only read in
     * this class, so the "+86" rules in getValidPhoneNumber are the ones applied.
     */
    private String countryCode = "+86";
    /**
     * Number from the last confirmed dialog; a later confirmation with a different number resets
     * the MtcDelegate counters.
     */
    private String lastValidPhone;
    /**
     * Normalized number from the latest onContinue, or null when validation failed.
     */
    private String phoneNumber;
    private String fromSource;

    /**
     * Both start overloads put the caller's origin in "extra_from", which onCreate reads back for
     * analytics.
     */
    public static void start(Fragment f, String from, int requestCode) {
        Intent intent = new Intent(f.getContext(), VerifyPhoneActivity.class);
        intent.putExtra("extra_from", from);
        f. startActivityForResult(intent, requestCode);
    }

    public static void start(Activity activity, String from, int requestCode) {
        Intent intent = new Intent(activity, VerifyPhoneActivity.class);
        intent.putExtra("extra_from", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verify_phone;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Verify_phone);
    }

    @Override
    public String getLogTag() {
        return "VerifyPhoneActivity";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Null when the launcher gave no "extra_from"; it is passed to every tracking call as is.
        fromSource = getIntent().getStringExtra("extra_from");
        EventTracker.trackEventPairs(this, "verifyPhoneCreate", "from", fromSource);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel is tracked before the RESULT_OK guard below returns, so it is still counted.
        if (requestCode == 2 && resultCode == RESULT_CANCELED) {
            EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "cancel");
        }
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 2) {
            EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "ok");
            // Stores the number from the last onContinue; request code 2 matches the one passed in
            // onAuthCodeSent.
            ProfileManager.getInstance(this).setPhoneNumber(phoneNumber);
            setResult(RESULT_OK);
            finish();
        }
    }

    @OnClick(R.id.btn_continue)
    void onContinue() {
        KeyboardUtils.hideKeyboard(this);
        phoneNumber = getValidPhoneNumber();
        if (phoneNumber == null) return;
        if (!MtcDelegate.canRequest(this)) {
            showTooFrequentDialog();
        } else {
            // showProgress also disables the continue button, so a second tap cannot start a
            // parallel query.
            showProgress(R.string.Wait_for_a_moment_please);
            App.setPhoneNumber(countryCode);
            queryAccount();
        }

    }

    private void onAccountNotSignedUp() {
        hideProgress();
        showConfirmDialog();
        EventTracker.trackEventPairs(this, "verifyPhoneContinue", "type", "phone", "from", fromSource);
    }

    private void queryAccount() {
        // The returned token identifies this query; the notification carries it back so the
        // callback can remove itself.
        int token = MtcNotify.addCallback((name, token1, param) -> {
            onAccountQueryNotified(name, token1, param);
        });
        // When the call is rejected no notification will arrive, so the failure is posted to the
        // handler, which removes the callback and shows the network error.
        if (Mtc.ZOK != MtcUe.Mtc_UeQueryAccount(token, 1, phoneNumber)) {
            MtcDelegate.handler.post(() -> {
                handleAccountQueryFailure(token);
            });
        }

    }

    private void onAccountQueryNotified(String name, int token, String param) {
        MtcNotify.removeCallback(token);
        if ("MtcUeQueryAccountOkNotification".equals(name)) {
            try {
                // optInt returns 0 when the key is absent, so a payload without a reason is
                // treated like the already-signed-up case.
                int reason = new JSONObject(param).optInt("MtcUeReasonKey");
                // 1表示账户尚未注冊
                if (reason == 1) {
                    onAccountNotSignedUp();
                } else if (reason == 0) {
                    showErrorMessage(getString(R.string.The_phone_number_have_signed_up));
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
                showErrorMessage(getString(R.string.Please_check_the_network_and_try_again));
            }
        } else {
            showErrorMessage(getString(R.string.Please_check_the_network_and_try_again));
        }
    }

    private void handleAccountQueryFailure(int token) {
        MtcNotify.removeCallback(token);
        showErrorMessage(getString(R.string.Please_check_the_network_and_try_again));
    }

    private void requestAuthCode() {
        // Takes the current request count and then increments it, so each request gets the next
        // value.
        int resumeToken = MtcDelegate.requestCount++;
        // The literal "%s" fills the first slot, so the resulting template still contains a
        // placeholder, while the app name fills the second.
        final String template1 = getString(R.string.Verification_code_received_description_format, "%s", MtcDelegate.getAppName());
        final int callbackToken = MtcNotify.addCallback(new MtcNotify.Callback() {
            @Override
            public void mtcNotified(String name, int token, String param) {
                // The callback is removed on any notification, so one that matches neither name is
                // dropped and nothing else is shown.
                MtcNotify.removeCallback(token);
                if ("MtcUeRequestAuthCodeOkNotification".equals(name)) {
                    // 验证码请求成功
                    onAuthCodeSent();
                } else if ("MtcUeRequestAuthCodeDidFailNotification".equals(name)) {
                    // 验证码请求失败
                    try {
                        int reason = new JSONObject(param).optInt("MtcUeReasonKey");
                        handleAuthError(reason);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        // A failure payload that is not JSON becomes -1004, which is handled by
                        // the generic branch of handleAuthError.
                        handleAuthError(-1004);
                    }
                }
            }
        });
        int ret = MtcUe.Mtc_UeRequestAuthCode(
                0,
                callbackToken,
                1,
                phoneNumber,
                2000,
                resumeToken,
                "sms",
                template1,
                MtcDelegate.resolveAppName(this));
        // Only an accepted call is recorded; a rejected one is turned into error -5 on the handler
        // after its callback is removed.
        if (Mtc.ZOK != ret) {
            MtcDelegate.handler.post(() -> {
                handleAuthCodeRequestFailure(callbackToken);
            });
        } else {
            MtcDelegate.recordRequest(this);
        }
    }

    private void handleAuthCodeRequestFailure(int callbackToken) {
        MtcNotify.removeCallback(callbackToken);
        handleAuthError(-5);
    }

    private void onAuthCodeSent() {
        hideProgress();
        VerifyActivity.startForResult(this, "bind", "phone", phoneNumber, 2);
    }

    /**
     * Tracks the failure first, with 57603 logged as wrongPassword and any other code logged as
     * fail with its number. When there is no network, the generic message is shown for every code.
     * Codes 57603, 2, 3, 4 and 5 each return early with their own dialog. Codes -1002, 57606 and
     * 57611 send diagnostics and fall through, like any unlisted code.
     */
    private void handleAuthError(int errorCode) {
        if (errorCode == 57603) {
            EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "wrongPassword");
        } else {
            EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "fail", "error", String.valueOf(errorCode));
        }
        hideProgress();
        String errorMessage = getString(R.string.Please_check_the_network_and_try_again);
        if (!MtcDelegate.checkNet(this)) {
            showErrorDialog(errorMessage);
            return;
        }
        switch (errorCode) {
            case 57603:
                errorMessage = getString(R.string.Password_error_description);
                showErrorDialog(errorMessage);
                return;
            case 2:
                errorMessage = getString(R.string.Incorrect_verification_code);
                showErrorDialog(errorMessage);
                return;
            case 3:
            case 4:
                errorMessage = getString(R.string.Verification_code_expired_description);
                showErrorDialog(errorMessage);
                return;
            case 5:
                EventTracker.trackEventPairs(this, "login_block");
                showServiceUnavailableDialog();
                return;
            case -1002:
            case 57606:
            case 57611:
                // these failures are reported for diagnosis
                String msg = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
                MtcDiagnostics.sendFeedback(0, false, "login_fail:" + errorCode + msg, "login_fail");
                break;
        }
        if (!MtcDelegate.isLoggedIn()) {
            // For example, error -5 while not logged in shows the service-unavailable text
            // followed by " (code:-5)".
            errorMessage = getString(R.string.Service_temporarily_unavailable) + " (code:" + errorCode + ")";
        }
        showErrorDialog(errorMessage);
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Verify_number_failed);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void showConfirmDialog() {
        // Shows the formatted text from the field, not the normalized number.
        String phoneDisplay = countryCode + " " + mETPhone.getText().toString();
        String message = getString(R.string.Phone_number_login_confirm_description, phoneDisplay);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.Phone_number_verification)
                .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventTracker.trackEventPairs(VerifyPhoneActivity.this, "login_via_sms");
                        showProgress(R.string.Receiving_verification_code);
                        // The number is validated again here because the field may have changed
                        // while the dialog was open.
                        String phoneToVerify = getValidPhoneNumber();
                        // The reset happens only when an earlier confirmed number exists and
                        // differs; the first confirmation never resets.
                        if (!TextUtils.isEmpty(lastValidPhone) && !TextUtils.equals(phoneToVerify, lastValidPhone)) {
                            MtcDelegate.resetCounters();
                        }
                        lastValidPhone = phoneToVerify;
                        requestAuthCode();
                    }
                })
                .setNegativeButton(getString(R.string.Change_number), (dialog, which) -> onChangeNumberClicked(dialog, which))
                .setOnCancelListener(dialog -> {
                    onConfirmCancelled(dialog);
                });
        builder.setMessage(message);
        builder.show();
    }

    private void onChangeNumberClicked(DialogInterface dialog, int which) {
        EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "cancel");
        mETPhone.requestFocus();
    }

    private void onConfirmCancelled(DialogInterface dialog) {
        EventTracker.trackEventPairs(this, "verifyPhoneResult", "type", "phone", "from", fromSource, "result", "cancel");
    }

    private void initViews() {
        ViewTintUtils.applyTextFieldBackground(mETPhone);
        ViewTintUtils.applyDefaultBackground(mBtnNext);

        // The field shows "CN +86", and setCountry then installs the CN formatter on the phone
        // field.
        mETCountryCode.setText("CN " + countryCode);
        mETCountryCode.setTextColor(ThemeDrawables.getThemeColor(this));
        setCountry("CN");
    }

    private void setCountry(String iso) {
        // Removing the old watcher first keeps two formatters from acting on the same edit.
        if (phoneWatcher != null) {
            mETPhone.removeTextChangedListener(phoneWatcher);
        }
        try {
            // If construction throws, phoneWatcher still holds the previous watcher, and it is
            // then added back.
            phoneWatcher = new PhoneNumberFormattingWatcher(iso);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (phoneWatcher != null) {
            mETPhone.addTextChangedListener(phoneWatcher);
        }

        // Reformats the digits already typed and places the cursor at the end so typing continues
        // after them.
        mETPhone.setText(PhoneNumbers.formatAsYouType(iso, getDigitsOnly()));
        mETPhone.setSelection(mETPhone.getText().length());
    }

    /**
     * Returns the normalized number, or null after a toast explaining the problem. Input is first
     * reduced to ASCII digits and a leading "0" is dropped before normalization with the country
     * code.
     */
    protected String getValidPhoneNumber() {
        String phone = getDigitsOnly();
        if (phone.length() == 0) {
            ToastUtils.showToast(this, R.string.Enter_your_phone_number);
            return null;
        }

        if (phone.startsWith(countryCode)) {
            phone = phone.substring(countryCode.length());
        }
        if (phone.startsWith("+")) {
            phone = phone.substring(1);
        }

        if (phone.startsWith("0")) {
            phone = phone.substring(1);
        }
        phone = PhoneNumbers.normalizeNumberWithCountry(countryCode, phone);
        int len = phone.length();
        // With "+86", anything shorter than 8 characters is rejected here, before the detailed
        // checks.
        if (len < countryCode.length() + 5) {
            ToastUtils.showToast(this, R.string.Phone_number_too_short);
            return null;
        }

        if (!countryCode.equals("+86")) {
            // Uses libphonenumber with default region "CN" and requires the number to be both
            // possible and valid; a parse exception is treated as invalid.
            try {
                PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber pn = phoneUtil.parse(phone, "CN");
                boolean valid = phoneUtil.isPossibleNumber(pn) && phoneUtil.isValidNumber(pn);
                if (!valid) {
                    ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
                    return null;
                }
            } catch (Exception e) {
                ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
                return null;
            }
        } else {
            // Accepts 12 to 14 characters: 14 must start "+861", 13 "+86574" and 12 "+8610". For
            // example, "+8613800138000" has length 14 and starts with "+861", so it passes, while
            // "+86138001380" has length 12 without "+8610", so it fails.
            if (phone.length() < 12 ||
                    phone.length() > 14 ||
                    (phone.length() == 14 && !phone.startsWith("+861")) ||
                    (phone.length() == 13 && !phone.startsWith("+86574")) ||
                    (phone.length() == 12 && !phone.startsWith("+8610"))) {
                ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
                return null;
            }
        }
        try {
            return phone;
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.Phone_number_is_invalid);
            return null;
        }
    }

    /**
     * Keeps only ASCII 0–9, dropping the formatter's spaces and any "+", so "138 0013 8000"
     * becomes "13800138000"; an empty field gives "".
     */
    private String getDigitsOnly() {
        String text = mETPhone.getText().toString();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0') && (c <= '9')) {
                builder.append(text.charAt(i));
            }
        }
        return builder.toString();
    }

    private void showServiceUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Service_unavailable);
        // When requests are rate-limited, the message includes the wait in minutes through the
        // plural resource; otherwise it uses the fixed text.
        if (!MtcDelegate.canRequest(this)) {
            int minutes = MtcDelegate.getRequestWaitMinutes(this);
            builder.setMessage(getString(R.string.Service_unavailable_description_format,
                    getResources().getQuantityString(R.plurals.minute_format, minutes, String.valueOf(minutes))));
        } else {
            builder.setMessage(R.string.Service_unavailable_description);
        }
        builder.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.trackEventPairs(VerifyPhoneActivity.this, "login_problem_block");
                Intent intent = new Intent(VerifyPhoneActivity.this, FeedbackActivity.class);
                // Step 4 is passed so the feedback screen receives a login step along with the
                // report.
                intent.putExtra("extra_login_step", 4);
                startActivity(intent);
            }
        });
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showTooFrequentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Try_again_later);
        int minutes = MtcDelegate.getRequestWaitMinutes(this);
        // The plural form is chosen by minutes, and the string is then placed into the description
        // format.
        String template = getResources().getQuantityString(R.plurals.minute_format, minutes, String.valueOf(minutes));
        builder.setMessage(getString(R.string.Too_frequent_description_format, template));
        builder.setPositiveButton(R.string.OK, null);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showProgress(int message) {
        // Skipped while finishing, so no dialog is attached to a closing activity.
        if (isFinishing()) return;
        mBtnNext.setEnabled(false);
        // A dialog that is already showing only gets its message updated, so two progress dialogs
        // are never stacked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(getString(message));
        } else {
            progressDialog = ProgressDialog.show(this, null, getString(message), true);
        }
    }

    private void hideProgress() {
        // Clearing the reference makes the next showProgress build a new dialog.
        if (isFinishing()) return;
        mBtnNext.setEnabled(true);
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Hides progress first so the button is enabled again, and shows the message as the dialog
     * title.
     */
    private void showErrorMessage(String message) {
        hideProgress();
        new AlertDialog.Builder(this)
                .setTitle(message)
                .setPositiveButton(R.string.OK, null)
                .show();
    }
}
