/*
 * Runs MtcCall.Mtc_CallJ with uri, 0L and json at once when dialCall is called, because
 * Observable.just wraps an already computed result code.
 */
package com.zenrimex.cyvabex.rx;

import com.cyvabex.cloud.lemon.MtcCall;

public class CallTasks {
    public static io.reactivex.Observable<Integer> dialCall(String uri, String json) {
        return io.reactivex.Observable.just(MtcCall.Mtc_CallJ(uri, 0L, json));
    }
}
