package com.zenrimex.cyvabex.rx;

import com.cyvabex.cloud.lemon.MtcCall;

public class CallTasks {
    /**
     * Mtc_CallJ runs as soon as dialCall is called, because Java evaluates the argument first.
     */
    public static io.a.l<Integer> dialCall(String uri, String json) {
        return io.a.l.just(MtcCall.Mtc_CallJ(uri, 0L, json));
    }
}
