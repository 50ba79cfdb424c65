/*
 * Immutable wrapper around a single int code fixed at construction.
 */
package com.zenrimex.cyvabex.holder;

public class CodeHolder {

    private final int code;

    public CodeHolder(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
