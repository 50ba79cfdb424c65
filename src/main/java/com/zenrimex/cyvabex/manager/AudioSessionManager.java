/*
 * Starts and stops output and input audio together for one key, and fans out refresh requests to
 * weakly held listeners. startAudio and stopAudio pass the same key to AudioOutputManager, then to
 * AudioInputManager. AudioInputManager calls notifyRefresh when its input start fails.
 */
package com.zenrimex.cyvabex.manager;

import java.lang.ref.WeakReference;
import java.util.List;

public class AudioSessionManager {

    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Weak references let listeners be collected without being removed; cleared entries stay in
     * the list and are skipped.
     */
    private List<WeakReference<RefreshListener>> listeners = com.google.common.collect.Lists.newArrayList();

    /**
     * Compares by identity, so adding the same object twice keeps one entry.
     */
    public void addListener(RefreshListener listener) {
        if (listener == null) return;
        WeakReference<RefreshListener> white = null;
        for (WeakReference<RefreshListener> l : listeners) {
            RefreshListener temp = l == null ? null : l.get();
            if (temp == listener) {
                white = l;
                break;
            }
        }
        if (white == null) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void removeListener(RefreshListener listener) {
        if (listener == null) return;
        WeakReference<RefreshListener> white = null;
        for (WeakReference<RefreshListener> l : listeners) {
            RefreshListener temp = l == null ? null : l.get();
            if (temp == listener) {
                white = l;
                break;
            }
        }
        if (white != null) {
            listeners.remove(white);
        }
    }

    /**
     * Both acquisitions run in order, and the result is true whatever they return.
     */
    public boolean startAudio(Integer key) {
        AudioOutputManager.getInstance().acquire(key);
        AudioInputManager.getInstance().acquire(key);
        return true;
    }

    public boolean stopAudio(Integer key) {
        AudioOutputManager.getInstance().release(key);
        AudioInputManager.getInstance().release(key);
        return true;
    }

    /**
     * Package-private; AudioInputManager calls it after an input start error.
     */
    void notifyRefresh() {
        for (WeakReference<RefreshListener> l : listeners) {
            RefreshListener temp = l == null ? null : l.get();
            if (temp != null) {
                temp.onRefresh();
            }
        }
    }

    private AudioSessionManager() {}

    public static AudioSessionManager getInstance() {
        return AudioSessionManager.SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static final AudioSessionManager instance = new AudioSessionManager();
    }
}
