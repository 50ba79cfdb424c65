package com.zenrimex.cyvabex.ui.pick;

/**
 * Posted on RxBus by the pick screen; it carries nothing.
 */
public class PickUserBackEvent {
}
