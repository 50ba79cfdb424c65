package com.zenrimex.cyvabex.events;

/**
 * Posted on RxBus when the stored real-name certification state changes.
 */
public class RealNameEvent {
}
