/*
 * Holds one process-wide boolean, false until set, in a singleton; the nested holder class creates
 * the instance on the first getInstance call.
 */
package com.zenrimex.cyvabex.model;

public class SharedFlag {

    private static class InstanceHolder {
        private static final SharedFlag INSTANCE = new SharedFlag();
    }

    private SharedFlag() {
        // Private constructor
    }

    public static SharedFlag getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
