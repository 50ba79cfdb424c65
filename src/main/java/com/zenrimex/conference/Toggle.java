/*
 * An abstract switch with an enabled state, a label and a change hook.
 */
package com.zenrimex.conference;

public abstract class Toggle {
    public abstract boolean isEnabled();
    public abstract void setEnabled(boolean enabled);
    public abstract String getLabel();

    protected abstract boolean onEnabledChanged(boolean enabled);
}
