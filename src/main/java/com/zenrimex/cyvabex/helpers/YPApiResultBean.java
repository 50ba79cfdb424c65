/*
 * Holds one API result: success flag, numeric code, message and a data string. Its setters return
 * this, so a result can be filled in one chained expression. New instances start as false, 0, null
 * and null.
 */
package com.zenrimex.cyvabex.helpers;

public class YPApiResultBean{
    private boolean success;
    private int code;
    private String message;
    private String data;

    @Override
    public String toString() {
        // Message and data are quoted. success=true, code=0, message "ok" and a null data print as
        // {success=true, code=0, message='ok', data='null'}.
        return "{" +
                "success=" + success +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }

    public boolean isSuccess() {
        return success;
    }

    public YPApiResultBean setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getCode() {
        return code;
    }

    public YPApiResultBean setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public YPApiResultBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getData() {
        return data;
    }

    public YPApiResultBean setData(String data) {
        this.data = data;
        return this;
    }
}
