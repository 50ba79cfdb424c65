package com.zenrimex.cyvabex.event;

/**
 * Posted on the EventBus when a conference ends in the standard layout, unless it was the user's
 * own conference outside a group.
 */
public class ConfEndedEvent {
}
