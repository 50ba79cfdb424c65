/*
 * Carries an untyped value, a boolean flag and an int count, all fixed at construction because
 * there are no setters.
 */
package com.zenrimex.cyvabex.im;

public class StateItem {
    private Object value;
    private boolean flag;
    private int count;

    public StateItem(Object value, boolean flag, int count) {
        this.value = value;
        this.flag = flag;
        this.count = count;
    }

    public Object getValue() {
        return value;
    }

    public boolean getFlag() {
        return flag;
    }

    public int getCount() {
        return count;
    }
}
