package com.cyvabex.cloud.lemon;

/**
 * Stand-in for the int out-parameter holder of the native SDK.
 */
public class MtcNumber {

    private int value;

    public int getValue() {
        return value;
    }

    void setValue(int value) {
        this.value = value;
    }
}
