/*
 * Wraps one boolean flag that is set at construction and read-only afterwards.
 */
package com.zenrimex.cyvabex.holder;

public class FlagHolder {

    private boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }

    public boolean getFlag() {
        return flag;
    }
}
