/*
 * Wraps a single int value that is fixed at construction and only read afterwards.
 */
package com.zenrimex.cyvabex.holder;

public class ValueHolder {

    private int value;

    public ValueHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
