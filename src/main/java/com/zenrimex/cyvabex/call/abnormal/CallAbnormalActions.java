package com.zenrimex.cyvabex.call.abnormal;

import com.zenrimex.cyvabex.call.bean.CallItem;

/**
 * What the abnormal-end screen of a call can do: redial, invite or message the peer, or close.
 */
public interface CallAbnormalActions {

    void setCallItem(CallItem item);

    CallItem getCallItem();

    void attachView(CallAbnormalView view);

    void detachView();

    /**
     * Calls the peer's number from the user's own number.
     */
    void forwardToSelf(String selfNumber);

    void closeView();

    void endCall();

    void openMessage();

    void shareInvite();

    void callPhone();
}
