/*
 * Holds an integer code and a boolean flag, both set once by the constructor and only read back
 * afterwards.
 */
package com.zenrimex.cyvabex.im;

public class MarkResult {

    private int code;
    private boolean ok;

    public MarkResult(int code, boolean ok) {
        this.code = code;
        this.ok = ok;
    }

    public int getCode() {
        return code;
    }

    public boolean getOk() {
        return ok;
    }

}
