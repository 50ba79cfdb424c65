/*
 * An immutable call event of type, key and value. Each instance takes a fresh id from a static
 * AtomicInteger, so ids start at 1 and stay distinct across threads.
 */
package com.zenrimex.cyvabex.call.bean;

import java.util.concurrent.atomic.AtomicInteger;

public class CallEvent {
    private static AtomicInteger idCounter = new AtomicInteger();
    private int id;
    private int type;
    private String key;
    private String value;

    public CallEvent(int type, String key, String value) {
        this.id = idCounter.incrementAndGet();
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
