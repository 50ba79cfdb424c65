/*
 * Holds the decoded body of a gateway reply: a success flag, a numeric code, a message and a data
 * string. AliApiClient.postJson fills it with Gson and passes it on only when success is true.
 * Each setter returns this so calls can be chained.
 */
package com.zenrimex.cyvabex.login.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class AliApiResultBean extends ProGuardImpl {
    /**
     * true 请求成功
     */
    private boolean success;
    /**
     * Gson maps fields by name, so a reply without code leaves it at 0.
     */
    private int code;
    private String message;
    /**
     * Kept as a raw string, not parsed further here.
     */
    private String data;

    public boolean isSuccess() {
        return success;
    }

    public AliApiResultBean setSuccess(boolean success) {
        this.success = success;
        return this;
    }

    public int getCode() {
        return code;
    }

    public AliApiResultBean setCode(int code) {
        this.code = code;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public AliApiResultBean setMessage(String message) {
        this.message = message;
        return this;
    }

    public String getData() {
        return data;
    }

    public AliApiResultBean setData(String data) {
        this.data = data;
        return this;
    }

    @Override
    public String toString() {
        return "AliApiResultBean{" +
                "success=" + success +
                ", code=" + code +
                ", message='" + message + '\'' +
                ", data='" + data + '\'' +
                '}';
    }
}
