package com.zenrimex.cyvabex.db;

import com.zenrimex.cyvabex.calllog.ConversationManager;

/**
 * Call-log state of the person on screen: whose friend-request logs are shown, and marking them
 * read once shown.
 */
public class CallLogDbHelper {

    private static volatile String currentUid;

    private CallLogDbHelper() {
    }

    /**
     * The uid whose logs are on screen, or null when none.
     */
    public static void setCurrentUid(String uid) {
        currentUid = uid;
    }

    /**
     * The logs of this uid were shown: its conversation counts as read.
     */
    public static void handleUidShown(String uid) {
        ConversationManager.markUserAsRead(uid, null);
    }
}
