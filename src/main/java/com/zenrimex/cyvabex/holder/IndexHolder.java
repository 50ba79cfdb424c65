/*
 * Wraps one int index, with no range check on the value.
 */
package com.zenrimex.cyvabex.holder;

public class IndexHolder {

    private int index;

    public IndexHolder(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
