package com.zenrimex.cyvabex.events;

/**
 * Posted on RxBus when the user's support (paid membership) state may have changed.
 */
public class SupportStatusChangedEvent {
}
