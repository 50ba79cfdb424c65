/*
 * Lets the user choose an ID. Typing is debounced, then checked locally with UsernameValidator and
 * with the server through MtcUe, and Continue asks the server to set the ID. A WeakHandler drives
 * two timed steps: message 1 after a 500 ms typing pause and message 2 for the 2 s save delay.
 * onDestroy removes both messages. Server replies arrive through MtcNotify callbacks identified by
 * a cookie, and errors are stored as a code in the shared UsernameValidator, which showInputError
 * turns into the input error and the available hint.
 */
package com.zenrimex.cyvabex;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.common.WeakHandler;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UsernameValidator;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;
import com.cyvabex.ui.ThemeDrawables;

import org.json.JSONException;
import org.json.JSONObject;

public class PickCyvabexIdActivity extends BaseActivity {

    @BindView(R.id.layout_text_input)
    TextInputLayout mInputLayout;
    @BindView(R.id.et_input)
    EditText mEditText;
    @BindView(R.id.pb_loading)
    ProgressBar mPbLoading;
    @BindView(R.id.btn_continue)
    Button mButton;
    @BindView(R.id.tv_username_available)
    TextView mTvCyvaBexIdAvailable;
    private ProgressDialog progressDialog2;
    /**
     * The lower-cased ID last checked by checkInputAvailability; onSave sends this value to the
     * server.
     */
    private String cyvabexId;
    /**
     * Reset notification name, kept until both the timer and the notification have arrived.
     */
    private String notifyName;
    /**
     * Cookie of the newest availability query; onQueryNotified ignores replies carrying any other
     * cookie.
     */
    private int queryCallbackId;

    private ActivityHandler handler = new ActivityHandler(this);

    /**
     * The reset result is applied only once both flags are true, and both are then cleared.
     */
    private boolean notificationReceived = false;
    private boolean resetRequested = false;

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_pick_cyvabex_id;
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        // Drops any pending availability check and save timer so neither runs against a destroyed
        // activity.
        handler.removeMessages(1);
        handler.removeMessages(2);
        super.onDestroy();
    }

    @OnClick(R.id.btn_continue)
    void onSave() {
        showSettingProgress();
        // The reset result is handled only after both this 2000 ms timer (message 2, via
        // onSaveTimerDone) and the server notification have arrived, so the progress dialog stays
        // up at least 2 s.
        handler.sendEmptyMessageDelayed(2, 2000);

        // A fresh MtcNotify callback receives the reset reply, with its id as the cookie. If the
        // request itself does not return ZOK, the failure path runs at once under the failure
        // notification name, so the dialog still closes when the timer ends.
        int resetCallbackId = MtcNotify.addCallback((name, cookie, info) -> onResetNotified(name, cookie, info));
        if (MtcUe.Mtc_UeResetUserName(resetCallbackId, cyvabexId) != Mtc.ZOK) {
            onResetNotified("MtcUeResetUsernameDidFailNotification", resetCallbackId, null);
        }
    }

    // callback
    private void onResetNotified(String name, int cookie, String info) {
        // Stored before handleResetResult, which reads it. The callback is then removed under the
        // cookie it was registered with.
        this.notifyName = name;
        notificationReceived = true;
        handleResetResult();
        MtcNotify.removeCallback(cookie);
    }

    private void handleResetResult() {
        // Whichever of the 2 s timer and the notification arrives second applies the result.
        // Example: a reply at 300 ms only sets notificationReceived, and the timer at 2000 ms
        // completes the work.
        if (!resetRequested || !notificationReceived) {
            return;
        }
        hideProgress();

        // On success the new ID is saved in ProfileManager and the screen closes. On failure,
        // error code 6 is stored in the validator. Any other name only closes the dialog.
        if ("MtcUeResetUsernameOkNotification".equals(notifyName)) {
            ToastUtils.showToast(this, R.string.Set_successfully);
            ProfileManager.getInstance(this).setUserName(cyvabexId);
            finish();
        } else if ("MtcUeResetUsernameDidFailNotification".equals(notifyName)) {
            UsernameValidator.getInstance().setErrorCode(6);
        }
        // Both flags are cleared so that a later save waits for a new timer and a new reply.
        resetRequested = false;
        notificationReceived = false;
    }

    private void onSaveTimerDone() {
        resetRequested = true;
        handleResetResult();
    }

    private void setupViews() {
        // init view
        ViewCompat.setBackground(mButton, ThemeDrawables.createLaunchButtonBackground(this));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke cancels the pending check and, for non-empty text, schedules a
                // new one 500 ms later, so a check runs only after a pause in typing. Example:
                // three keys 200 ms apart lead to one check, 500 ms after the last key.
                handler.removeMessages(1);
                // Empty input clears the error and hint and disables Continue without any check.
                if (TextUtils.isEmpty(charSequence.toString())) {
                    mInputLayout.setError(null);
                    mInputLayout.setErrorEnabled(false);
                    mTvCyvaBexIdAvailable.setVisibility(View.GONE);
                    mButton.setEnabled(false);
                } else {
                    handler.sendEmptyMessageDelayed(1, 500);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void checkInputAvailability() {
        // IDs are checked and sent in lower case.
        cyvabexId = mEditText.getText().toString().toLowerCase();
        // The local check runs first; only input it accepts is sent to the server, with the
        // spinner shown until the reply.
        if (!UsernameValidator.getInstance().validate(this, cyvabexId, true)) {
            mPbLoading.setVisibility(View.GONE);
            mButton.setEnabled(false);
            showInputError(cyvabexId);
        } else {
            mPbLoading.setVisibility(View.VISIBLE);
            queryAccount(cyvabexId);
        }
    }

    private void onQueryNotified(String userName, String name, int cookie, String info) {
        logDebug("mtcNotified name:" + name + "cookie" + cookie + "info" + info);
        MtcNotify.removeCallback(cookie);
        // The callback is removed before the cookie check, so stale replies are also unregistered;
        // only the reply to the newest query updates the screen.
        if (queryCallbackId != cookie) {
            return;
        }
        if ("MtcUeQueryAccountOkNotification".equals(name)) {
            try {
                JSONObject json = new JSONObject(info);
                // Reason 1 sets error code 0, which showInputError treats as valid, and enables
                // Continue. Reason 0 sets code 1 and disables it. optInt returns 0 for a missing
                // key, and any other value leaves the code and the button as they were.
                int reason = json.optInt("MtcUeReasonKey");
                if (reason == 1) {
                    UsernameValidator.getInstance().setErrorCode(0);
                    mButton.setEnabled(true);
                } else if (reason == 0) {
                    UsernameValidator.getInstance().setErrorCode(1);
                    mButton.setEnabled(false);
                }
            } catch (JSONException e) {
                // Info that does not parse as JSON sets error code -1 and disables Continue.
                UsernameValidator.getInstance().setErrorCode(-1);
                mButton.setEnabled(false);
                e.printStackTrace();
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(name)) {
            UsernameValidator.getInstance().setErrorCode(6);
            mButton.setEnabled(false);
        }
        mPbLoading.setVisibility(View.GONE);
        // The error and hint are shown for the name this query asked about, captured by the
        // callback lambda.
        showInputError(userName);
    }

    private void queryAccount(String userName) {
        // The new cookie replaces queryCallbackId, so replies to earlier queries are ignored from
        // now on.
        queryCallbackId = MtcNotify.addCallback((name, cookie, info) -> onQueryNotified(userName, name, cookie, info));
        // 请求查询用户名
        if (MtcUe.Mtc_UeQueryAccount(queryCallbackId, 3, userName) != Mtc.ZOK) {
            // When the request cannot be sent, the failure is posted to MtcDelegate.handler and
            // handled after this method returns.
            MtcDelegate.handler.post(() -> onQueryFailed(userName));
        }
    }

    private void onQueryFailed(String userName) {
        // No reply will come for this query, so its callback is removed here.
        MtcNotify.removeCallback(queryCallbackId);
        UsernameValidator.getInstance().setErrorCode(6);
        mButton.setEnabled(false);
        mPbLoading.setVisibility(View.GONE);
        showInputError(userName);
    }

    /**
     * Error code 0 clears the error and shows the hint. Any other code shows the validator's
     * message for userName and hides the hint.
     */
    private void showInputError(String userName) {
        // 获取 Validator
        UsernameValidator validator = UsernameValidator.getInstance();
        // 判断错误码
        boolean valid = validator.getErrorCode() == 0;
        // 显示错误
        mInputLayout.setError(valid ? null : validator.getErrorMessage(this, userName));
        // 更新
        updateAvailableHint(valid);
    }

    private void showAvailableHint() {
        mTvCyvaBexIdAvailable.setVisibility(View.VISIBLE);
    }

    private void updateAvailableHint(boolean valid) {
        if (valid) {
            // The hint becomes visible 150 ms later, through the text view's message queue.
            mTvCyvaBexIdAvailable.postDelayed(this::showAvailableHint, 150);
        } else {
            mTvCyvaBexIdAvailable.setVisibility(View.GONE);
        }
    }

    private void showSettingProgress() {
        mButton.setEnabled(false);
        // Reuses a dialog that is already showing instead of opening a second one.
        if (progressDialog2 == null || !progressDialog2.isShowing()) {
            progressDialog2 = ProgressDialog.show(this, null, getString(R.string.Setting), true);
        } else {
            progressDialog2.setMessage(getString(R.string.Setting));
        }
    }

    private void hideProgress() {
        // Continue is enabled again after the reset, whatever its outcome.
        mButton.setEnabled(true);
        if (progressDialog2 != null) {
            progressDialog2.dismiss();
            progressDialog2 = null;
        }
    }

    @Override
    public String getLogTag() {
        return "PickCyvabexIdActivity";
    }

    private static class ActivityHandler extends WeakHandler<PickCyvabexIdActivity> {
        public ActivityHandler(PickCyvabexIdActivity ref) {
            super(ref);
        }

        @Override
        public void onHandleMessage(Message msg, PickCyvabexIdActivity ref) {
            // Message 1 runs the debounced availability check; message 2 ends the 2 s save wait.
            if (msg.what == 1) {
                ref.checkInputAvailability();
            } else if (msg.what == 2) {
                ref.onSaveTimerDone();
            }
        }
    }

}
