package com.zenrimex.cyvabex.im.viewholder;

import android.content.Context;

import com.zenrimex.cyvabex.calllog.CallLog;

/**
 * Colours of message rows for holders that show a message as plain text.
 */
public class MessageColors {

    public static int getTextColor(Context context, CallLog log) {
        return MessageHolderUtils.getTextColor(context, log);
    }
}
