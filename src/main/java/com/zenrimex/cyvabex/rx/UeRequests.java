/*
 * Wraps MtcUe account operations as single-shot Observables that all follow one pattern. subscribe
 * registers a callback with MtcNotify and passes the returned cookie to the MtcUe call so the
 * reply is routed back. The callback removes itself, then maps the notification name, and
 * sometimes its JSON data, to one value or a CodedException before completing. If the MtcUe call
 * does not return Mtc.ZOK, subscribe removes the callback and fails with -102, except
 * setProperties, which emits false.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class UeRequests {
    /**
     * Emits the reason code from a successful query rather than a boolean.
     */
    public static Observable<Integer> queryAccount(final String account, final int scope) {
        return Observable.create(new CallbackSubscriber<Integer, String, Integer>(account, scope) {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    // Removing the callback first keeps the cookie from staying registered after
                    // the single reply this request handles.
                    MtcNotify.removeCallback(cookie1);
                    // -199 marks that no reason could be read
                    int c = -199;
                    try {
                        JSONObject payload = new JSONObject(data);
                        // optInt gives 0 when the key is absent, so -199 survives only when the
                        // data is not valid JSON.
                        c = payload.optInt("MtcUeReasonKey");
                    } catch (Throwable e) {
                    }
                    // Success needs both the ok notification and parsed data; otherwise the error
                    // carries c. A failure notification with reason 5 gives CodedException(5), and
                    // unparseable data gives CodedException(-199).
                    if ("MtcUeQueryAccountOkNotification".equals(what) && c != -199) {
                        emitter.onNext(c);
                    } else {
                        // Checking isDisposed first keeps an error for a cancelled subscriber from
                        // going to RxJava's global error handler, where CreateEmitter sends
                        // onError after disposal.
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(c));
                        }
                    }
                    // When onError has already run, the emitter is disposed and this call does
                    // nothing.
                    emitter.onComplete();
                });

                // The native call takes scope before account, so the argument slots are read in
                // reverse.
                int ret = MtcUe.Mtc_UeQueryAccount(cookie, getSecondArg(), getFirstArg());
                // A non-ZOK return is treated as final: the callback is dropped here and the
                // stream errors with -102 instead of waiting.
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Emits true on creation; a failure errors with the reported reason code.
     */
    public static Observable<Boolean> createAccount(final String account, final String password) {
        return Observable.create(new CallbackSubscriber<Boolean, String, String>(account, password) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeCreateOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            try {
                                JSONObject payload = new JSONObject(data);
                                // A failure notification without MtcUeReasonKey yields reason 0;
                                // data that is not JSON errors with the parse exception instead.
                                int c = payload.optInt("MtcUeReasonKey");
                                emitter.onError(new CodedException(c));
                            } catch (Throwable e) {
                                emitter.onError(new CodedException(e));
                            }
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeCreate(cookie, getFirstArg(), getSecondArg());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Never errors. Any notification other than the ok one, and a refused call, both emit false.
     */
    public static Observable<Boolean> setProperties(String properties) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Void>(properties) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    // The data is ignored; only the notification name decides between true and
                    // false.
                    emitter.onNext("MtcUeSetPropertiesOkNotification".equals(what));
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeSetProperties(cookie, getFirstArg());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    // No isDisposed check is needed, because onNext on a disposed CreateEmitter is
                    // dropped.
                    emitter.onNext(false);
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Emits the ok notification's data string as received, without parsing it; any other
     * notification errors with -103.
     */
    public static Observable<String> getProperties(String account) {
        return Observable.create(new CallbackSubscriber<String, String, Void>(account) {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeGetPropertiesOkNotification".equals(what)) {
                        emitter.onNext(data);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeGetProperties(cookie, getFirstArg());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Here the account is an int and goes first, ahead of the cookie; scope and pushToken travel
     * together in a Pair.
     */
    public static Observable<String> requestClientAuthCode(int account, int scope, String pushToken) {
        return Observable.create(new CallbackSubscriber<String, Integer, Pair<Integer, String>>(account, new Pair<>(scope, pushToken)) {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The cookie is held as an int here, while the other requests hold it as a long.
                int cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeRequestClientAuthCodeOkNotification".equals(what)) {
                        try {
                            JSONObject payload = new JSONObject(data);
                            // optString does not throw on a missing key, so only data that is not
                            // valid JSON reaches the -117 path.
                            String code = payload.optString("MtcUeAuthCodeKey");
                            emitter.onNext(code);
                        } catch (Throwable e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException(-117));
                            }
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeRequestClientAuthCode(getFirstArg(), cookie, getSecondArg().getFirst(), getSecondArg().getSecond(), 2000);
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * scope and validationCode share the second slot as a Pair and are unpacked in that order for
     * the native call.
     */
    public static Observable<Boolean> fetchPassword(String account, int scope, String validationCode) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Pair<Integer, String>>(account, new Pair<>(scope, validationCode)) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeFetchPasswordOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            try {
                                JSONObject payload = new JSONObject(data);
                                // Same mapping as createAccount: reason 0 when MtcUeReasonKey is
                                // missing, and the parse exception when the data is not JSON.
                                int c = payload.optInt("MtcUeReasonKey");
                                emitter.onError(new CodedException(c));
                            } catch (Throwable e) {
                                emitter.onError(new CodedException(e));
                            }
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeFetchPassword(cookie, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Any notification other than the ok one errors with -103; no reason code is read from the
     * data.
     */
    public static Observable<Boolean> bindRelationship(String account, int scope, String validationCode) {
        return Observable.create(new CallbackSubscriber<Boolean, String, Pair<Integer, String>>(account, new Pair<>(scope, validationCode)) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeBindRelationshipOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeBindRelationship(cookie, getFirstArg(), getSecondArg().getFirst(), getSecondArg().getSecond());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Arguments arrive scope first and are passed to the native call in that order.
     */
    public static Observable<Boolean> unbindRelationship(int scope, String account) {
        return Observable.create(new CallbackSubscriber<Boolean, Integer, String>(scope, account) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeUnbindRelationshipOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeUnbindRelationship(cookie, getFirstArg(), getSecondArg());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Takes four arguments, packed as (account, scope) in the first slot and (credential,
     * authCode) in the second.
     */
    public static Observable<Boolean> createAccountWithAuthCode(String account, int scope, String credential, String authCode) {
        return Observable.create(new CallbackSubscriber<Boolean, Pair<String, Integer>, Pair<String, String>>(new Pair<>(account, scope), new Pair<>(credential, authCode)) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeCreateOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else if ("MtcUeCreateDidFailNotification".equals(what)) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                // The Pairs are unpacked in order, giving account, scope, credential and authCode
                // after the cookie.
                int ret = MtcUe.Mtc_UeCreateWithAuthCode(cookie, getFirstArg().getFirst(), getFirstArg().getSecond(), getSecondArg().getFirst(), getSecondArg().getSecond());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }

    /**
     * Emits true on the ok notification and errors with -103 on any other, ignoring the data.
     */
    public static Observable<Boolean> changePassword(String account, String password) {
        return Observable.create(new CallbackSubscriber<Boolean, String, String>(account, password) {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcUeChangePasswordOkNotification".equals(what)) {
                        emitter.onNext(true);
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    emitter.onComplete();
                });

                int ret = MtcUe.Mtc_UeChangePassword(cookie, getFirstArg(), getSecondArg());
                if (ret != Mtc.ZOK) {
                    MtcNotify.removeCallback(cookie);
                    if (!emitter.isDisposed()) {
                        emitter.onError(new CodedException(-102));
                    }
                    emitter.onComplete();
                }
            }
        });
    }
}
