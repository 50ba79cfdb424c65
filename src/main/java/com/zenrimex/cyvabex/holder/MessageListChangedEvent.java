package com.zenrimex.cyvabex.holder;

/**
 * Posted when the message list changed.
 */
public class MessageListChangedEvent {
}
