/*
 * Collects a feedback message plus contact email, city and carrier, checks them, and submits them
 * through MtcDiagnostics. onCreate prefills the contact fields from default shared preferences and
 * reads options from the launch intent. The send menu item runs validateAndSend, which either
 * shows a dialog pointing at the first invalid field or calls sendFeedback. sendFeedback saves the
 * contact fields, joins everything into one '#'-tagged text, registers onCommitResult with
 * MtcNotify, and finishes unless the send call reports failure. onCommitResult later removes
 * itself and, on a commit-ok notification, deletes the crash directory.
 */
package com.zenrimex.cyvabex;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.login.VerifyActivity;
import com.zenrimex.cyvabex.model.AnalyticsHelper;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.cyvabex.R;
import com.cyvabex.ui.LanguageUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.UiUtils;

import java.io.File;
import java.util.Locale;

public class FeedbackActivity extends BaseActivity {

    @BindView(R.id.feedback_txt)
    EditText mEditTextFeedback;
    @BindView(R.id.contact_info)
    EditText mEditTextEmail;
    @BindView(R.id.contact_city)
    EditText mEditTextCity;
    @BindView(R.id.contact_carrier)
    EditText mEditTextCarrier;

    /**
     * Read from the intent with a default of 3; value 2 adds the device id and opens
     * VerifyActivity after sending, and value 4 only adds the device id.
     */
    private int loginStep;

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Send_feedback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefillFields();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public void onCreatePrepare() {
        super.onCreatePrepare();
        Locale locale = LanguageUtil.getSavedLocale(this);
        // Any saved locale other than Chinese or English is switched to en-US for this screen.
        if (!"zh".equalsIgnoreCase(locale.getLanguage()) &&
                !"en".equalsIgnoreCase(locale.getLanguage())) {
            LanguageUtil.updateLocale(this, new Locale("en", "US"));
        }
    }

    @Override
    public String getLogTag() {
        return "FeedbackActivity";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_send, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.send) {
            validateAndSend();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void validateAndSend() {
        // The message is checked before the email, so when both are invalid only the message
        // dialog appears.
        if (TextUtils.isEmpty(mEditTextFeedback.getText())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Describe_the_issue_your_encountered);
            // OK returns focus to the field that failed the check.
            builder.setPositiveButton(R.string.OK, this::focusFeedbackField);
            Dialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mEditTextEmail.getText()).find()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.Fill_in_valid_email);
            builder.setPositiveButton(R.string.OK, this::focusEmailField);
            Dialog dlg = builder.create();
            dlg.setCanceledOnTouchOutside(true);
            dlg.show();
            return;
        }
        sendFeedback();
    }

    private void focusFeedbackField(DialogInterface dialog, int which) {
        mEditTextFeedback.requestFocus();
    }

    private void focusEmailField(DialogInterface dialog, int which) {
        mEditTextEmail.requestFocus();
    }

    private void prefillFields() {
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
        String email = sp.getString("feedback_email", "");
        String city = sp.getString("feedback_city", "");
        String carrier = sp.getString("feedback_carrier", "");
        mEditTextEmail.setText(email);
        mEditTextCity.setText(city);
        mEditTextCarrier.setText(carrier);
        // The default of 3 matches neither 2 nor 4, so by default no device id is added and no
        // verification screen is opened.
        loginStep = getIntent().getIntExtra("extra_login_step", 3);
        // When extra_from is 10, the city and carrier fields are shown, the message is prefilled
        // with the Didnt_receive_code text wrapped in '#', and the cursor is placed at the end of
        // the carrier text.
        if (getIntent().getIntExtra("extra_from", 0) == 10) {
            mEditTextCarrier.setVisibility(View.VISIBLE);
            mEditTextCity.setVisibility(View.VISIBLE);
            mEditTextFeedback.setText("#" + getString(R.string.Didnt_receive_code) + "#");
            mEditTextCarrier.requestFocus();
            mEditTextCarrier.setSelection(mEditTextCarrier.getText().toString().length());
        }
    }

    private void sendFeedback() {
        String email = mEditTextEmail.getText().toString();
        String city = mEditTextCity.getText().toString();
        String carrier = mEditTextCarrier.getText().toString();
        SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("feedback_email", email);
        editor.putString("feedback_city", city);
        editor.putString("feedback_carrier", carrier);
        // apply() saves the contact fields asynchronously; prefillFields reads them back the next
        // time this screen opens.
        editor.apply();
        String feedback = mEditTextFeedback.getText().toString();
        if (!TextUtils.isEmpty(email)) {
            feedback +="\n\n" + "#" + email + "#";
        }
        if (!TextUtils.isEmpty(city)) {
            feedback +="\n" + "#" + city + "#";
        }
        if (!TextUtils.isEmpty(carrier)) {
            feedback += "\n" + "#" + carrier + "#";
        }
        if (loginStep == 2 || loginStep == 4) {
            feedback += "\n" + "#" + MtcDelegate.getDeviceId(this) + "#";
        }
        AnalyticsHelper.onEvent(this, "feedback_send", feedback);
        // The screenshot directory is deleted before the report is sent.
        clearLogFiles();
        // The sequence number from addCallback is passed into sendFeedback, so the result
        // notification can be matched to this callback and removed.
        int seq = MtcNotify.addCallback(this::onCommitResult);
        int ret = MtcDiagnostics.sendFeedback(seq, true, feedback, null);
        // On the failure code the screen stays open without a toast, although the contact fields
        // have already been saved.
        if (ret == UserIdUtils.getFailedCode()) {
            return;
        }
        // verify
        if (loginStep == 2) {
            VerifyActivity.launch(this);
        }
        ToastUtils.showToast(this, R.string.Thank_you_for_your_report);
        finish();
    }

    private void onCommitResult(String notify, int seq, String peer) {
        // The callback is removed on the first notification of any kind, so it runs at most once
        // per send.
        MtcNotify.removeCallback(seq);
        // The crash directory is deleted only after a commit-ok notification; any other
        // notification leaves it in place.
        if ("MtcAcvCommitOkNotification".equals(notify)) {
            File crashDir = new File(MtcDelegate.getCrashDir(this));
            if (crashDir.exists()) {
                UiUtils.deleteFile(crashDir);
            }
        }
    }

    private void clearLogFiles() {
        File screenshotDir = new File(MtcDelegate.getScreenshotDir(this));
        if (screenshotDir.exists()) {
            UiUtils.deleteFile(screenshotDir);
        }
    }
}
