/*
 * Checks whether the HMS in-app purchase environment is ready and reports it as an
 * Observable<Boolean> that emits true and completes on success. A failure with status code 60050
 * goes to JTHuaweiPayActivity for the user to resolve, and the outcome comes back as a
 * PayResultIntent on RxBus. Every other failure, and any resolution that does not return
 * returnCode 0, ends the stream with CodedException(-128).
 */
package com.zenrimex.cyvabex.hmspay;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.iap.Iap;
import com.huawei.hms.iap.IapApiException;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.support.api.client.Status;
import com.zenrimex.cyvabex.error.CodedException;
import com.zenrimex.cyvabex.rx.CallbackSubscriber;
import com.zenrimex.cyvabex.rx.RxBus;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;

public class HuaweiEnvChecker {

    public static Observable<Boolean> checkEnvReady(Activity activity) {
        return Observable.create(new CallbackSubscriber<Boolean, Activity, Void>(activity) {

            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                Iap.getIapClient(getFirstArg()).isEnvReady()
                        .addOnSuccessListener(result -> onEnvReady(emitter, result))
                        .addOnFailureListener(e -> onEnvFailed(emitter, e));
            }

            // The result's content is not inspected, so any success counts as ready.
            private void onEnvReady(ObservableEmitter<Boolean> emitter, IsEnvReadyResult result) {
                emitter.onNext(true);
                emitter.onComplete();
            }

            private void onEnvFailed(ObservableEmitter<Boolean> emitter, Exception e) {
                if (e instanceof IapApiException) {
                    IapApiException apiException = (IapApiException) e;
                    // Only this code takes the resolution path, and the inner chain, not this
                    // method, settles the emitter later.
                    if (apiException.getStatusCode() == 60050) {
                        // let the user resolve the problem, then wait for the result posted on the bus
                        Observable.just(apiException.getStatus())
                                .doOnNext(status -> showResolution(status))
                                .flatMap(status -> resolvePayResult(emitter, status))
                                .subscribe();
                        return;
                    }
                }
                // Guarding onError keeps an error raised after disposal from reaching RxJava's
                // global error handler.
                if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-128));
                }
                emitter.onComplete();
            }

            private void showResolution(Status status) throws Exception {
                JTHuaweiPayActivity.launch(getFirstArg(), status);
            }

            private ObservableSource<Boolean> resolvePayResult(ObservableEmitter<Boolean> emitter, Status status) throws Exception {
                return RxBus.getInstance().observeType(PayResultIntent.class)
                        .map(g -> extractResult(g))
                        .doOnNext(b -> emitResult(emitter, b));
            }

            // JTHuaweiPayActivity posts a null intent when no resolution could be started, so that
            // case maps to false.
            private Boolean extractResult(PayResultIntent g) throws Exception {
                Intent intent = g.getIntent();
                if (intent == null) {
                    return false;
                }
                // A missing extra falls back to 1, so only an explicit 0 counts as success: 0
                // gives true, while 1 or an absent extra gives false.
                int returnCode = g.getIntent().getIntExtra("returnCode", 1);
                return returnCode == 0;
            }

            // True emits and completes; false fails with CodedException(-128) unless the
            // subscriber has already disposed.
            private void emitResult(ObservableEmitter<Boolean> emitter, Boolean b) throws Exception {
                if (b) {
                    emitter.onNext(true);
                } else if (!emitter.isDisposed()) {
                    emitter.onError(new CodedException(-128));
                }
                emitter.onComplete();
            }
        });
    }
}
