/*
 * Sends one createGroup event with the source, the member count, a name flag of "0" when desc is
 * true and "1" otherwise, and a result of "ok" or "fail" taken from success.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Group chat tracking utility.
 */
public class GroupTracker {

    public static void reportGroupCreated(Context context, String from, boolean desc,
                                           int members, boolean success) {
        EventTracker.trackEventPairs(context,
                "createGroup",
                new String[]{"from", from,
                        "name", desc ? "0" : "1",
                        "members", String.valueOf(members),
                        "result", success ? "ok" : "fail"});
    }
}
