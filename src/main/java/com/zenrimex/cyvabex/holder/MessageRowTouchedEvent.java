package com.zenrimex.cyvabex.holder;

/**
 * Posted when a message row is touched.
 */
public class MessageRowTouchedEvent {
}
