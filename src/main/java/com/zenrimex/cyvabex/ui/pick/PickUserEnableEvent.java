package com.zenrimex.cyvabex.ui.pick;

/**
 * Posted on RxBus by the pick screen: false while an invitation runs, true when it ends.
 */
public class PickUserEnableEvent {
    public final boolean enabled;

    public PickUserEnableEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
