/*
 * Fires one asynchronous call that sets the T/LastOnline status value through MtcUe and turns the
 * returned error code into a success flag by comparing it with Mtc.ZOK.
 */
package com.zenrimex.cyvabex.status;

import com.zenrimex.cyvabex.rx.RxDisposables;
import com.cyvabex.cloud.lemon.Mtc;
import com.cyvabex.cloud.lemon.MtcUe;

import io.reactivex.Observable;

public class OnlineStatusReporter {
    public static void reportOnlineStatus() {
        // Any exception from the status call becomes false, and subscribe() has no consumer, so
        // callers never see the outcome.
        Observable.just(true)
                .compose(RxDisposables.connectedToMain())
                .map(OnlineStatusReporter::setUeStatus)
                .map(OnlineStatusReporter::isSuccess)
                .onErrorReturnItem(false)
                .subscribe();
    }

    private static Integer setUeStatus(Boolean aBoolean) throws Exception {
        return MtcUe.Mtc_UeSetStatus(0L, "T/LastOnline", "");
    }

    private static Boolean isSuccess(Integer errorCode) throws Exception {
        return errorCode == Mtc.ZOK;
    }
}
