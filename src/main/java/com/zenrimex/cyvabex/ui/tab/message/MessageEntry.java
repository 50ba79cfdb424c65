/*
 * Holds one row of the message list: either a ready-made View, or a conversation plus optional
 * server time, duration and count. getItemType picks the row layout from which of these is
 * present.
 */
package com.zenrimex.cyvabex.ui.tab.message;

import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zenrimex.cyvabex.calllog.Conversation;

public class MessageEntry implements MultiItemEntity {
    private View view;
    private Conversation callLog;
    private long time;
    private long duration;
    private long count;

    public MessageEntry() {
    }

    public MessageEntry(View view) {
        this.view = view;
    }

    public MessageEntry(Conversation callLog) {
        this.callLog = callLog;
    }

    public View getView() {
        return view;
    }

    public Conversation getCallLog() {
        return callLog;
    }

    /**
     * Leaves view and callLog untouched and returns this, so it can be chained onto new
     * MessageEntry(conversation).
     */
    public MessageEntry setTimes(long serverTime, long serverDuration, long serverCount) {
        time = serverTime;
        duration = serverDuration;
        count = serverCount;
        return this;
    }

    public long getTime() {
        return time;
    }

    public long getDuration() {
        return duration;
    }

    public long getCount() {
        return count;
    }

    // Row type: 1 for a plain view, 3 when times are set, 2 otherwise.
    @Override
    public int getItemType() {
        // The view is checked first, so an entry that has both a view and a positive time is still
        // type 1.
        if(view != null) {
            return 1;
        } else if(time > 0) {
            // Only a time above zero counts as set. After setTimes(0, 30, 2) the entry is still
            // type 2.
            return 3;
        } else {
            return 2;
        }
    }
}
