/*
 * Wraps the asynchronous MtcPayment common request as an Observable. A one-shot MtcNotify callback
 * is registered first, and its cookie is passed to the request so that the reply reaches it. The
 * callback emits the payment information object on success, or a CodedException otherwise.
 */
package com.zenrimex.cyvabex.rx;

import com.zenrimex.cyvabex.error.CodedException;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcPayment;
import com.cyvabex.ui.MtcNotify;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class PaymentRequests {
    public static Observable<JSONObject> requestPaymentInfo(final String receipt, final String iso) {
        return Observable.create(new CallbackSubscriber<JSONObject, String, String>(receipt, iso) {
            @Override
            public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                // The callback removes itself first, so the cookie does not stay registered after
                // the reply.
                long cookie = MtcNotify.addCallback((what, cookie1, data) -> {
                    MtcNotify.removeCallback(cookie1);
                    if ("MtcPaymentExecuteActionOkNotification".equals(what)) {
                        JSONObject payload = null;
                        try {
                            payload = new JSONObject(data).optJSONObject("MtcPaymentInformationKey");
                            // Only reason 1 counts as success; any other reason errors with -126
                            // and carries the raw data. A missing MtcPaymentInformationKey gives a
                            // null payload, and the resulting NullPointerException reaches the
                            // catch as -117, as unparseable JSON does.
                            if (payload.optInt("reason") == 1) {
                                emitter.onNext(payload);
                            } else {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(new CodedException(-126).withDetail(data));
                                }
                            }
                        } catch (Exception e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(new CodedException(-117));
                            }
                        }
                    } else {
                        if (!emitter.isDisposed()) {
                            emitter.onError(new CodedException(-103));
                        }
                    }
                    // After onError the emitter is already disposed, so this call only has an
                    // effect on the success path.
                    emitter.onComplete();
                });

                int ret = MtcPayment.Mtc_PaymentCommon(cookie, getFirstArg(), getSecondArg());
                // A non-ZOK return is treated as final: the callback is dropped here and the
                // stream errors with -102 instead of waiting for a reply.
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
