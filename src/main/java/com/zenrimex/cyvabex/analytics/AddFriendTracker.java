/*
 * Sends one addFriend event that records where the request came from and whether it was made by
 * uid or, if not, by phone.
 */
package com.zenrimex.cyvabex.analytics;

import android.content.Context;

/**
 * Event: {addFriend}
 */
public class AddFriendTracker {

    public static void reportAddFriend(Context context, String from, boolean byUid) {
        EventTracker.trackEventPairs(context, "addFriend", "from", from, "type", byUid ? "uid" : "phone");
    }

}
