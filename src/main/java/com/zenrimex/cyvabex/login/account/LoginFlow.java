/*
 * Builds RxJava pipelines for account verification and client login. verifyAccount fails with
 * LoginException(5) when offline, then chooses by verify type. Type 1 queries the account through
 * MtcUe with a one-shot notification callback; any other type calls the server createAccount
 * request and maps its errors under code 6. Both paths emit the same LoginParams on success.
 * loginMtc sets a state on subscribe, calls Mtc_CliLogin and reports LoginException sub-codes to
 * MtcDelegate.onLoginFailed.
 */
package com.zenrimex.cyvabex.login.account;

import android.content.Context;

import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.UeRequests;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcCli;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcDelegate;
import com.cyvabex.ui.MtcNotify;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFlow {

    public static Observable<LoginParams> verifyAccount(Context context, LoginParams params) {
        return Observable.just(params)
                .map(para -> checkNetwork(context, para))
                .flatMap(LoginFlow::chooseVerifyMethod);
    }

    private static LoginParams checkNetwork(Context context, LoginParams params) throws Exception {
        if (!MtcDelegate.checkNet(context)) {
            throw new LoginException(5, 0);
        }
        return params;
    }

    private static ObservableSource chooseVerifyMethod(LoginParams params) throws Exception {
        // 验证类型 1 用 sdk 接口验证, 其他用服务器接口验证
        if (params.getVerifyType() == 1) {
            return queryMtcAccount(params);
        } else {
            return queryServerAccount(params);
        }
    }

    private static Observable<LoginParams> queryMtcAccount(LoginParams params) {
        // create defers the query until subscription, and each subscription registers its own
        // callback.
        return Observable.create(em -> runMtcQuery(params, em));
    }

    private static void runMtcQuery(LoginParams params, ObservableEmitter em) throws Exception {
        // The callback is registered before the query starts, and its id goes with the query so
        // the result notification is routed back to this emitter.
        long notifyCallbackId = MtcNotify.addCallback((type, callId, body) -> onMtcNotify(em, params, type, callId, body));

        int result = MtcUe.Mtc_UeQueryAccount(notifyCallbackId, params.getAccountId(), params.getPhoneNumber());
        // A synchronous failure produces no notification, so the callback is removed here and the
        // error is code 3.
        if (result != Mtc.ZOK) {
            MtcNotify.removeCallback(notifyCallbackId);
            if (!em.isDisposed()) {
                em.onError(new LoginException(3));
                em.onComplete();
            }
        }
    }

    private static void onMtcNotify(ObservableEmitter em, LoginParams p, String type, int callback, String body) {
        // The callback removes itself on the first notification of any type; only the two query
        // notifications below emit.
        MtcNotify.removeCallback(callback);

        if (em.isDisposed()) {
            return;
        }

        if ("MtcUeQueryAccountOkNotification".equals(type)) {
            try {
                JSONObject jsonObject = new JSONObject(body);
                // optInt yields 0 when the key is missing. Reasons 0 and 1 both emit the params,
                // and any other reason is an error; for example, reason 2 gives LoginException(3).
                int queryResultReason = jsonObject.optInt("MtcUeReasonKey");
                p.setStatus(queryResultReason);
                if (queryResultReason == 1) {
                    em.onNext(p);
                    em.onComplete();
                } else if (queryResultReason == 0) {
                    em.onNext(p);
                    em.onComplete();
                } else {
                    em.onError(new LoginException(3));
                    em.onComplete();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparseable body is reported as code 2 with sub-code -1002.
                em.onError(new LoginException(2, -1002));
                em.onComplete();
            }
        } else if ("MtcUeQueryAccountDidFailNotification".equals(type)) {
            em.onError(new LoginException(3));
            em.onComplete();
        }
    }

    private static Observable<LoginParams> queryServerAccount(LoginParams params) {
        String phoneNumber = params.getPhoneNumber();
        String verify = params.getVerifyCode();
        // zipWith pairs the request's Boolean with params; combineServerResult discards the
        // Boolean, so the output is params whenever the request emits.
        return UeRequests.createAccount(phoneNumber, verify)
                .zipWith(Observable.just(params), LoginFlow::combineServerResult)
                .onErrorResumeNext(LoginFlow::mapServerError);
    }

    private static ObservableSource mapServerError(Throwable e) throws Exception {
        // Expects a CodedException. Server code -199 becomes sub-code -1003, -102 becomes -4, and
        // any other code passes through unchanged, all under code 6.
        int code = ((CodedException) e).getCode();
        if (code == -199) {
            return Observable.error(new LoginException(6, -1003));
        } else if (code == -102) {
            return Observable.error(new LoginException(6, -4));
        }
        return Observable.error(new LoginException(6, code));
    }

    private static LoginParams combineServerResult(Boolean o, LoginParams p) throws Exception {
        return p;
    }

    public static Observable<Integer> loginMtc(int accountId) {
        return Observable.just(accountId)
                .doOnSubscribe(LoginFlow::startLoginProgress)
                .map(aid -> mtcCliLogin(accountId, aid))
                .doOnError(LoginFlow::showLoginError);
    }

    private static void startLoginProgress(Disposable reg) throws Exception {
        MtcDelegate.setState(14, 0);
    }

    private static void showLoginError(Throwable e) throws Exception {
        if (e instanceof LoginException) {
            MtcDelegate.onLoginFailed(((LoginException) e).getSubCode());
        }
    }

    private static Integer mtcCliLogin(int accountId, Integer __) throws Exception {
        int result = MtcCli.Mtc_CliLogin(accountId, "0.0.0.0");
        // Any non-ZOK result becomes LoginException(4, -1); the specific Mtc result is not kept.
        if (result != Mtc.ZOK) {
            throw new LoginException(4, -1);
        }
        return result;
    }
}
