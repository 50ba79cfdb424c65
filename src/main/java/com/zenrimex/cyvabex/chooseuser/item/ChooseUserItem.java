/*
 * Models one row of the choose-user list: either a text-only row, or a data row wrapping a
 * Conversation, ServerFriend or ContactRecord. The row's uid comes from whichever of those three
 * types the data turns out to be at run time. Rows carry a mutable selection flag.
 */
package com.zenrimex.cyvabex.chooseuser.item;

import android.text.TextUtils;

import com.zenrimex.cyvabex.calllog.Conversation;
import com.zenrimex.cyvabex.contact.ContactRecord;
import com.zenrimex.cyvabex.contact2.ServerFriend;

public class ChooseUserItem {
    private int type;
    private String text;
    private boolean selected;
    private Object data;

    /**
     * Data rows start with empty text and already selected.
     */
    public ChooseUserItem(int type, Object data) {
        this.type = type;
        this.text = "";
        this.selected = true;
        this.data = data;
    }

    /**
     * Text rows default to unselected, and their data is null.
     */
    public ChooseUserItem(int type, String text) {
        this(type, text, false);
    }

    public ChooseUserItem(int type, String text, boolean selected) {
        this.type = type;
        this.text = text;
        this.selected = selected;
        data = null;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Object getData() {
        return data;
    }

    /**
     * Returns "" when data is null or of any other type, so callers cannot tell a missing uid from
     * an empty one.
     */
    public String getUid() {
        if (data instanceof Conversation) {
            return ((Conversation) data).getUid();
        } else if (data instanceof ServerFriend) {
            return ((ServerFriend) data).getUid();
        } else if (data instanceof ContactRecord) {
            return ((ContactRecord) data).getUid();
        }
        return "";
    }

    /**
     * Compares only the wrapped uid with the argument, despite the parameter name.
     * TextUtils.equals treats two nulls as equal, so a null argument matches a wrapped null uid.
     * Text rows never match.
     */
    public boolean matchesName(String name) {
        if (data instanceof Conversation
                && TextUtils.equals(((Conversation) data).getUid(), name)) {
            return true;
        }
        if (data instanceof ServerFriend
                && TextUtils.equals(((ServerFriend) data).getUid(), name)) {
            return true;
        }
        if (data instanceof ContactRecord
                && TextUtils.equals(((ContactRecord) data).getUid(), name)) {
            return true;
        }
        return false;
    }
}
