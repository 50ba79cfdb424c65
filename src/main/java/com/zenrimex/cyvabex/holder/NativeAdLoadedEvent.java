package com.zenrimex.cyvabex.holder;

/**
 * Posted when a native ad has loaded.
 */
public class NativeAdLoadedEvent {
}
