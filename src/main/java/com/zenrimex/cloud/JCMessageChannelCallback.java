package com.zenrimex.cloud;

/**
 * Message channel events: a sent message changed state, a message was received.
 */
public interface JCMessageChannelCallback {

    void onMessageSendUpdate(JCMessageChannelItem item);

    void onMessageRecv(JCMessageChannelItem item);
}
