package com.zenrimex.cyvabex.holder;

/**
 * Posted when a payment flow's result arrives; carries nothing.
 */
public class EmptyMarker {
}
