/*
 * Handler that holds its target only through a WeakReference, so pending messages do not keep the
 * target alive. A subclass handles a message in onHandleMessage only while the target can still be
 * reached.
 */
package com.zenrimex.cyvabex.common;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private WeakReference<T> ref;

    public WeakHandler(T ref) {
        this.ref = new WeakReference<>(ref);
    }

    protected T getRef() {
        return ref.get();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        final T target = getRef();
        // A message that arrives after the target has been garbage collected is dropped silently.
        if (target == null) {
            return;
        }
        onHandleMessage(msg, target);
    }

    public abstract void onHandleMessage(Message msg, T target);
}
