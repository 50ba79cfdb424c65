/*
 * Wraps a single message string that is fixed at construction and read through a getter.
 */
package com.zenrimex.cyvabex.holder;

public class MessageHolder {

    private String message;

    public MessageHolder(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
