package com.zenrimex.cyvabex.conf.im.event;

/**
 * Posted on RxBus when a conference chat message is shown (read) or no longer counts as read.
 * id is the message's id in its ConfIMBean.
 */
public class ConfIMReadEvent {

    private final int id;
    private final boolean read;

    public ConfIMReadEvent(int id, boolean read) {
        this.id = id;
        this.read = read;
    }

    public int getId() {
        return id;
    }

    public boolean isRead() {
        return read;
    }
}
