/*
 * Base class for crash and error callbacks. The package-private final notify methods call the
 * matching subclass hook and print anything it throws instead of letting it reach the caller.
 * onWarning is optional and does nothing unless overridden, while the other hooks must be
 * implemented.
 */
package com.zenrimex.cyvabex.crash;

public abstract class CrashHandler {

    final void notifyUncaught(Thread thread, Throwable ex) {
        try {
            onUncaught(thread, ex);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected abstract void onUncaught(Thread thread, Throwable ex);

    final void notifyError(Throwable e) {
        try {
            onError(e);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected abstract void onError(Throwable e);

    final void notifyStart() {
        try {
            onStart();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    protected abstract void onStart();

    final void notifyWarning(Throwable t) {
        try {
            onWarning(t);
        } catch (Throwable t1) {
            t1.printStackTrace();
        }
    }

    /**
     * Optional hook; by default warnings are ignored.
     */
    protected void onWarning(Throwable t) {

    }

}
