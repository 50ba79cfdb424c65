/*
 * Runtime exception that carries an integer code and an optional detail string; describe turns any
 * throwable into log text, and codeToName maps a fixed set of codes to short names.
 */
package com.zenrimex.cyvabex.error;

public class CodedException extends RuntimeException {
    private int code;
    private String detail;

    public CodedException() {
        this(-199);
    }

    public CodedException(int code) {
        this(code, null);
    }

    public CodedException(Throwable cause) {
        this(cause.getMessage());
    }

    /**
     * Message-only exceptions fall back to code -199, the same default as the no-argument
     * constructor.
     */
    public CodedException(String message) {
        this(-199, message);
    }

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Sets the detail on this instance and returns it, so it can be chained onto a constructor in
     * a throw; the detail appears in neither getMessage nor describe.
     */
    public CodedException withDetail(String detail) {
        this.detail = detail;
        return this;
    }

    public String getDetail() {
        return detail;
    }

    /**
     * new CodedException(-137, "bad") gives "reason=-137, message=bad"; any other throwable yields
     * only its own message, which may be null.
     */
    public static String describe(Throwable throwable) {
        if (throwable instanceof CodedException) {
            CodedException codedException = (CodedException) throwable;
            return "reason=" + codedException.getCode() + ", message=" + codedException.getMessage();
        }
        return throwable.getMessage();
    }

    public static String codeToName(int code) {
        return codeToName(code, "invokeFail");
    }

    /**
     * Codes outside the listed cases return defaultStr, so the default -199 maps to "invokeFail"
     * through the one-argument overload.
     */
    public static String codeToName(int code, String defaultStr) {
        switch (code) {
            case -117:
                return "json";
            case -137:
                return "paramError";
            case -128:
                return "notSupport";
            case -127:
                return "fakeUser";
            case -126:
                return "reasonNot1";
            case -103:
                return "failNotification";
            case -102:
                return "invokeFail";
        }
        return defaultStr;
    }
}
