/*
 * Wraps one int count, set in the constructor and only read afterwards.
 */
package com.zenrimex.cyvabex.holder;

public class CountHolder {

    private int count;

    public CountHolder(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
