/*
 * Holds an optional CallItem and answers questions about it without null checks at the call site.
 * With no item, boolean queries give false, string queries give "" and getReason gives 0.
 * setCallItem may be called again at any time to replace or clear the item.
 */
package com.zenrimex.cyvabex.call.abnormal;

import com.zenrimex.cyvabex.call.bean.CallItem;

class CallAbnormalItem {

    private CallItem callItem;

    void setCallItem(CallItem item) {
        this.callItem = item;
    }

    boolean hasCallItem() {
        return callItem != null;
    }

    boolean isIncoming() {
        return callItem != null && callItem.isIncoming();
    }

    boolean isVideoCall() {
        return callItem != null && callItem.isVideoCall();
    }

    CallItem getCallItem() {
        return callItem;
    }

    /**
     * An empty string rather than null when there is no item, so callers can use the result
     * directly.
     */
    String getDisplayName() {
        return callItem != null ? callItem.getDisplayName() : "";
    }

    int getReason() {
        return callItem != null ? callItem.getReason() : 0;
    }

    boolean isCallActive() {
        return callItem != null && callItem.isActive();
    }

    String getUserId() {
        return callItem != null ? callItem.getUserId() : "";
    }

    String getPeerUri() {
        return callItem != null ? callItem.getPeerUri() : "";
    }

    String getPhone() {
        return callItem != null ? callItem.getPhone() : "";
    }
}
