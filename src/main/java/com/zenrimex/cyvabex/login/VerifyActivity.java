/*
 * Collects a verification code for the number passed in the intent and sends it through MtcUe to
 * bind the number, fetch a password or create an account, while a resend countdown runs beside it.
 * next() picks the request from ProfileManager's id type and stored password. Each request
 * registers an MtcNotify callback whose id travels with the MtcUe call. The callback removes
 * itself and routes the Ok or DidFail notification to a success handler or to handleError. When
 * the MtcUe call itself does not return ZOK, a failure handler is posted to MtcDelegate.handler
 * instead. The countdown state lives in a static Handler and a static textCount, shared by every
 * instance of this screen.
 */
package com.zenrimex.cyvabex.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvabex.R;

import com.zenrimex.cyvabex.FeedbackActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeDrawables;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Verification screen for the number passed in "extra_verify_number". It binds the code when the
 * account's id type is 3 (a CyvaBex ID), fetches a password when none is set, and otherwise
 * creates an account. It also drives the resend countdown.
 */
public class VerifyActivity extends BaseActivity {

    @BindView(R.id.et_verification_code)
    EditText mETVerificationCode;
    @BindView(R.id.btn_next)
    LoadingButton mBtnNext;
    @BindView(R.id.tv_resend)
    TextView mTVResend;
    @BindView(R.id.txt_not_receive_code)
    TextView mTvNotReceiveCode;

    /**
     * Value of the "extra_type" extra; it is used only as the "type" field of the
     * signupLoginResult event in handleError.
     */
    private String verifyType;
    /**
     * Value of the "extra_from" extra; when it is non-empty it becomes the "action" of the result
     * events, and when it is null or empty those events are skipped.
     */
    private String strFrom;
    /**
     * Set only by handleError for reason 3 or 4; while set, next() shows the expired dialog
     * instead of sending. A successful auth code request clears it, and so does any later online
     * error.
     */
    private boolean codeExpired = false;
    private String mPhoneNumber;
    /**
     * Static, so queued ticks and the TextView they carry are not tied to one activity instance;
     * onDestroy removes every message from it.
     */
    private static Handler handler = new CountDownHandler();
    /**
     * Seconds left as last applied by CountDownHandler; 0 means no countdown. help() also forwards
     * it to the help screen.
     */
    private static int textCount = 0;
    private static final String LOGIN_SUCCESS = "ok";
    private static final String LOGIN_FAIL = "fail";
    private static final int REQUEST_CODE_HELP = 1;
    /**
     * True until help() has opened the help screen once; finishWithCancel sets it back to true.
     */
    private boolean mIsFirstSend = true;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_verify;
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Enter_verification_code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        strFrom = getIntent().getStringExtra("extra_from");
        verifyType = getIntent().getStringExtra("extra_type");
        mPhoneNumber = getIntent().getStringExtra("extra_verify_number");

        final TextView t = findViewById(R.id.tv_phone_number);
        t.setText(mPhoneNumber);
        // startCountdown queues a fresh 60 s tick, but textCount is not updated until that tick runs. The
        // check below therefore still sees a leftover count from an earlier instance, and that
        // count replaces the fresh one. Example: 23 s were left, so the countdown continues from
        // 23 instead of 60.
        startCountdown();
        if (0 != textCount) {
            mTVResend.setText(textCount + getString(R.string.s));
            Message msg = Message.obtain(handler, MSG_TIME_COUNTDOWN, mTVResend);
            msg.arg1 = textCount;
            handler.removeMessages(MSG_TIME_COUNTDOWN);
            handler.sendMessage(msg);
        } else {
            mTVResend.setText(R.string.Send_code_again);
        }
        initViews();
        ProgressButtonManager.bind(this, mBtnNext);
    }

    @Override
    public void onBackPressed() {
        if (ProgressButtonController.isInProgress(mBtnNext)) {
            return;
        }
        int currentState = ProfileManager.getInstance(this).getIdType();
        // Id type 3 (a CyvaBex ID account) is the one next() binds the number to. That flow
        // leaves without confirmation; the others ask before changing number.
        if (currentState == 3) {
            finishWithCancel();
        } else {
            showChangeNumberConfirm();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing every message stops the static handler from ticking into this instance's
        // TextView after destruction, and zeroing textCount keeps a later instance from picking up
        // this countdown.
        handler.removeCallbacksAndMessages(null);
        textCount = 0;
        resetNextButton();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A voice result triggers a resend by call; otherwise a change-number result cancels the
        // screen, and any other result leaves it as is.
        if (requestCode == REQUEST_CODE_HELP && resultCode == RESULT_OK) {
            boolean receiveByVoice = data.getBooleanExtra("extra_receive_by_voice", false);
            if (receiveByVoice) {
                resendCode("call");
            } else {
                boolean changeNumber = data.getBooleanExtra("extra_change_number", false);
                if (changeNumber) {
                    finishWithCancel();
                }
            }
        }
    }

    public void showChangeNumberConfirm() {
        AlertDialog.Builder oAlterDialog_Builder = new AlertDialog.Builder(VerifyActivity.this);
        oAlterDialog_Builder.setTitle(getString(R.string.Change_number_confirm));
        // A null listener makes Cancel only dismiss the dialog; only the positive button leaves
        // the screen.
        oAlterDialog_Builder.setNegativeButton(R.string.Cancel,null);
        oAlterDialog_Builder.setPositiveButton(getString(R.string.Change_number),(dialog, which) -> onChangeNumberConfirmed(dialog,which));
        oAlterDialog_Builder.create().show();
    }

    private void onChangeNumberConfirmed(DialogInterface dialog,int which) {
        finishWithCancel();
    }

    @OnClick(R.id.btn_next)
    void next() {
        EventTracker.trackEventPairs(this, "verify_click");
        String verificationCode = mETVerificationCode.getText().toString();
        // Both checks run before disableInput, so a rejected attempt leaves the field and button
        // usable.
        if (verificationCode.length() == 0) {
            ToastUtils.showToast(this, R.string.Enter_verification_code);
            return;
        }
        if (codeExpired) {
            showErrorDialog(getString(R.string.Verification_code_expired_description));
            return;
        }
        hideKeyboardDelayed(mETVerificationCode);
        // Putting the button in progress also makes onBackPressed and resend() return early until
        // enableInput or a finishing success runs.
        disableInput();
        int currentState = ProfileManager.getInstance(this).getIdType();
        if (currentState == 3) {
            bindRelationship(verificationCode);
        } else {
            String token = ProfileManager.getInstance(this).getPassword();
            // An empty password (the login screen clears it) selects fetchPassword; a set one (the
            // sign-up screen's) is sent to createAccount.
            if (token == null || TextUtils.isEmpty(token)) {
                fetchPassword(verificationCode);
            } else {
                createAccount(verificationCode);
            }
        }

    }

    @OnClick(R.id.tv_resend)
    void resend() {
        // A verify request in flight blocks resending; MtcDelegate.canRequest throttles requests
        // and shows the wait-time dialog instead of the channel chooser.
        if (ProgressButtonController.isInProgress(mBtnNext)) {
            return;
        }
        if (!MtcDelegate.canRequest(this)) {
            showTooFrequentDialog();
        } else {
            showResendDialog();
        }
    }

    @OnClick(R.id.txt_not_receive_code)
    void help() {
        EventTracker.trackEventPairs(VerifyActivity.this, "verify_not_receive_code");
        Intent intent = new Intent(this, VerifyHelpActivity.class);
        // The first visit passes count 0 and voice false; every later visit passes the live
        // textCount and voice true.
        if (mIsFirstSend) {
            intent.putExtra("extra_count_down", 0);
            intent.putExtra("extra_receive_by_voice", false);
        } else {
            intent.putExtra("extra_count_down", textCount);
            intent.putExtra("extra_receive_by_voice", true);
        }
        startActivityForResult(intent, REQUEST_CODE_HELP);
        mIsFirstSend = false;
    }

    private void bindRelationship(String code) {
        // The callback is registered before the request so its id can go with it. A synchronous
        // refusal is posted to run later on MtcDelegate.handler, where the same id is removed.
        int notifyId = MtcNotify.addCallback((name, notifyId1, param) ->
                onBindRelationshipNotification(name, notifyId1, param));
        int r = MtcUe.Mtc_UeBindRelationship(notifyId, code, 1, mPhoneNumber);
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() -> onBindRelationshipFailed(notifyId));
        }
    }

    private void onBindRelationshipNotification(String name, int notifyId, String param) {
        // Removing the callback first makes each registration act at most once; a notification
        // with any other name is dropped after removal.
        MtcNotify.removeCallback(notifyId);
        if ("MtcUeBindRelationshipOkNotification".equals(name)) {
            onBindSuccess();
        } else if ("MtcUeBindRelationshipDidFailNotification".equals(name)) {
            // reason stays 0 when param is not valid JSON, and optInt also yields 0 for a missing
            // key, so both cases reach the generic message in onBindFailed.
            int reason = 0;
            try {
                reason = new JSONObject(param).optInt("MtcUeReasonKey");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            onBindFailed(reason);
        }
    }

    private void onBindRelationshipFailed(int notifyId) {
        MtcNotify.removeCallback(notifyId);
        onBindFailed(0);
    }

    private void onBindSuccess() {
        EventTracker.trackEventPairs(this, "verifyResult", "result", LOGIN_SUCCESS, "action", "bind");
        // A successful bind sets id type 1 (phone) and login type "0", then returns RESULT_OK to
        // the caller.
        ProfileManager.getInstance(this).setIdType(1);
        ProfileManager.getInstance(this).setLoginType("0");
        setResult(RESULT_OK);
        finish();
    }

    private void onBindFailed(int reason) {
        EventTracker.trackEventPairs(this, "verifyResult", "result", LOGIN_FAIL, "action", "bind");
        enableInput();
        // The network check comes first, so an offline device shows the network message even when
        // reason is 2. Only reason 2 gets the incorrect-code text.
        if (!MtcDelegate.isNetworkAvailable(this)) {
            showErrorDialog(getString(R.string.Please_check_the_network_and_try_again));
        } else if (reason == 2) {
            showErrorDialog(getString(R.string.Incorrect_verification_code));
        } else {
            showErrorDialog(getString(R.string.Service_temporarily_unavailable));
        }
    }

    private void fetchPassword(String code) {
        int notifyId = MtcNotify.addCallback((name, notifyId1, param) ->
                onFetchPasswordNotification(name, notifyId1, param));
        // Same pattern as bindRelationship: the registered callback id goes with the request, and
        // a refusal posts onFetchPasswordFailed.
        int r = MtcUe.Mtc_UeFetchPassword(notifyId, code, 1, mPhoneNumber);
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() ->
                    onFetchPasswordFailed(notifyId));
        }
    }

    private void onFetchPasswordNotification(String name, int notifyId, String param) {
        MtcNotify.removeCallback(notifyId);
        if ("MtcUeFetchPasswordOkNotification".equals(name)) {
            onLoginSuccess(false);
        } else if ("MtcUeFetchPasswordDidFailNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                int reason = jsonObject.optInt("MtcUeReasonKey");
                handleError(reason);
            } catch (JSONException e) {
                e.printStackTrace();
                // A fallback code used when param cannot be parsed; each path has its own (-1003
                // create, -1004 code request, -1005 here), so the error event and the "(code:…)"
                // text show which path failed.
                handleError(-1005);
            }
        }
    }

    private void onFetchPasswordFailed(int notifyId) {
        MtcNotify.removeCallback(notifyId);
        // Each path also has its own code for a refused call (-3 create, -5 code request, -6
        // here).
        handleError(-6);
    }

    private void createAccount(String code) {
        int notifyId = MtcNotify.addCallback((name, notifyId1, param) ->
                onCreateNotification(name, notifyId1, param));
        // Unlike the fetch path, the stored password is sent together with the code.
        int r = MtcUe.Mtc_UeCreateWithAuthCode(notifyId, code, 1, mPhoneNumber, ProfileManager.getInstance(this).getPassword());
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() ->
                    onCreateFailed(notifyId));
        }
    }

    private void onCreateNotification(String name, int notifyId, String param) {
        MtcNotify.removeCallback(notifyId);
        if ("MtcUeCreateOkNotification".equals(name)) {
            onLoginSuccess(true);
        } else if ("MtcUeCreateDidFailNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                int reason = jsonObject.optInt("MtcUeReasonKey");
                handleError(reason);
            } catch (JSONException e) {
                e.printStackTrace();
                handleError(-1003);
            }
        }
    }

    private void onCreateFailed(int notifyId) {
        MtcNotify.removeCallback(notifyId);
        handleError(-3);
    }

    private void requestAuthCode(String via) {
        // Post-increment: this request gets the current value of the shared counter, and the next
        // request gets one more.
        final int t = MtcDelegate.requestCount++;
        // Passing the literal "%s" as the first format argument keeps a %s in the result, while
        // the app name fills the second argument.
        final String senderId = getString(R.string.Verification_code_received_description_format, "%s", MtcDelegate.getAppName());
        int notifyId = MtcNotify.addCallback((name, notifyId1, param) ->
                onRequestAuthCodeNotification(name, notifyId1, param));
        int r = MtcUe.Mtc_UeRequestAuthCode(0, notifyId, 1, mPhoneNumber, 2000, t, via, senderId, MtcDelegate.resolveAppName(this));
        if (r != Mtc.ZOK) {
            MtcDelegate.handler.post(() ->
                    onRequestAuthCodeFailed(notifyId));
        } else {
            // Only requests that MtcUe accepted are recorded with MtcDelegate.recordRequest.
            MtcDelegate.recordRequest(this);
        }
    }

    private void onRequestAuthCodeNotification(String name, int notifyId, String param) {
        MtcNotify.removeCallback(notifyId);
        if ("MtcUeRequestAuthCodeOkNotification".equals(name)) {
            // Clearing codeExpired lets next() send again, and resetNextButton re-enables the
            // button and dismisses the dialog that showErrorRes opened for the resend.
            codeExpired = false;
            resetNextButton();
        } else if ("MtcUeRequestAuthCodeDidFailNotification".equals(name)) {
            try {
                JSONObject jsonObject = new JSONObject(param);
                int reason = jsonObject.optInt("MtcUeReasonKey");
                handleError(reason);
            } catch (JSONException e) {
                e.printStackTrace();
                handleError(-1004);
            }
        }
    }

    private void onRequestAuthCodeFailed(int notifyId) {
        MtcNotify.removeCallback(notifyId);
        handleError(-5);
    }

    private void onLoginSuccess(boolean createAction) {
        if (!TextUtils.isEmpty(strFrom)) {
            EventTracker.trackEventPairs(this, "verifyResult", "result", LOGIN_SUCCESS, "action", strFrom);
        }
        // Logs in, sets login type "0", then hands control to
        // LaunchActivity.finishWithCurrentUser. The create path also marks the sign-up date after
        // that call.
        MtcDelegate.login(this, 1);
        ProfileManager.getInstance(this).setLoginType("0");
        LaunchActivity.finishWithCurrentUser(this);
        // Only the create path reports a new account.
        if (createAction) {
            ProfileManager.getInstance(this).markSignUpDate();
        }
    }

    private void handleError(int errCode) {
        // Order matters: analytics first, then controls are restored, and the network check runs
        // before any errCode handling. Offline, the network message is shown and codeExpired is
        // left untouched.
        if (!TextUtils.isEmpty(strFrom)) {
            EventTracker.trackEventPairs(this, "verifyResult", "result", LOGIN_FAIL, "action", strFrom);
            EventTracker.trackEventPairs(this, "signupLoginResult", "action", strFrom, "type", verifyType, "result", LOGIN_FAIL, "error", String.valueOf(errCode));
        }
        resetNextButton();
        enableInput();
        String msg = getString(R.string.Please_check_the_network_and_try_again);
        if (!MtcDelegate.isNetworkAvailable(this)) {
            showErrorDialog(msg);
            return;
        }
        // Reset for every online error, so only codes 3 and 4 leave it set.
        codeExpired = false;
        switch (errCode) {
            case 2:
                msg = getString(R.string.Incorrect_verification_code);
                mETVerificationCode.requestFocus();
                break;
            case 3:
            case 4:
                msg = getString(R.string.Verification_code_expired_description);
                // Code 3 or 4 stops the countdown, re-enables resend and zeroes textCount, so
                // help() forwards 0 from then on.
                codeExpired = true;
                handler.removeMessages(MSG_TIME_COUNTDOWN);
                mTVResend.setEnabled(true);
                mTVResend.setText(getString(R.string.Send_code_again));
                textCount = 0;

                break;
            // Code 5 shows the service-unavailable dialog in place of the error dialog, which is
            // why it returns.
            case 5:
                EventTracker.trackEventPairs(VerifyActivity.this, "login_block");
                showServiceUnavailableDialog();
                return;
            default:
                // When logged out the code is appended, for example -5 gives "…unavailable
                // (code:-5)". When logged in, msg keeps the network text set above.
                if (!MtcDelegate.isLoggedIn()) {
                    msg = getString(R.string.Service_temporarily_unavailable) + " (code:" + errCode + ")";
                }
        }
        showErrorDialog(msg);
    }

    /**
     * The only message type the countdown uses; every removeMessages call targets it.
     */
    private static final int MSG_TIME_COUNTDOWN = 12;

    /**
     * Holds no activity reference: each tick reads its TextView from msg.obj. A message with arg1
     * of 60 shows 60, then posts 59 one second later, and so on down to 1. Sixty seconds after the
     * first tick, arg1 0 enables the view and shows the send-again text.
     */
    private static class CountDownHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_TIME_COUNTDOWN == msg.what) {
                // Updated on every tick, so textCount always matches the number last shown,
                // including the final 0.
                textCount = msg.arg1;
                TextView tv = (TextView) msg.obj;
                Resources r = tv.getContext().getResources();
                String text = textCount + r.getString(R.string.s);
                if (textCount > 0) {
                    tv.setText(text);
                    // The next tick copies the current message, carries the same TextView and one
                    // less second, and is queued on this handler.
                    Message m = Message.obtain(msg);
                    m.what = MSG_TIME_COUNTDOWN;
                    m.arg1 = textCount - 1;
                    m.obj = msg.obj;
                    sendMessageDelayed(m, 1000);
                } else {
                    tv.setEnabled(true);
                    tv.setText(r.getString(R.string.Send_code_again));
                }
            }
        }
    }

    public void startCountdown() {
        // Removing pending ticks before sending ensures only one countdown chain runs at a time.
        Message m = Message.obtain(handler, MSG_TIME_COUNTDOWN, mTVResend);
        m.arg1 = SEND_AGAIN_TIME;
        handler.removeMessages(MSG_TIME_COUNTDOWN);
        handler.sendMessage(m);
    }

    public static void launch(Context c) {
        // Started with no extras, so the number, strFrom and verifyType are null in that instance.
        Intent intent = new Intent(c, VerifyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
        c.startActivity(intent);
    }

    private void disableInput() {
        ProgressButtonController.showProgress(mBtnNext);
        mTvNotReceiveCode.setEnabled(false);
        mETVerificationCode.setEnabled(false);
    }

    private void enableInput() {
        ProgressButtonController.hideProgress(mBtnNext);
        mTvNotReceiveCode.setEnabled(true);
        mETVerificationCode.setEnabled(true);
    }

    /**
     * Disables next and shows a progress dialog with the given text; resetNextButton reverses
     * both.
     */
    private void showErrorRes(int error) {
        mBtnNext.setEnabled(false);
        showProgress(getString(error));
    }

    private void resetNextButton() {
        mBtnNext.setEnabled(true);
        dismissProgress();
    }

    /**
     * hide soft input
     */
    private void hideKeyboard() {
        KeyboardUtils.hideKeyboard(this);
    }

    /**
     * hide soft input once the view has handled its pending work
     *
     * @param view to post runnable
     */
    private void hideKeyboardDelayed(View view) {
        view.post(() -> hideKeyboard());
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Log_in_failed));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.OK), null);
        builder.create().show();
    }

    private void showResendDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Send_code_again_via));
        builder.setItems(R.array.get_code_via, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int index) {
                // Index 0 of get_code_via resends by SMS, and any other index resends by call.
                if (index == 0) {
                    resendCode("sms");
                } else {
                    resendCode("call");
                }
            }
        });
        builder.create().show();
    }

    private void showServiceUnavailableDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.Service_unavailable));
        // The wait-minutes message appears only while MtcDelegate.canRequest refuses; otherwise
        // the plain description is used.
        if (!MtcDelegate.canRequest(this)) {
            int minute = MtcDelegate.getRequestWaitMinutes(this);
            String minuteFormat = getResources().getQuantityString(R.plurals.minute_format, minute, String.valueOf(minute));
            builder.setMessage(getString(R.string.Service_unavailable_description_format, minuteFormat));
        } else {
            builder.setMessage(R.string.Service_unavailable_description);
        }
        builder.setNegativeButton(R.string.Feedback, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventTracker.trackEventPairs(VerifyActivity.this, "login_problem_block");
                Intent i = new Intent(VerifyActivity.this, FeedbackActivity.class);
                i.putExtra("extra_login_step", 4);
                startActivity(i);
            }
        });
        builder.setPositiveButton(R.string.OK, null);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private static final int SEND_AGAIN_TIME = 60;

    private void resendCode(String via) {
        EventTracker.trackEventPairs(this, "verify_resend");
        // The request goes out first. The countdown then restarts at SEND_AGAIN_TIME with resend
        // disabled, whatever the request's outcome. The progress dialog stays until a success
        // notification or handleError calls resetNextButton.
        requestAuthCode(via);
        mTVResend.setEnabled(false);
        Message m = Message.obtain(handler, MSG_TIME_COUNTDOWN, mTVResend);
        m.arg1 = SEND_AGAIN_TIME;
        handler.removeMessages(MSG_TIME_COUNTDOWN);
        handler.sendMessage(m);
        showErrorRes(R.string.Receiving_verification_code);
    }

    private void finishWithCancel() {
        // Clears the shared countdown state and the first-visit flag before returning
        // RESULT_CANCELED.
        mIsFirstSend = true;
        textCount = 0;
        setResult(RESULT_CANCELED);
        finish();
    }

    private void showTooFrequentDialog() {
        int minute = MtcDelegate.getRequestWaitMinutes(this);
        String minuteFormat = getResources().getQuantityString(R.plurals.minute_format, minute, String.valueOf(minute));
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.Try_again_later))
                .setMessage(getString(R.string.Too_frequent_description_format, minuteFormat))
                .setPositiveButton(getString(R.string.OK), null)
                .create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
    }

    private void initViews() {
        ViewTintUtils.applyDefaultBackground(mBtnNext);
        //set resend button color
        mTVResend.setTextColor(ThemeDrawables.withAlpha(ThemeDrawables.getThemeColor(this), 50.0f));
        ViewCompat.setBackground(mTVResend, ThemeDrawables.createRaisedButtonDrawable(this, ContextCompat.getColor(this, R.color.background)));
        //set et_verification edittext-background color
        ViewTintUtils.applyTextFieldBackground(mETVerificationCode);
        //set not received code button color
        mTvNotReceiveCode.setTextColor(ThemeDrawables.getThemeColor(this));
        ViewCompat.setBackground(mTvNotReceiveCode, ThemeDrawables.createRaisedButtonDrawable(this, ContextCompat.getColor(this, R.color.background)));

    }

    public static void startForResult(Activity a, String login_from, String login_type, String option, int code) {
        // login_from and login_type only feed analytics through strFrom and verifyType; option
        // becomes the number to verify.
        Intent i = new Intent(a, VerifyActivity.class);
        i.putExtra("extra_from", login_from);
        i.putExtra("extra_type", login_type);
        i.putExtra("extra_verify_number", option);
        a.startActivityForResult(i, code);
    }

    @Override
    public String getLogTag() {
        return "VerifyActivity";
    }
}
