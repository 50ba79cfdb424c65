package com.zenrimex.cyvabex.holder;

/**
 * Posted on the EventBus whenever CreditManager saves the credit balance of the current uid.
 */
public class CreditChangedEvent {
}
