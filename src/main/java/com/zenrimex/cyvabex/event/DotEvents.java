package com.zenrimex.cyvabex.event;

/**
 * EventBus events telling the main tabs to re-evaluate the red dot on the user avatar.
 */
public class DotEvents {

    /**
     * The theme or dark mode choice that the dot points to has changed.
     */
    public static class ThemeDotChangedEvent {
    }

    /**
     * A new app version was found or has been looked at.
     */
    public static class NewVersionDotChangedEvent {
    }
}
