package com.zenrimex.cyvabex.event;

/**
 * Posted on the EventBus when the user chooses to top up the credit for phone-number calls.
 */
public class OutCallTopUpEvent {
}
