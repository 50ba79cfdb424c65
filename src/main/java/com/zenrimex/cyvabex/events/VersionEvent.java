package com.zenrimex.cyvabex.events;

/**
 * Version events posted on EventBus.
 */
public class VersionEvent {

    /**
     * The user chose to update to the new version now.
     */
    public static class UpdateNow {
    }
}
