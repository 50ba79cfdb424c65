package com.zenrimex.cyvabex.holder;

/**
 * Posted on RxBus when the video of a native ad has played to its end.
 */
public class VideoEndEvent {
}
