/*
 * Process-wide wrapper around the conference PushManager2 client, created lazily by the holder
 * class and registered as that client's token listener. init, register and dispatchPush forward to
 * the current client; release uninitialises it and releases the shared conference instance, and
 * init re-acquires a client afterwards.
 */
package com.zenrimex.cyvabex.push;

import com.zenrimex.conference.PushTokenListener;

public class PushManager2 implements PushTokenListener {

    private static class PushManagerHolder {
        private static final PushManager2 INSTANCE = new PushManager2();
    }

    private com.zenrimex.conference.PushManager2 client;

    private PushManager2() {
        // Acquired at construction so register and dispatchPush have a client even before init
        // runs.
        client = com.zenrimex.conference.PushManager2.getOrCreate(null, this);
    }

    @Override
    public void onPushUpdateTokenResult(int type, boolean success, int registered) {

    }

    public void init(String token) {
        // release() lets the conference client go; a later start takes the current one.
        client = com.zenrimex.conference.PushManager2.getOrCreate(null, this);
        client.init(0, token);
    }

    public void release() {
        client.uninit();
        com.zenrimex.conference.PushManager2.release();
    }

    public void register(int type, String appKey, String token) {
        client.register(type, appKey, token);
    }

    public void dispatchPush(String key, int type, String msg) {
        client.dispatchPush(key, type, msg);
    }

    public static PushManager2 getInstance() {
        return PushManagerHolder.INSTANCE;
    }
}
