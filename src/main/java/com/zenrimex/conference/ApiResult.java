/*
 * Carries the outcome of a core-engine call: an ok flag plus optional error and status codes, a
 * message or a timestamp. Every constructor except the three-argument int one leaves both codes at
 * zero.
 */
package com.zenrimex.conference;

class ApiResult {
    public boolean ok;
    public int errorCode;
    public int statusCode;
    public String message;
    public long timestamp;

    public ApiResult(boolean ok) {
        this.ok = ok;
        this.errorCode = 0;
        this.statusCode = 0;
    }

    public ApiResult(boolean ok, long timestamp) {
        this.ok = ok;
        this.errorCode = 0;
        this.statusCode = 0;
        this.timestamp = timestamp;
    }

    public ApiResult(boolean ok,String message) {
        this.ok = ok;
        this.errorCode = 0;
        this.statusCode = 0;
        this.message = message;
    }

    public ApiResult(boolean ok, int errorCode, int statusCode) {
        this.ok = ok;
        this.errorCode = errorCode;
        this.statusCode = statusCode;
    }
}
