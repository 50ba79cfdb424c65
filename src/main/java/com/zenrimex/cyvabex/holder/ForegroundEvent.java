package com.zenrimex.cyvabex.holder;

/**
 * Posted on RxBus when the app comes to the foreground (the first activity is started).
 */
public class ForegroundEvent {
}
