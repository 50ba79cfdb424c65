package com.zenrimex.cyvabex.rx.lifecycle;

/**
 * Lifecycle events of a fragment, sent by RxFragment and RxDialogFragment.
 */
public enum FragmentEvent {
    STOP,
    DESTROY_VIEW,
    DESTROY
}
