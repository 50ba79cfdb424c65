package com.zenrimex.cyvabex.rx.lifecycle;

/**
 * Lifecycle events of an activity, sent by RxAppCompatActivity.
 */
public enum LifecycleEvent {
    CREATE,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY
}
