package com.zenrimex.cyvabex.holder;

/**
 * Posted when the device media store changed.
 */
public class MediaStoreChangedEvent {
}
