package com.zenrimex.cyvabex.conf.event;

/**
 * Posted on the RxBus each time a conference changes its state, so views that depend on the
 * state look at it again.
 */
public class ConfStateEvent {
}
