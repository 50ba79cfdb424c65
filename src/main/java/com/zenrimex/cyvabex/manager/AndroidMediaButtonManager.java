/*
 * Shares one media-button registration among tagged holders: the first acquire registers
 * MediaButtonReceiver with AudioManager and makes this object its callback, and the last release
 * undoes both. Hook, play, pause and play-pause presses all become onScoDisconnected for the
 * listeners, while previous and next are only logged. Listeners are held through weak references,
 * so each must be kept alive elsewhere, and dead ones are pruned as the list is walked.
 */
package com.zenrimex.cyvabex.manager;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.media.AudioManager;

import com.zenrimex.cyvabex.App;
import com.zenrimex.cyvabex.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AndroidMediaButtonManager extends ReferenceManager implements MediaButtonReceiver.MediaButtonCallback {

    @SuppressLint("StaticFieldLeak")
    private static AndroidMediaButtonManager instance;

    private AudioManager audioManager;
    private ComponentName receiverComponent;

    /**
     * Every loop over this list runs from the end, so removing entry i leaves the indices still to
     * visit unchanged.
     */
    private List<WeakReference<ScoCallback>> receivers = new CopyOnWriteArrayList<>();

    private AndroidMediaButtonManager(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        receiverComponent = new ComponentName(context.getPackageName(), MediaButtonReceiver.class.getName());
    }

    @Override
    public boolean acquire(Integer tag) {
        if (super.acquire(tag)) {
            audioManager.registerMediaButtonEventReceiver(receiverComponent);
            MediaButtonReceiver.setCallback(this);
            Logger.info("AndroidMediaButtonManager", "start");
        }
        return true;
    }

    @Override
    public boolean release(Integer tag) {
        if (super.release(tag)) {
            audioManager.unregisterMediaButtonEventReceiver(receiverComponent);
            // Wrapping null clears the receiver's callback, so it drops later button events.
            MediaButtonReceiver.setCallback(null);
            Logger.info("AndroidMediaButtonManager", "stop");
        }
        return true;
    }

    public void addListener(ScoCallback callback) {
        // Matches by identity, not equals. The scan from the end prunes cleared references it
        // passes and stops at a match, so a listener is stored at most once.
        boolean added = false;
        for (int i = receivers.size() - 1; i >= 0; i--) {
            ScoCallback cb = receivers.get(i).get();
            if (cb == null) {
                receivers.remove(i);
            } else if (cb == callback) {
                added = true;
                break;
            }
        }
        if (added) {
            return;
        }
        receivers.add(new WeakReference<>(callback));
    }

    public void removeListener(ScoCallback callback) {
        // Removes the newest entry matching by identity; cleared references met on the way are
        // pruned.
        for (int i = receivers.size() - 1; i >= 0; i--) {
            ScoCallback cb = receivers.get(i).get();
            if (cb == null) {
                receivers.remove(i);
            } else if (cb == callback) {
                receivers.remove(i);
                break;
            }
        }
    }

    private void notifyScoDisconnected() {
        // Listeners are called newest first; a listener already garbage-collected is removed
        // instead of called.
        for (int i = receivers.size() - 1; i >= 0; i--) {
            ScoCallback cb = receivers.get(i).get();
            if (cb == null) {
                receivers.remove(i);
            } else {
                cb.onScoDisconnected();
            }
        }
    }

    @Override
    public void onPrevious(long eventTime) {
        Logger.info("AndroidMediaButtonManager", "onPrevious, eventTime = " + eventTime);
    }

    @Override
    public void onNext(long eventTime) {
        Logger.info("AndroidMediaButtonManager", "onNext, eventTime = " + eventTime);
    }

    @Override
    public void onHook(long eventTime) {
        // eventTime is the press duration computed by MediaButtonReceiver and is only logged.
        Logger.info("AndroidMediaButtonManager", "onHook, eventTime = " + eventTime);
        notifyScoDisconnected();
    }

    @Override
    public void onPlayPause(long eventTime) {
        Logger.info("AndroidMediaButtonManager", "onPlayPause, eventTime = " + eventTime);
        notifyScoDisconnected();
    }

    @Override
    public void onPlay(long eventTime) {
        Logger.info("AndroidMediaButtonManager", "onPlay, eventTime = " + eventTime);
        notifyScoDisconnected();
    }

    @Override
    public void onPause(long eventTime) {
        Logger.info("AndroidMediaButtonManager", "onPause, eventTime = " + eventTime);
        notifyScoDisconnected();
    }

    public static AndroidMediaButtonManager getInstance(Context context) {
        AndroidMediaButtonManager localRef = instance;
        if (localRef == null) {
            synchronized (AndroidMediaButtonManager.class) {
                localRef = instance;
                if (localRef == null) {
                    // Keeps the application context, falling back to App.getInstance() when none
                    // is given.
                    instance = localRef = new AndroidMediaButtonManager(context != null ? context.getApplicationContext():App.getInstance());
                }
            }
        }
        return localRef;
    }

    public interface ScoCallback {
        void onScoDisconnected();
    }
}
