/*
 * Forwards time broadcasts to a weakly held TimeListener and unregisters itself whenever no
 * listener is available. Minute ticks are passed on only at local midnight, 00:00, while any other
 * action reaching onReceive is forwarded at once.
 */
package com.cyvabex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.zenrimex.cyvabex.utils.SystemUtils;

import java.lang.ref.WeakReference;

public class MtcTimeChangedReceiver extends BroadcastReceiver {

    public static interface TimeListener {
        void onTimeChanged();
    }

    private WeakReference<TimeListener> listener;

    public TimeListener getListener() {
        return listener != null? listener.get() : null;
    }

    public void unregister(Context context) {
        SystemUtils.unregisterReceiverSafely(context, this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TimeListener l = getListener();
        if (l == null) {
            unregister(context);
            return;
        }
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            Time time = new Time();
            time.setToNow();
            // For example, a tick at 23:59 returns early, while one at 00:00 falls through to
            // onTimeChanged.
            if (time.hour != 0 || time.minute != 0) {
                return;
            }
        }
        l.onTimeChanged();
    }

}
