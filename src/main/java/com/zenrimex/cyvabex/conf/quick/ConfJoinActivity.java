/*
 * Lets the user join a meeting by number; on the sign-up path (entry value 2) it also creates an
 * account under a typed display name before joining. Text watchers reformat the number field and
 * track two things, whether the number is valid and whether a name is present, and the join button
 * is enabled only when both hold. On the sign-up path the click runs a login chain, and a later
 * LoginStateEvent from RxBus starts the join; on any other path the click joins at once. Joining
 * requests the microphone permission, builds a ConfQuery from the number without dashes, hands it
 * to ConfManager and closes the screen.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zenrimex.cyvabex.MainActivity;
import com.zenrimex.cyvabex.analytics.EventTracker;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.conf.bean.ConfQuery;
import com.zenrimex.cyvabex.conf.text.PhoneNumberFormatter;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.login.account.LoginStateEvent;
import com.zenrimex.cyvabex.login.account.LoginChecker;
import com.zenrimex.cyvabex.login.account.LoginException;
import com.zenrimex.cyvabex.login.account.LoginFlow;
import com.zenrimex.cyvabex.login.account.LoginParams;
import com.zenrimex.cyvabex.manager.ConfManager;
import com.zenrimex.cyvabex.manager.GlobalManager;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.AppLinkUtils;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.KeyboardUtils;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcDiagnostics;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.exceptions.Exceptions;

import java.util.UUID;

/**
 * 加入会议
 */

public class ConfJoinActivity extends BaseActivity {

    @BindView(R.id.et_conf_number)
    EditText mEtPin;

    @BindView(R.id.et_name)
    EditText mEtName;

    @BindView(R.id.lb_join)
    LoadingButton mJoinBtn;

    /**
     * Set while the formatted number is written back into the field, so the text-change callback
     * that setText fires again returns early instead of reformatting recursively.
     */
    private boolean updatingPin;

    /**
     * Starts false, so the join button stays disabled until the number passes isValidPhoneNumber.
     */
    private boolean pinValid;

    /**
     * True by default, so no name is required; readIntent clears it only on the sign-up path,
     * where the name field is shown.
     */
    private boolean nameFilled = true;

    /**
     * Zero means the intent has not been read yet; readIntent stores the caller's value or 1, and
     * the value 2 selects the sign-up path in several methods.
     */
    private int entryFrom;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_conf_join;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.Join_a_meeting);
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "ConfJoinActivity";
    }

    /**
     * readIntent reads the from value back; passing 2 shows the name field and routes the click
     * through sign-up.
     */
    public static void start(Activity activity, int from) {
        Intent intent = new Intent(activity, ConfJoinActivity.class);
        intent.putExtra("extra_from", from);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.normal_slide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntent(getIntent());
        ViewTintUtils.applyTextFieldBackground(mEtPin);
        mEtPin.requestFocus();
        KeyboardUtils.showKeyboardDelayed(mEtPin);
        ViewTintUtils.applyTextFieldBackground(mEtName);
        ViewTintUtils.applyDefaultBackground(mJoinBtn);
        // Applies the starting state: pinValid begins false, so the button starts disabled on
        // every entry path.
        updateJoinButton();
        ProgressButtonManager.bind(this, mJoinBtn);
    }

    private void readIntent(Intent intent) {
        // The zero check means the intent is read only once per instance; a missing intent or a
        // missing extra falls back to 1.
        if (entryFrom == 0) {
            entryFrom = intent == null ? 1 : intent.getIntExtra("extra_from", 1);
            if (entryFrom == 2) {
                //注册或者登陆流程
                mEtName.setVisibility(View.VISIBLE);
                nameFilled = false;
                // Listens for login state events only on the sign-up path, tied to the activity
                // lifecycle; onAccountEvent is what actually starts the join after login.
                bindLifecycle(RxBus.getInstance().observeType(LoginStateEvent.class)
                        .doOnNext(this::onAccountEvent).subscribe());
            }
        }
    }

    private void onAccountEvent(LoginStateEvent event) {
        // Event type 16 resets the theme and joins; types 15 and 19 show a login error and
        // re-enable the inputs; any other type is ignored.
        switch (event.getEventType()) {
            case 16:
                resetThemeAndJoin();
                break;
            case 15:
            case 19:
                showLoginError(event.getErrorCode());
                stopLoading();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        mEtPin.clearFocus();
        mEtName.clearFocus();
        KeyboardUtils.hideKeyboard(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the sign-up path with a saved token, back opens the main screen's friends tab;
        // otherwise the screen just closes with the slide-out animation.
        if (entryFrom == 2 && !TextUtils.isEmpty(AppPrefs.getToken(this))) {
            finish();
            MainActivity.launchTabKeepTask(this, MainActivity.TAB_FRIENDS, getLogTag());
        } else {
            finish();
            overridePendingTransition(0, R.anim.right_slide_out);
        }
    }

    @OnTextChanged(R.id.et_conf_number)
    void onConfNumberInput(CharSequence text, int start, int before, int count) {
        // Returning on updatingPin skips the callback fired by the setText below.
        if (text == null || updatingPin) {
            return;
        }
        String formattedPhoneNumber = PhoneNumberFormatter.formatPhoneNumber(text);
        // len is how many characters formatting added (positive) or removed (negative); it is used
        // to move the caret along with the text.
        int len = formattedPhoneNumber.length() - text.length();
        final boolean numberIsNotChange = TextUtils.equals(formattedPhoneNumber, text);
        if (!numberIsNotChange) {
            // Example: typing one digit at start 3 (count 1) when formatting adds one dash gives
            // len 1 and position 3 + 1 + 1 = 5; if the formatted text is 5 characters long, the
            // second clamp keeps it at 5.
            int position = start + count + len;
            if (len != 0) {
                // The clamps are tried first, in order: a cap of 12, then the formatted length,
                // then zero; the dash adjustments below apply only when none of them fired.
                if (position > 12) {
                    position = 12;
                } else if (position >= formattedPhoneNumber.length()) {
                    position = formattedPhoneNumber.length();
                } else if (position < 0) {
                    position = 0;
                } else if (start < formattedPhoneNumber.length() && formattedPhoneNumber.charAt(start) == '-') {
                    if (before > 0 && len > 0) {
                        position -= len;
                    }
                } else if (before > 0 && len < 0) {
                    position -= len;
                }
            }
            updatingPin = true;
            mEtPin.setText(formattedPhoneNumber);
            mEtPin.setSelection(position);
            updatingPin = false;
        }
        // Validity is checked on the field's current text, after any reformatting, and the button
        // is refreshed only when the result flips.
        boolean valid = PhoneNumberFormatter.isValidPhoneNumber(mEtPin.getText().toString());
        if (pinValid != valid) {
            pinValid = !pinValid;
            updateJoinButton();
        }
    }

    private void updateJoinButton() {
        mJoinBtn.setEnabled(pinValid && nameFilled);
    }

    @OnTextChanged(R.id.et_name)
    void onNameInput(CharSequence text) {
        // Like the number handler, this flips nameFilled only when the text changes between empty
        // and non-empty, so ordinary typing does not refresh the button.
        boolean filled = !TextUtils.isEmpty(text);
        if (nameFilled != filled) {
            nameFilled = !nameFilled;
            updateJoinButton();
        }
    }

    @OnClick(R.id.lb_join)
    void onJoinMeetingBtnClicked(View view) {
        Context context = view.getContext().getApplicationContext();
        // On the sign-up path the click signs up and logs in first; the join itself then starts
        // from onAccountEvent, not from this chain.
        if (entryFrom == 2) {
            //注册或者登陆流程
            String randomPassword = UUID.randomUUID().toString();
            String deviceToken = MtcDelegate.getDeviceId(context);
            String userName = mEtName.getText().toString();
            LoginParams loginParams = new LoginParams(2, "", deviceToken, 3);
            EventTracker.trackEventPairs(this, "signupLoginClick",
                    new String[]{"action", "signup", "type", "meeting"});
            EventTracker.trackEventPairs(this, "signupLogin",
                    new String[]{"action", "signup", "type", "meeting"});
            // Steps run in order: checkLoginLaunch, then onSignedUp starts loading, then
            // verifyAccount, then onLoggedIn saves the profile and logs in; any failure lands in
            // onLoginError, and ignoreResult discards the final value.
            bindLifecycle(LoginChecker.checkLoginLaunch(this, randomPassword)
                    .map(integer -> onSignedUp(loginParams, integer))
                    .flatMap(this::loginWithAccount)
                    .flatMap(loginParams1 -> onLoggedIn(context, userName, loginParams1))
                    .subscribe(ConfJoinActivity::ignoreResult, throwable -> onLoginError(context, throwable)));
        } else {
            joinMeeting();
        }
    }

    private LoginParams onSignedUp(LoginParams params, Integer integer) throws Exception {
        // Loading starts only after checkLoginLaunch emits; the emitted integer is not used.
        startLoading();
        ProfileManager.getInstance().setPassword(params.getVerifyCode());
        return params;
    }

    private ObservableSource<LoginParams> loginWithAccount(LoginParams loginParams) throws Exception {
        return LoginFlow.verifyAccount(this, loginParams);
    }

    private ObservableSource<Integer> onLoggedIn(Context context, String userName, LoginParams loginParams) throws Exception {
        EventTracker.trackEventPairs(context, "signupLoginResult",
                new String[]{"action", "signup", "type", "meeting", "result", "ok"});
        // The profile is saved and the nickname set before loginMtc, so the name typed here is on
        // the profile when that login starts.
        saveUserProfile(context);
        ProfileManager.getInstance().setNickName(userName);
        ProfileManager.getInstance(context).markSignUpDate();
        return LoginFlow.loginMtc(1);
    }

    /**
     * Every failure logs out and re-enables the inputs; a LoginException with code 4 shows
     * nothing, other LoginExceptions show the sign-up dialog with their sub-code, and any other
     * error shows a toast.
     */
    private void onLoginError(Context context, Throwable throwable) throws Exception {
        MtcDelegate.logout();
        if (throwable instanceof LoginException) {
            LoginException loginException = (LoginException) throwable;
            if (loginException.getCode() != 4) {
                showSignupError(loginException.getSubCode());
            }
        } else {
            ToastUtils.showToast(context, R.string.Service_temporarily_unavailable);
        }
        stopLoading();
    }

    /**
     * Success needs no handling here, because the login state event drives the join.
     */
    private static void ignoreResult(Integer integer) throws Exception {
        //empty
    }

    private void saveUserProfile(Context context) {
        MtcProf.Mtc_ProfSaveProvision();
        StatisticsRecorder.recordOnce(this, "user_activate");
        MtcDelegate.setLoginedUser(context, MtcProf.Mtc_ProfGetCurUser());
    }

    private void resetThemeAndJoin() {
        // The theme is reset before joining, when the login event arrives on the sign-up path.
        ThemeManager.getInstance().reset();
        joinMeeting();
    }

    private void joinMeeting() {
        // An active session makes this a no-op, so a second join cannot start while one is
        // running.
        if (GlobalManager.getInstance().hasActiveSession()) {
            return;
        }
        // checkPermission turns a denial into CodedException(-120); zipWith pairs the single
        // permission result with a query built from the dash-free number, and keepQuery keeps only
        // the query. Then the steps navigate (sign-up path only), join and finish, in that order;
        // on error showJoinError runs and onErrorResumeNext ends the stream without passing the
        // error on.
        bindLifecycle(new RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO)
                .map(ConfJoinActivity::checkPermission)
                .zipWith(Observable.just(getPinText()).map(ConfJoinActivity::buildQuery), ConfJoinActivity::keepQuery)
                .doOnNext(this::navigateToMeeting)
                .doOnNext(ConfJoinActivity::joinConference)
                .doOnNext(this::finishAfterJoin)
                .doOnError(this::showJoinError)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private static Boolean checkPermission(Boolean granted) throws Exception {
        if (!granted) {
            throw Exceptions.propagate(new CodedException(-120));
        }
        return true;
    }

    private static ConfQuery buildQuery(String pin) throws Exception {
        ConfQuery confQuery = new ConfQuery();
        confQuery.setSubject(pin);
        return confQuery;
    }

    private static ConfQuery keepQuery(Boolean granted, ConfQuery query) throws Exception {
        return query;
    }

    /**
     * Codes -120 and -119 get the permission-denied view, other coded errors the meeting-error
     * view, and any other throwable is dropped without a message.
     */
    private void showJoinError(Throwable throwable) throws Exception {
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            if (codedException.getCode() == -120 || codedException.getCode() == -119) {
                AppLinkUtils.showPermissionDenied(this, codedException.getCode());
            } else {
                AppLinkUtils.showConfError(this, codedException.getCode());
            }
        }
    }

    private void navigateToMeeting(ConfQuery query) throws Exception {
        if (entryFrom == 2) {
            MainActivity.launchTabKeepTask(this, MainActivity.TAB_FRIENDS, getLogTag());
        }
    }

    private static void joinConference(ConfQuery query) throws Exception {
        ConfManager.getInstance().joinConf(query);
    }

    private void finishAfterJoin(ConfQuery query) throws Exception {
        finish();
    }

    private void startLoading() {
        ProgressButtonController.showProgress(mJoinBtn);
        // The fields are disabled while loading, so the number and name cannot change during
        // sign-up.
        mEtPin.setEnabled(false);
        mEtName.setEnabled(false);
    }

    private void stopLoading() {
        ProgressButtonController.hideProgress(mJoinBtn);
        mEtPin.setEnabled(true);
        mEtName.setEnabled(true);
        // Re-applies the number and name rule, so the button is enabled again only if both still
        // hold.
        updateJoinButton();
    }

    private void showSignupError(int error) {
        // With no network, the event records -7, the client state and the error joined by
        // semicolons, and the dialog asks the user to check the network; otherwise it records the
        // last client error and shows the code in the summary.
        if (!MtcDelegate.checkNet(this)) {
            EventTracker.trackEventPairs(this, "signupLoginResult",
                    new String[]{"action", "signup", "type", "meeting",
                            "result", "fail", "error", "-7;" + MtcDelegate.getState() + ";" + error});
            String summary = getString(R.string.Please_check_the_network_and_try_again);
            LoginChecker.showErrorDialog(this, R.string.Sign_up_failed, summary);
        } else {
            EventTracker.trackEventPairs(this, "signupLoginResult",
                    new String[]{"action", "signup", "type", "meeting",
                            "result", "fail", "error", MtcUtil.Mtc_GetLastError()});
            String summary = getString(R.string.Service_temporarily_unavailable) + " (code:" + error + ")";
            LoginChecker.showErrorDialog(this, R.string.Sign_up_failed, summary);
        }
    }

    private void showLoginError(int errorCode) {
        // Logs out before anything is shown, then tracks code 57603 separately from every other
        // code.
        MtcDelegate.logout();
        if (errorCode == 57603) {
            EventTracker.trackEventPairs(this, "signupLoginResult",
                    new String[]{"action", "login", "type", "meeting", "result", "wrongPassword"});
        } else {
            EventTracker.trackEventPairs(this, "signupLoginResult",
                    new String[]{"action", "login", "type", "meeting",
                            "result", "fail", "error", String.valueOf(errorCode)});
        }
        String summary = getString(R.string.Please_check_the_network_and_try_again);
        // Without a network, the check-the-network dialog is shown for any code and the switch is
        // skipped.
        if (!MtcDelegate.checkNet(this)) {
            LoginChecker.showErrorDialog(this, R.string.Log_in_failed, summary);
            return;
        }
        switch (errorCode) {
            case 57603:
                summary = getString(R.string.Cyvabex_id_or_password_error_description);
                LoginChecker.showErrorDialog(this, R.string.Log_in_failed, summary);
                break;
            case 3:
            case 4:
                summary = getString(R.string.Verification_code_expired_description);
                LoginChecker.showErrorDialog(this, R.string.Log_in_failed, summary);
                break;
            case 2:
                summary = getString(R.string.Incorrect_verification_code);
                LoginChecker.showErrorDialog(this, R.string.Log_in_failed, summary);
                break;
            // These three codes send a diagnostics report built from the code, the last error and
            // the state, then fall through to the default dialog.
            case -1002:
            case 57606:
            case 57611:
                String lastError = MtcUtil.Mtc_GetLastError() + MtcDelegate.getState();
                MtcDiagnostics.sendFeedback(0, false, "login_fail:" + errorCode + lastError, "login_fail");
                // falls through
            default:
                // If the client still reports logged in, the summary keeps the check-the-network
                // text; otherwise it becomes the service message with the code, e.g.
                // "(code:57606)".
                if (!MtcDelegate.isLoggedIn()) {
                    summary = getString(R.string.Service_temporarily_unavailable) + " (code:" + errorCode + ")";
                }
                LoginChecker.showErrorDialog(this, R.string.Log_in_failed, summary);
        }
    }

    private String getPinText() {
        // The query uses the number passed through stripDashes, not the formatted text shown in
        // the field.
        return PhoneNumberFormatter.stripDashes(mEtPin.getText().toString());
    }

}
