/*
 * Signs a business user in with an account, a password and a router. onBusinessLogin checks the
 * three fields, then runs one Rx chain: open the client for the account, store the password in the
 * profile, start the client on the router, ask it to log in, and wait on RxBus for the first
 * success or error event. On success the router and the logged-in flag are saved, the provision is
 * saved and LaunchActivity takes over. On failure the error is logged and shown in a dialog whose
 * text depends on its reason code. Inputs stay locked and back is ignored while the chain runs.
 */
package com.zenrimex.cyvabex.business;

import com.cyvabex.ui.ThemeDrawables;
import com.zenrimex.cyvabex.utils.Logger;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.zenrimex.cyvabex.MeetingProHelper;
import com.zenrimex.cyvabex.account.AccountSession;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.dialog.rx.RxDialogs;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.errors.MtcException;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.profile.JTProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.lifecycle.LifecycleEvent;
import com.zenrimex.cyvabex.session.SessionManager;
import com.zenrimex.cyvabex.utils.DrawableUtils;
import com.zenrimex.cyvabex.utils.ToastUtils2;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.loadingbtn.ProgressLoadingButton;
import com.zenrimex.meeting.R;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.DisplayNames;

import io.reactivex.Observable;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONObject;

/**
 * 业务用户 login 模式
 */
public class BusinessLoginActivity extends BaseActivity {

    @BindView(R.id.et_account)
    EditText etAccount;

    @BindView(R.id.text_input_layout_password)
    TextInputLayout textInputLayoutPassword;

    @BindView(R.id.et_password)
    EditText etPassword;

    /**
     * Prefilled in onCreate with the saved router; what is typed here is saved back only after a
     * login succeeds.
     */
    @BindView(R.id.et_router)
    EditText etRouter;

    @BindView(R.id.btn_login)
    ProgressLoadingButton btnLogin;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_business_login;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.business_login);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewTintUtils.applyTextFieldBackground(etAccount);
        ViewTintUtils.applyTextFieldBackground(etPassword);
        ViewTintUtils.applyTextFieldBackground(etRouter);
        MeetingProHelper.getInstance().drawFillRoundButton(this, btnLogin);
        // Replaces the password visibility icon with one tinted in the theme color.
        textInputLayoutPassword.setPasswordVisibilityToggleDrawable(
            DrawableUtils.tintDrawableCopy(textInputLayoutPassword.getPasswordVisibilityToggleDrawable(), ThemeDrawables.getThemeColor(this)));
        etRouter.setText(AccountSession.getRouter());
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the button shows loading, so the screen cannot close in the middle
        // of a login; unlockInputs ends the loading state when the chain finishes.
        if (btnLogin.isLoading()) {
            return;
        }
        super.onBackPressed();
    }

    @OnClick(R.id.btn_login)
    void onBusinessLogin() {
        // Fields are trimmed and checked in the order account, password, router. The first empty
        // one shows its own toast and stops here, so an empty password together with an empty
        // router reports only the password.
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils2.show(this, R.string.business_login_account_empty, R.drawable.ic_toast_account);
            return;
        }
        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils2.show(this, R.string.business_login_password_empty, R.drawable.ic_toast_password);
            return;
        }
        String router = etRouter.getText().toString().trim();
        if (TextUtils.isEmpty(router)) {
            ToastUtils2.show(this, R.string.business_login_router_empty, R.drawable.ic_toast_router);
            return;
        }
        // This is true only when DisplayNames.cliOpen returns non-null; checkCliOpen ends the chain
        // when it is false.
        boolean hasSelectRouter = DisplayNames.cliOpen(this, "username", account) != null;
        // Each zipWith against Observable.just swaps in the next value to carry. Zip pairs the
        // single upstream item with that value and emits what the lambda returns: first the
        // password for saving, then the router for startCli.
        Observable.just(hasSelectRouter)
                .map(BusinessLoginActivity::checkCliOpen)
                .zipWith(Observable.just(password), (aBoolean, p) -> p)
                .doOnNext(s -> JTProfileManager.edit(this).setPassword(s).apply())
                .zipWith(Observable.just(router), (s, s2) -> s2)
                .map(this::performLogin)
                .map(BusinessLoginActivity::checkCliStarted)
                .doOnNext(aBoolean1 -> DisplayNames.cliLogin(this, 1))
                .zipWith(Observable.merge(
                        RxBus.getInstance().observeType(LoginSuccessEvent.class).map(loginSuccessEvent -> true),
                        RxBus.getInstance().observeType(CodeHolder.class).map(loginErrorEvent -> {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("reason", loginErrorEvent.getCode());
                            throw Exceptions.propagate(new MtcException(-140, jsonObject.toString()));
                        })), (aBoolean, aBoolean1) -> true)
                .zipWith(Observable.just(router), (aBoolean, s) -> s)
                .doOnNext(AccountSession::saveRouter)
                .doOnNext(acc -> AccountSession.setLoggedIn(true))
                .doOnNext(acc -> {
                    MtcProf.Mtc_ProfSaveProvision();
                    LaunchActivity.finishWithCurrentUser(BusinessLoginActivity.this);
                    SessionManager.getInstance().refresh();
                })
                .doOnError(throwable -> Logger.errorWithException(getLogTag(), "login fail", throwable))
                .doOnError(throwable -> {
                    // errCode stays -1 unless the error's message parses as JSON holding an int
                    // "reason"; any parse failure is swallowed.
                    int errCode = -1;
                    try {
                        String errMsg = throwable.getMessage();
                        JSONObject jsonObject = new JSONObject(errMsg);
                        errCode = jsonObject.optInt("reason", -1);
                    } catch (Throwable t) {
                        // ignore
                    }
                    showLoginError(errCode);
                })
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(disposable -> lockInputs())
                .doFinally(this::unlockInputs)
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    /**
     * A false result from cliOpen becomes an error, so the password is never saved for an account
     * whose client did not open.
     */
    private static Boolean checkCliOpen(Boolean cliOpen) throws Exception {
        if (!cliOpen) {
            throw Exceptions.propagate(new MtcException("cliOpen fail"));
        }
        return true;
    }

    private static Boolean checkCliStarted(Integer cliStart) throws Exception {
        if (cliStart != 0) {
            throw Exceptions.propagate(new MtcException("cliStart fail"));
        }
        return true;
    }

    private Integer performLogin(String router) throws Exception {
        return DisplayNames.startCli(this, router);
    }

    private void showLoginError(int errCode) {
        String message = getString(R.string.business_login_fail);
        // When the client is not ready, the generic text is shown and the code is neither examined
        // nor logged.
        if (!DisplayNames.isCliReady(this)) {
            showErrorDialog(message);
            return;
        }
        // Only codes 57603 and 57604 select the rejected text. Any other code, including -1, is
        // logged through logUi and gets the generic text.
        switch (errCode) {
            case 57603:
            case 57604:
                message = getString(R.string.business_login_fail_rejected);
                break;
            default:
                Logger.logUi("login_fail:statCode=" + errCode, "login_fail");
                message = getString(R.string.business_login_fail);
                break;
        }
        showErrorDialog(message);
    }

    /**
     * The dialog cannot be cancelled, only closed with its OK button, and its subscription is
     * dropped on DESTROY.
     */
    private void showErrorDialog(String message) {
        new RxDialogs.Builder(this)
                .setTitle(getString(R.string.business_login_fail_title))
                .setMessage(message)
                .setPositiveText(getString(R.string.ok))
                .setCancelable(false)
                .build()
                .show()
                .compose(bindUntilEvent(LifecycleEvent.DESTROY))
                .subscribe();
    }

    private void lockInputs() {
        etAccount.setEnabled(false);
        etPassword.setEnabled(false);
        etRouter.setEnabled(false);
        btnLogin.showLoading();
    }

    private void unlockInputs() {
        etAccount.setEnabled(true);
        etPassword.setEnabled(true);
        etRouter.setEnabled(true);
        btnLogin.hideLoading();
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }

    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public String getLogTag() {
        return "BusinessLoginActivity";
    }

    @Override
    public String getPageName() {
        return "businessLogin";
    }
}
