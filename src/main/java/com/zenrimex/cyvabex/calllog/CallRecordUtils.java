package com.zenrimex.cyvabex.calllog;

/**
 * Display names of call history entries.
 */
public class CallRecordUtils {

    /**
     * A call conversation is named like the calls list names it; any other entry has no name of
     * its own here, so an empty string is returned.
     */
    public static String getDisplayName(CallRecord record) {
        if (record instanceof CallConversation) {
            return CallConversationHelper.getDisplayName((CallConversation) record);
        }
        return "";
    }
}
