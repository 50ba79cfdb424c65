package com.zenrimex.cyvabex.conf;

/**
 * Returns its own tag, so log lines show which conference activity wrote them.
 */
public class ConfActivityA extends ConfActivity {
    private static final String LOG_TAG = "ConfActivityA";


    @Override
    public String getLogTag() {
        return LOG_TAG;
    }
}
