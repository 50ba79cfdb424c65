package com.zenrimex.cyvabex.holder;

/**
 * Posted on the EventBus when the calendar day has changed, so lists that show relative dates
 * ("today", "yesterday") format them again.
 */
public class DateChangedEvent {
}
