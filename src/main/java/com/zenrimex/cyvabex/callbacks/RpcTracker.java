package com.zenrimex.cyvabex.callbacks;

import com.zenrimex.cyvabex.utils.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Logs the start, success and failure of each server call with the backend that served it. A start
 * and its ok share one id; a failure carries the call's name only. generateId/start/ok/fail and
 * nextRpcId/trackStart/trackOk/trackFail are the same calls under the two names the backends use.
 */
public class RpcTracker {

    private static final String TAG = "RpcTracker";

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    public static int generateId() {
        return sNextId.getAndIncrement();
    }

    public static int nextRpcId() {
        return generateId();
    }

    public static void start(int id, String rpc, String backend) {
        Logger.info(TAG, backend + " " + rpc + " #" + id + " start");
    }

    public static void ok(int id, String rpc, String backend) {
        Logger.info(TAG, backend + " " + rpc + " #" + id + " ok");
    }

    public static void fail(String rpc, String backend, Throwable throwable) {
        Logger.error(TAG, backend + " " + rpc + " fail: " + throwable);
    }

    public static void trackStart(int id, String rpc, String backend) {
        start(id, rpc, backend);
    }

    public static void trackOk(int id, String rpc, String backend) {
        ok(id, rpc, backend);
    }

    public static void trackFail(String rpc, String backend, Throwable throwable) {
        fail(rpc, backend, throwable);
    }
}
