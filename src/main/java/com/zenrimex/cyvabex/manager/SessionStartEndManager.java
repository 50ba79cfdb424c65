/*
 * Holds a proximity lock for the span of a reference-counted session and switches it from
 * SizeCaptionHolder events on the RxBus. When ReferenceManager's acquire accepts a key, acquire
 * subscribes to those events, and the height of each event then takes or drops the lock. When
 * release is accepted, it disposes every subscription tied to this instance and then drops the
 * lock.
 */
package com.zenrimex.cyvabex.manager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.holder.SizeCaptionHolder;
import com.zenrimex.cyvabex.rx.RxBus;
import com.zenrimex.cyvabex.rx.RxDisposables;
import com.zenrimex.cyvabex.utils.Logger;
import com.cyvabex.ui.ProximityLock;

public class SessionStartEndManager extends ReferenceManager {

    @Override
    public boolean acquire(Integer key) {
        if (super.acquire(key)) {
            Logger.info("SessionStartEndManager", "start");
            AndroidAudioManager audioManager = AndroidAudioManager.getInstance(App.getInstance());
            // The proximity lock is taken here only when getAudioType() returns 0. Otherwise it
            // waits for a SizeCaptionHolder event with height 0.
            if (audioManager.getAudioType() == 0) {
                ProximityLock.acquire("SessionStartEndManager");
            }
            // The subscription is registered under this instance so that release can dispose it
            // with disposeAll(this).
            RxDisposables.addDisposable(this, RxBus.getInstance().observeType(SizeCaptionHolder.class)
                    .doOnNext(this::onSessionEvent)
                    .subscribe());
        }
        return true;
    }

    private void onSessionEvent(SizeCaptionHolder sizeCaptionHolder) throws Exception {
        updateState(sizeCaptionHolder.getHeight());
    }

    @Override
    public boolean release(Integer key) {
        if (super.release(key)) {
            Logger.info("SessionStartEndManager", "stop");
            // Disposing comes first so no later event can take the lock again after it is released
            // below.
            RxDisposables.disposeAll(this);
            ProximityLock.release("SessionStartEndManager");
        }
        return true;
    }

    /**
     * A height of 0 takes the lock; any other value, such as 1 or -1, releases it.
     */
    private void updateState(int callState) {
        switch (callState) {
            case 0:
                ProximityLock.acquire("SessionStartEndManager");
                break;

            default:
                ProximityLock.release("SessionStartEndManager");
                break;
        }

    }

    public static SessionStartEndManager getInstance() {
        return SessionStartEndManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SessionStartEndManager INSTANCE = new SessionStartEndManager();
    }
}
