package com.zenrimex.conference;

/**
 * The client the conference parts run on: its state (3 once logged in, when push tokens may be
 * sent), the display name to use in conferences, and the parts attached to it.
 */
public abstract class ConfConfig {

    /** The display name set by the app; empty means defaultDisplayName(). */
    public String displayName;

    public abstract String defaultDisplayName();

    public abstract int getState();

    public abstract void attach(ConferenceApi part);

    public abstract void detach(ConferenceApi part);
}
