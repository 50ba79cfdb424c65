package com.zenrimex.cyvabex.event;

/**
 * Posted on RxBus when the image of a message has been loaded from the network, with the log id
 * of the message.
 */
public class RemoteImageLoadedEvent {
    public final int logId;

    public RemoteImageLoadedEvent(int logId) {
        this.logId = logId;
    }
}
