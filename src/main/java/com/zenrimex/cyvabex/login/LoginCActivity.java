/*
 * Tries a one-tap phone login before falling back to the parent's SMS path. onCreate checks the
 * config flag and initialises one-pass, setting onePassReady only when both succeed. Each Log in
 * tap then runs one chain: phone-state permission, a cid from the entered digits, token
 * validation, a client auth code, a password fetch and MtcDelegate.login, then waits for a success
 * or error event on RxBus. Any failure, including the feature not being ready, ends in the SMS
 * confirmation dialog, so the parent's password login is not used on this screen.
 */
package com.zenrimex.cyvabex.login;

import android.Manifest;
import android.os.Bundle;

import com.zenrimex.cyvabex.analytics.OneLoginTracker;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.contact.PhoneNumbers;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.login.bean.AliApiResultBean;
import com.zenrimex.cyvabex.login.gateway.AliApiClient;
import com.zenrimex.cyvabex.login.gateway.QPOnePassUtils;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.exceptions.Exceptions;

import java.util.Objects;

import org.json.JSONObject;

public class LoginCActivity extends LoginActivity {

    /**
     * Set only by the init chain in onCreate and read on each tap.
     */
    private boolean onePassReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onErrorResumeNext turns a closed flag or a failed init into a silent completion, leaving
        // onePassReady false.
        bindLifecycle(Observable.just(ConfigManager.getInstance().isOneClickLogin())
                .flatMap(this::checkOnePassEnabled)
                .doOnNext(this::markOnePassReady)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private ObservableSource<Boolean> checkOnePassEnabled(Boolean b) throws Exception {
        // A false flag throws, so initOnePass is never called.
        if (!b) throw Exceptions.propagate(new CodedException("OnePass closed"));
        return QPOnePassUtils.initOnePass(this, getString(com.cyvabex.onelogin.R.string.one_login_app_id));
    }

    private void markOnePassReady(Boolean b) throws Exception {
        onePassReady = true;
    }

    @Override
    protected void onNextClick() {
        // When not ready, checkOnePassOpen throws at once and the error handler shows the SMS
        // confirmation dialog.
        boolean onePass = onePassReady && phoneEdit.getText() != null;
        // The chain switches to the main thread after the token request, so the UI steps and the
        // login start run there. zipWith pairs the login result with the first RxBus event: a
        // LoginSuccessEvent gives true, and a CodeHolder makes the chain fail. The inputs are
        // unlocked on termination or disposal, and onErrorResumeNext keeps errors from reaching
        // subscribe.
        bindLifecycle(Observable.just(onePass)
                .map(LoginCActivity::checkOnePassOpen)
                .flatMap(this::requestPhonePermission)
                .map(LoginCActivity::checkPhonePermission)
                .flatMap(this::requestCid)
                .doOnNext(this::reportOnePassStart)
                .flatMap(LoginCActivity::requestSmsToken)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOnePassResult)
                .doOnNext(this::onSmsTokenResult)
                .flatMap(this::requestClientAuthCode)
                .flatMap(this::fetchPassword)
                .doOnNext(this::startLogin)
                .zipWith(Observable.merge(
                        RxBus.getInstance().observeType(LoginSuccessEvent.class)
                                .map(LoginCActivity::onPhoneEvent),
                        RxBus.getInstance().observeType(CodeHolder.class)
                                .map(LoginCActivity::onPhoneError)
                ), LoginCActivity::combineResults)
                .doOnNext(this::onLoginSuccess)
                .doOnError(this::onOnePassError)
                .doOnTerminate(this::unlockInputs)
                .doOnDispose(this::unlockInputs)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private static Boolean checkOnePassOpen(Boolean b) throws Exception {
        if (!b) throw Exceptions.propagate(new CodedException("OnePass closed"));
        return true;
    }

    private ObservableSource<Boolean> requestPhonePermission(Boolean b) throws Exception {
        return new com.tbruyelle.rxpermissions2.RxPermissions(this).request(Manifest.permission.READ_PHONE_STATE);
    }

    private static Boolean checkPhonePermission(Boolean b) throws Exception {
        // A denied permission throws, which ends the chain in onOnePassError.
        if (!b) throw Exceptions.propagate(new CodedException("OnePass permission is denied"));
        return true;
    }

    private ObservableSource<String> requestCid(Boolean b) throws Exception {
        // Only the digits of the entered number are sent. A null text makes requireNonNull throw,
        // which takes the error path.
        return QPOnePassUtils.getCid(PhoneNumbers.extractDigits(Objects.requireNonNull(phoneEdit.getText()).toString()));
    }

    private void reportOnePassStart(String s) throws Exception {
        OneLoginTracker.reportOnePassStart(this);
    }

    private static ObservableSource<AliApiResultBean> requestSmsToken(String cid) throws Exception {
        return AliApiClient.getInstance().validatePhone(cid);
    }

    private void reportOnePassResult(AliApiResultBean data) throws Exception {
        OneLoginTracker.reportOnePassResult(this, "ok", data.getData());
    }

    /**
     * Closes progress and locks the inputs until the chain ends, when doOnTerminate or doOnDispose
     * unlocks them.
     */
    private void onSmsTokenResult(AliApiResultBean result) throws Exception {
        Logger.info(getLogTag(), "openOnePass requestSmsToken result:" + result);
        dismissProgressDialog();
        lockInputs();
    }

    private ObservableSource<String> requestClientAuthCode(AliApiResultBean result) throws Exception {
        return UeRequests.requestClientAuthCode(0, 1,
                ProfileManager.getInstance(this).getPhoneNumber());
    }

    private ObservableSource<Boolean> fetchPassword(String phone) throws Exception {
        return UeRequests.fetchPassword(phone, 1,
                ProfileManager.getInstance(this).getPhoneNumber());
    }

    private void startLogin(Boolean s) throws Exception {
        MtcDelegate.login(this, 1);
    }

    private static Boolean onPhoneEvent(LoginSuccessEvent event) throws Exception {
        return true;
    }

    private static Boolean onPhoneError(CodeHolder error) throws Exception {
        // Wraps the event's code as {"reason": code} in a CodedException with code -0x8C, failing
        // the zipped chain.
        JSONObject object = new JSONObject();
        object.put("reason", error.getCode());
        throw Exceptions.propagate(new CodedException(-0x8C, object.toString()));
    }

    private static Boolean combineResults(Boolean result, Boolean event) throws Exception {
        // Both values are ignored, because reaching this point already means both sides produced
        // an item.
        return true;
    }

    private void onLoginSuccess(Boolean s) throws Exception {
        // Saves the current provisioned user as the logged-in user and marks the phone as verified
        // with "0" before finishing.
        MtcDelegate.setLoginedUser(this, MtcProf.Mtc_ProfGetCurUser());
        ProfileManager.getInstance(this).setPhoneNotVerified("0");
        LaunchActivity.finishWithCurrentUser(this);
    }

    private void onOnePassError(Throwable throwable) throws Exception {
        Logger.info(getLogTag(), "openOnePass acquirePhone throw:" + throwable);
        if (throwable instanceof CodedException) {
            final CodedException exception = (CodedException) throwable;
            // Only errors with code -0x8e are reported to the tracker as failures. Every error,
            // including a closed flag or a denied permission, then shows the SMS confirmation
            // dialog.
            if (exception.getCode() == -0x8e) {
                OneLoginTracker.reportOnePassResult(this, "fail", exception.getMessage());
            }
        }
        dismissProgressDialog();
        showVerificationConfirmDialog();
    }

    @Override
    public String getLogTag() {
        return "LoginCActivity";
    }
}
