/*
 * Read-only pair of an integer status code and an optional message; the shorter constructors fill
 * the missing part with null or 100.
 */
package com.zenrimex.cyvabex;

public class StatusInfo {

    public StatusInfo(int code) {
        this(code, null);
    }

    public StatusInfo(String message) {
        // A status built from a message alone always carries code 100.
        this(100, message);
    }

    public StatusInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Status code.
     */
    private int code;

    /**
     * Status message.
     */
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
