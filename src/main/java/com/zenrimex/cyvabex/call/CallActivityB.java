/*
 * Concrete CallActivity whose only addition is its own log tag.
 */
package com.zenrimex.cyvabex.call;

public class CallActivityB extends CallActivity {

    private static final String LOG_TAG = "CallActivityB";

    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
}
