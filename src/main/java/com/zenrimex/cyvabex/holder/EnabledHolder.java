/*
 * Wraps one boolean enabled flag, set once in the constructor.
 */
package com.zenrimex.cyvabex.holder;

public class EnabledHolder {

    private boolean enabled;

    public EnabledHolder(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
