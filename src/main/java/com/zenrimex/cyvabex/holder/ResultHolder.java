/*
 * Carries an int status fixed at construction, plus an optional payload and an enabled flag whose
 * setters return this so calls can be chained.
 */
package com.zenrimex.cyvabex.holder;

public class ResultHolder {

    private int status;
    /**
     * Payload stays null until setPayload is called, and enabled stays false until setEnabled is
     * called.
     */
    private Object payload;
    private boolean enabled;

    public ResultHolder(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public ResultHolder setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public Object getPayload() {
        return payload;
    }

    public ResultHolder setPayload(Object payload) {
        this.payload = payload;
        return this;
    }
}
