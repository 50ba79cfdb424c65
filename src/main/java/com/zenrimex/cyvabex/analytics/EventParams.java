/*
 * Builds an Android Bundle of string parameters; put stores one pair and returns this for
 * chaining, and getBundle returns the Bundle itself.
 */
package com.zenrimex.cyvabex.analytics;

import android.os.Bundle;

/**
 * 事件参数
 */

public class EventParams {

    private Bundle bundle;

    public EventParams() {
        bundle = new Bundle();
    }

    public EventParams put(String name, String value) {
        bundle.putString(name, value);
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
