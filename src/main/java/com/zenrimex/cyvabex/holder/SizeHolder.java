/*
 * Wraps one int size with no bounds check on the value.
 */
package com.zenrimex.cyvabex.holder;

public class SizeHolder {

    private int size;

    public SizeHolder(int size) {
        this.size = size;
    }

    public int getSize() {
        return size;
    }
}
