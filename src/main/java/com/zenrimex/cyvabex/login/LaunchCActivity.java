/*
 * Runs a one-click phone sign-up on top of LaunchActivity, using a OneLogin SDK token and a phone
 * check through AliApiClient. At creation it initializes OneLogin and pre-fetches a token when
 * ConfigManager enables one-click login; otherwise it waits on a config listener until the flag is
 * on. The sign-up button runs one RxJava chain: permission, token, number, account query, auth
 * code, then account creation or password fetch, login, and a wait for a success or failure event
 * on RxBus. Success leads to profile setup or the main screen, and any error falls back to the
 * inherited startSignUp. Inputs are disabled while the chain runs and re-enabled when it ends or
 * is disposed.
 */
package com.zenrimex.cyvabex.login;

import android.content.Context;
import android.os.Bundle;

import com.geetest.onelogin.OneLoginHelper;
import com.zenrimex.cyvabex.analytics.OneLoginTracker;
import com.zenrimex.cyvabex.config.ConfigManager;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.holder.CodeHolder;
import com.zenrimex.cyvabex.holder.LoginSuccessEvent;
import com.zenrimex.cyvabex.login.account.LoginChecker;
import com.zenrimex.cyvabex.login.bean.AliApiResultBean;
import com.zenrimex.cyvabex.login.bean.QPOneBean;
import com.zenrimex.cyvabex.login.gateway.AliApiClient;
import com.zenrimex.cyvabex.login.gateway.QPOneLoginUtils;
import com.zenrimex.cyvabex.model.StatisticsRecorder;
import com.zenrimex.cyvabex.profile.ProfileManager;
import com.zenrimex.cyvabex.rx.Pair;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.zenrimex.cyvabex.utils.Logger;
import com.zenrimex.cyvabex.view.progressbtn.ProgressButtonController;
import com.cyvabex.cloud.lemon.MtcProf;
import com.cyvabex.ui.MtcDelegate;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;

import org.json.JSONObject;

/**
 * Launch screen that signs up through one-click phone login.
 */

public class LaunchCActivity extends LaunchActivity {

    /**
     * Stored in a field so onDestroy removes the same listener instance that onCreate added.
     */
    private ConfigManager.ConfigListener loginStateListener = this::onConfigChanged;

    /**
     * Runs on every config change while registered; initialization starts only when the flag reads
     * true.
     */
    private void onConfigChanged() {
        if (ConfigManager.getInstance().isOneClickLogin())
            startOneLoginLogin(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ConfigManager.getInstance().isOneClickLogin()) {
            startOneLoginLogin(this);
        } else {
            // When one-click login is off at creation, the listener waits for it and stays
            // registered until onDestroy.
            ConfigManager.getInstance().addListener(loginStateListener);
        }
    }

    @Override
    protected void onDestroy() {
        ConfigManager.getInstance().removeListener(loginStateListener);
        super.onDestroy();
    }

    @Override
    public void onSignUpClick() {
        // Each stage feeds the next: the ready flag, then the permission grant, the OneLogin
        // token, (operator, check result), (+86 number, launch check), (number, query result),
        // ((number, flag), auth code) and (flag, success). Everything from reportOneLoginResult on
        // runs on the main thread. zipWith pairs the final pair with the first RxBus event:
        // LoginSuccessEvent means success, and CodeHolder raises error -140. Errors go to
        // onOneLoginError and are then swallowed by onErrorResumeNext, so the subscription
        // completes instead of failing.
        bindLifecycle(Observable.just(OneLoginHelper.with().isPreGetTokenSuccess())
                .flatMap(this::requirePhonePermission)
                .map(LaunchCActivity::checkPermissionGranted)
                .flatMap(this::requestOneLoginToken)
                .doOnNext(this::reportOneLoginStart)
                .flatMap(LaunchCActivity::validatePhone)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(this::reportOneLoginResult)
                .flatMap(this::checkLoginLaunch)
                .flatMap(LaunchCActivity::queryAccount)
                .flatMap(this::requestClientAuthCode)
                .flatMap(this::createAccountOrFetchPassword)
                .map(LaunchCActivity::checkAccountCreated)
                .doOnNext(this::finishOneLogin)
                .zipWith(Observable.merge(
                        RxBus.getInstance().observeType(LoginSuccessEvent.class)
                                .map(LaunchCActivity::acceptAliResult),
                        RxBus.getInstance().observeType(CodeHolder.class)
                                .map(LaunchCActivity::rejectOneLogin)
                ), LaunchCActivity::markSuccess)
                .doOnNext(this::onOneLoginResult)
                .doOnError(this::onOneLoginError)
                .onErrorResumeNext(Observable.empty())
                .doOnSubscribe(this::onOneLoginSubscribe)
                .doOnTerminate(this::enableInputs)
                .doOnDispose(this::enableInputs)
                .subscribe());
    }

    /**
     * Ends the chain with code -199 when the pre-fetched token was not ready; otherwise asks for
     * READ_PHONE_STATE and emits whether it was granted.
     */
    private ObservableSource<Boolean> requirePhonePermission(Boolean ready) throws Exception {
        if (!ready) throw Exceptions.propagate(new CodedException(-199, "OneLogin failed to preToken"));
        return new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.READ_PHONE_STATE");
    }

    /**
     * A denied permission also ends the chain with -199, which sends the user to startSignUp.
     */
    private static Boolean checkPermissionGranted(Boolean granted) throws Exception {
        if (!granted) throw Exceptions.propagate(new CodedException(-199, "OneLogin permission is denied"));
        return true;
    }

    private ObservableSource<QPOneBean> requestOneLoginToken(Boolean aBoolean) throws Exception {
        return QPOneLoginUtils.requestToken(this);
    }

    private void reportOneLoginStart(QPOneBean bean) throws Exception {
        OneLoginTracker.reportOneLoginStart(this);
    }

    /**
     * Keeps the operator type alongside the check result, because the next stage reports it once
     * back on the main thread.
     */
    private static ObservableSource<Pair<String, AliApiResultBean>> validatePhone(QPOneBean bean) throws Exception {
        return Observable.zip(Observable.just(bean.getOperatorType()),
                AliApiClient.getInstance().validatePhone(bean.getCid()), Pair::new);
    }

    private void reportOneLoginResult(Pair<String, AliApiResultBean> pair) throws Exception {
        OneLoginTracker.reportOneLoginResult(this, "", pair.getFirst());
    }

    /**
     * The check result's data gets the +86 prefix here, so data 123 becomes +86123. That number is
     * carried into the later requests.
     */
    private ObservableSource<Pair<String, Object>> checkLoginLaunch(Pair<String, AliApiResultBean> pair) throws Exception {
        String number = "+86" + pair.getSecond().getData();
        return Observable.zip(Observable.just(number), LoginChecker.checkLoginLaunch(this, number), Pair::new);
    }

    /**
     * The query result decides the branch later: 1 sets the flag to true, and any other value sets
     * it to false.
     */
    private static ObservableSource<Pair<String, Integer>> queryAccount(Pair<String, Object> pair) throws Exception {
        return Observable.zip(Observable.just(pair.getFirst()),
                UeRequests.queryAccount(pair.getFirst(), 1), Pair::new);
    }

    private ObservableSource<Pair<Pair<String, Boolean>, String>> requestClientAuthCode(Pair<String, Integer> pair) throws Exception {
        // With result 1, the profile gets country code +86 and the full number before the auth
        // code is requested.
        boolean registered = pair.getSecond() == 1;
        if (registered) {
            ProfileManager.getInstance(this).setCountryCode("+86");
            ProfileManager.getInstance(this).setPhoneNumber(pair.getFirst());
        }
        return Observable.zip(Observable.just(pair),
                UeRequests.requestClientAuthCode(0, 1, pair.getFirst()),
                (p, code) -> new Pair<>(new Pair<>(p.getFirst(), registered), code));
    }

    private ObservableSource<Pair<Boolean, Boolean>> createAccountOrFetchPassword(Pair<Pair<String, Boolean>, String> pair) throws Exception {
        // Flag true calls createAccountWithAuthCode with the device id, and flag false calls
        // fetchPassword; both tag their boolean result with the flag.
        if (pair.getFirst().getSecond()) {
            String deviceId = MtcDelegate.getDeviceId(this);
            return UeRequests.createAccountWithAuthCode(pair.getSecond(), 1,
                    pair.getFirst().getFirst(), deviceId).map(b -> new Pair<>(true, b));
        } else {
            return UeRequests.fetchPassword(pair.getSecond(), 1,
                    pair.getFirst().getFirst()).map(b -> new Pair<>(false, b));
        }
    }

    private static Pair<Boolean, Boolean> checkAccountCreated(
            Pair<Boolean, Boolean> pair) throws Exception {
        // A false result from either request ends the chain with -199.
        if (!pair.getSecond()) throw Exceptions.propagate(new CodedException(-199, "OneLogin failed to create account or fetch password"));
        return pair;
    }

    private void finishOneLogin(Pair<Boolean, Boolean> pair) throws Exception {
        // Only the flag-true path saves the provision before MtcDelegate.login runs with 1.
        if (pair.getFirst()) {
            MtcProf.Mtc_ProfSaveProvision();
        }
        MtcDelegate.login(this, 1);
    }

    private static Boolean acceptAliResult(LoginSuccessEvent aliResult) throws Exception {
        return true;
    }

    /**
     * Puts the event's code into JSON under reason and throws it as error -140, so a CodeHolder on
     * the bus fails the chain through onOneLoginError.
     */
    private static Boolean rejectOneLogin(CodeHolder holder) throws Exception {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("reason", holder.getCode());
        throw Exceptions.propagate(new CodedException(-140, jsonObject.toString()));
    }

    /**
     * The bus value can only be true here, so only the flag is kept and success is set to true.
     */
    private static Pair<Boolean, Boolean> markSuccess(Pair<Boolean, Boolean> pair,
                                                     Boolean aliOrCyvaBex) throws Exception {
        return new Pair<>(pair.getFirst(), true);
    }

    /**
     * Flag true records user_activate once, marks the sign-up date and opens profile setup. Flag
     * false sets the phone-not-verified value to 0 and opens the main screen.
     */
    private void onOneLoginResult(Pair<Boolean, Boolean> pair) throws Exception {
        MtcDelegate.setLoginedUser(this, MtcProf.Mtc_ProfGetCurUser());

        if (pair.getFirst()) {
            StatisticsRecorder.recordOnce(this, "user_activate");
            ProfileManager.getInstance(this).markSignUpDate();
            goToAddProfile();
        } else {
            ProfileManager.getInstance(this).setPhoneNotVerified("0");
            goToMain();
        }
    }

    private void onOneLoginError(Throwable error) throws Exception {
        Logger.info(getLogTag(), "oneLogin throw:" + error);
        // Only code -142 is reported as a failed OneLogin result; every error, reported or not,
        // ends in startSignUp.
        if (error instanceof CodedException) {
            CodedException ce = (CodedException) error;
            if (ce.getCode() == -142) {
                OneLoginTracker.reportOneLoginResult(this, "fail", ce.getMessage());
            }
        }
        startSignUp();
    }

    private void onOneLoginSubscribe(Disposable d) throws Exception {
        disableInputs();
    }

    /**
     * Errors from init and pre-token are swallowed; the sign-up chain checks isPreGetTokenSuccess
     * before it goes on.
     */
    private void startOneLoginLogin(Context context) {
        bindLifecycle(QPOneLoginUtils.initOneLogin(context,
                context.getString(com.cyvabex.onelogin.R.string.one_login_app_id))
                .flatMap(LaunchCActivity::requestPreGetToken)
                .onErrorResumeNext(Observable.empty())
                .subscribe());
    }

    private static ObservableSource<?> requestPreGetToken(Boolean success) throws Exception {
        return QPOneLoginUtils.preGetToken();
    }

    /**
     * Locks login and the version text and shows progress on the sign-up button while the chain
     * runs; enableInputs undoes each step.
     */
    private void disableInputs() {
        mBtnLogin.setEnabled(false);
        mVersion.setEnabled(false);
        ProgressButtonController.showProgress(mBtnSignUp);
    }

    private void enableInputs() {
        mBtnLogin.setEnabled(true);
        mVersion.setEnabled(true);
        ProgressButtonController.hideProgress(mBtnSignUp);
    }
}
