/*
 * Calls MtcCallExt.Mtc_CallQueryMissed() as soon as queryMissedCalls runs, because Observable.just
 * takes an already computed value.
 */
package com.zenrimex.cyvabex.rx;

import com.cyvabex.cloud.lemon.MtcCallExt;

public class MissedCallTasks {
    public static io.reactivex.Observable<Integer> queryMissedCalls() {
        return io.reactivex.Observable.just(MtcCallExt.Mtc_CallQueryMissed());
    }
}
