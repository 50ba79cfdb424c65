package com.cyvabex.ui;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class FeedbackUtils {

    /**
     * Sends a manual feedback with the logs, on the io scheduler; emits the commit result.
     */
    public static Observable<Integer> send(String memo, String tag) {
        return Observable.fromCallable(() -> MtcDiagnostics.sendFeedback(0, true, memo, tag))
                .subscribeOn(Schedulers.io());
    }
}
