/*
 * Listens for headset plug broadcasts and tells a weakly held listener only when the plugged state
 * actually changes. If the listener is unset or has been collected, the next broadcast unregisters
 * the receiver instead.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenrimex.cyvabex.utils.SystemUtils;

import java.lang.ref.WeakReference;

public class MtcHeadsetPlugReceiver extends BroadcastReceiver {

    public static interface PlugListener {
        void onPlugChanged(boolean plugged);
    }

    /**
     * Starts false, so a first broadcast reporting unplugged produces no callback and a first
     * report of plugged does.
     */
    public boolean plugged = false;
    private WeakReference<PlugListener> listener;

    public void setListener(PlugListener l) {
        listener = l != null? new WeakReference<PlugListener>(l) : null;
    }
    public PlugListener getListener() {
        return listener != null? listener.get() : null;
    }

    public void register(Context context) {
        context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }
    public void unregister(Context context) {
        SystemUtils.unregisterReceiverSafely(context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final PlugListener l = getListener();
        if (l == null) {
            unregister(context);
            return;
        }
        // The platform's "state" extra is 1 when a headset is plugged in. A missing extra counts
        // as unplugged.
        boolean is = intent.getIntExtra("state", 0) == 1;
        if (plugged != is) {
            plugged = is;
            l.onPlugChanged(plugged);
        }
    }
}
