package com.zenrimex.cyvabex.holder;

/**
 * Posted when the last headset is unplugged, so audio routes are reconsidered.
 */
public class HeadsetRemovedEvent {
}
