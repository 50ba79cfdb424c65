/*
 * Logs in to a business account with account, password and router server entered on screen.
 * onBusinessLogin validates the three fields, then runs one Rx chain. The chain checks that the
 * client opened, saves the password, starts the client against the router, triggers login, and
 * waits for the first login success or error event on RxBus. It then saves the router and the
 * logged-in flag and finishes. While the chain runs, the inputs are disabled and back is blocked.
 * Errors are logged, shown in a dialog and swallowed, and progress is hidden again when the chain
 * ends or is disposed.
 */
package com.zenrimex.cyvabex.ui.business;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.cyvabex.R;
import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.UserSessionManager;
import com.zenrimex.cyvabex.base.BaseActivity;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.login.LaunchActivity;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.theme.ThemeManager;
import com.zenrimex.cyvabex.utils.AppPrefs;
import com.zenrimex.cyvabex.utils.DrawableTintUtils;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.utils.ToastUtils;
import com.zenrimex.cyvabex.utils.UserIdUtils;
import com.zenrimex.cyvabex.utils.ViewTintUtils;
import com.zenrimex.cyvabex.view.progressbtn.LoadingButton;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonManager;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.ThemeDrawables;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import java.util.Objects;

import org.json.JSONObject;

public class BusinessLoginActivity extends BaseActivity {

    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.textInputLayout_password)
    TextInputLayout textInputLayoutPassword;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_router)
    EditText etRouter;
    @BindView(R.id.btn_login)
    LoadingButton btnLogin;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_business_login;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.login_to_business_account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewTintUtils.applyTextFieldBackground(etAccount);
        ViewTintUtils.applyTextFieldBackground(etPassword);
        ViewTintUtils.applyTextFieldBackground(etRouter);
        ViewTintUtils.applyBackground(btnLogin, ThemeDrawables.getThemeColor(this));
        Drawable drawable = textInputLayoutPassword.getPasswordVisibilityToggleDrawable();
        drawable = DrawableTintUtils.tintDrawable(drawable, ThemeDrawables.getThemeColor(this));
        textInputLayoutPassword.setPasswordVisibilityToggleDrawable(drawable);
        // Prefills the last saved router server; it is only saved back after a successful login.
        etRouter.setText(AppPrefs.getRouterServer(this));
        ProgressButtonManager.bind(this, btnLogin);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the login button shows progress, so the activity cannot close
        // mid-login.
        if (ProgressButtonController.isInProgress(btnLogin)) {
            return;
        }
        super.onBackPressed();
    }

    @OnClick(R.id.btn_login)
    void onBusinessLogin() {
        // Fields are checked in order account, password, router; the first empty one shows its
        // toast and stops before any work starts.
        String account = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtils.showToast(this, R.string.business_account_empty);
            return;
        }

        String password = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showToast(this, R.string.Please_enter_password);
            return;
        }

        String router = etRouter.getText().toString().trim();
        if (TextUtils.isEmpty(router)) {
            ToastUtils.showToast(this, R.string.business_server_empty);
            return;
        }
        // Observable.just evaluates hasResult immediately, when the chain is built, not when it is
        // subscribed. Each zipWith with a just value only swaps in the next input: password after
        // the open check, router after saving the password, router again after the bus event. The
        // merged RxBus zip holds the chain until the first LoginSuccessEvent or CodeHolder
        // arrives. onErrorResumeNext turns any error into completion after the two error handlers
        // have run.
        addDisposable(Observable.just(LaunchActivity.hasResult(this, 3, "", account))
                .map(BusinessLoginActivity::verifyCliOpen)
                .zipWith(Observable.just(password), BusinessLoginActivity::selectPassword)
                .doOnNext(this::savePassword)
                .zipWith(Observable.just(router), BusinessLoginActivity::selectLast)
                .map(this::startCli)
                .map(BusinessLoginActivity::verifyCliStart)
                .doOnNext(this::onLoginSuccess)
                .zipWith(Observable.merge(RxBus.getInstance().observeType(LoginSuccessEvent.class).map(BusinessLoginActivity::onLoginEvent),
                        RxBus.getInstance().observeType(CodeHolder.class).map(BusinessLoginActivity::toLoginError)),
                        BusinessLoginActivity::combineResults)
                .zipWith(Observable.just(router), BusinessLoginActivity::selectValue)
                .doOnNext(this::saveRouterAddress)
                .doOnNext(this::setLoggedIn)
                .doOnNext(this::onLoginFinished)
                .doOnError(this::logLoginError)
                .doOnError(this::handleLoginError)
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(this::onSubscribeStart)
                .doOnTerminate(this::hideLoginProgress)
                .doOnDispose(this::hideLoginProgress).subscribe());
    }

    /**
     * A false open result becomes an error, so the chain skips to the error handlers.
     */
    private static Boolean verifyCliOpen(Boolean open) throws Exception {
        if (!open) {
            throw Exceptions.propagate(new CodedException("cliOpen fail"));
        }
        return true;
    }

    private void savePassword(String password) throws Exception {
        ProfileManager.getInstance(this).setPassword(password);
    }

    /**
     * Returns the client's start code, which verifyCliStart compares with the OK code.
     */
    private Integer startCli(String serverIp) throws Exception {
        return MtcDelegate.startClient(BusinessLoginActivity.this, serverIp);
    }

    private static Boolean verifyCliStart(Integer code) throws Exception {
        if (code != UserIdUtils.getOkCode()) {
            // manually throw exception
            throw Exceptions.propagate(new CodedException("cliStart fail"));
        }
        return true;
    }

    /**
     * Login is only requested here; its outcome arrives later as an RxBus event.
     */
    private void onLoginSuccess(Boolean success) throws Exception {
        MtcDelegate.login(this, 1);
    }

    private static Boolean onLoginEvent(LoginSuccessEvent event) throws Exception {
        return true;
    }

    /**
     * Turns a bus error code into a failure whose text is JSON under KEY_REASON. For example, code
     * 57603 gives {"reason":57603}, which handleLoginError reads back.
     */
    private static Boolean toLoginError(CodeHolder codeHolder) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(KEY_REASON, codeHolder.getCode());

        throw Exceptions.propagate(new CodedException(-140, jsonObject.toString()));
    }

    /**
     * Both inputs are ignored; the zip only exists to wait until the login event has arrived.
     */
    private static Boolean combineResults(Boolean cliStarted, Boolean loggedIn) throws Exception {
        return true;
    }

    private void saveRouterAddress(String routerServerUrl) throws Exception {
        AppPrefs.setRouterServer(BusinessLoginActivity.this, routerServerUrl);
    }

    private void setLoggedIn(String routerServerUrl) throws Exception {
        AppPrefs.setBusinessLoggedIn(BusinessLoginActivity.this, true);
    }

    /**
     * Runs only after the router and logged-in flag are stored, finishing the login screen and
     * resetting theme state for the new user.
     */
    private void onLoginFinished(String routerServerUrl) throws Exception {
        MtcProf.Mtc_ProfSaveProvision();
        LaunchActivity.finishWithCurrentUser(BusinessLoginActivity.this);
        App.getInstanceFrom(BusinessLoginActivity.this).onLogin();
        ThemeManager.getInstance().reset();
        UserSessionManager.onUserInitialized(this);
    }

    private void logLoginError(Throwable throwable) throws Exception {
        Logger.errorWithException(getLogTag(), "login fail", throwable);
    }

    /**
     * Parses the throwable's message as JSON and reads its reason. A null message, non-JSON text
     * such as "cliOpen fail", or a missing key all give -1.
     */
    private void handleLoginError(Throwable throwable) throws Exception {
        int reason;
        try {
            String loginError = throwable.getMessage();
            loginError = Objects.requireNonNull(loginError);
            JSONObject jsonObject = new JSONObject(loginError);
            reason = jsonObject.optInt(KEY_REASON, -1);
        } catch (Throwable ignored) {
            reason = -1;
        }
        showLoginError(reason);
    }

    /**
     * Shared key written by toLoginError and read by handleLoginError.
     */
    private static final String KEY_REASON = "reason";

    private void showLoginError(int reason) {
        String message = getString(R.string.Please_check_the_network_and_try_again);
        // Without network, the network message is shown whatever the reason.
        boolean hasNet = MtcDelegate.checkNet(this);
        if (!hasNet) {
            showErrorDialog(message);
            return;
        }

        switch (reason) {
            case 57604:
            case 57603:
                // Incorrect account or password
                message = getString(R.string.business_incorrect_account_or_password);
                break;
            default:
                if (!MtcDelegate.isLoggedIn()) {
                    message = getString(R.string.Please_check_the_network_and_try_again);
                }
                break;
        }
        showErrorDialog(message);
    }

    private void showErrorDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.Log_in_failed)
                .setMessage(message)
                .setPositiveButton(R.string.OK, null);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void onSubscribeStart(Disposable disposable) throws Exception {
        showLoginProgress();
    }

    /**
     * Disables every input while the chain runs so the values cannot change mid-login;
     * hideLoginProgress undoes exactly these steps.
     */
    private void showLoginProgress() {
        etAccount.setEnabled(false);
        etPassword.setEnabled(false);
        etRouter.setEnabled(false);
        ProgressButtonController.showProgress(btnLogin);
    }

    private void hideLoginProgress() {
        etAccount.setEnabled(true);
        etPassword.setEnabled(true);
        etRouter.setEnabled(true);
        ProgressButtonController.hideProgress(btnLogin);
    }

    /**
     * Zip function that keeps the router URL, so the following doOnNext steps receive it.
     */
    private static String selectValue(Boolean loggedIn, @NonNull String routerServerUrl) throws Exception {
        return routerServerUrl;
    }

    private static String selectLast(String password, @NonNull String router) throws Exception {
        return router;
    }

    private static String selectPassword(Boolean cliOpened, String password) throws Exception {
        return password;
    }

    @Override
    public String getLogTag() {
        return "BusinessLoginActivity";
    }

    @Override
    protected boolean usesRealm() {
        return false;
    }
}
