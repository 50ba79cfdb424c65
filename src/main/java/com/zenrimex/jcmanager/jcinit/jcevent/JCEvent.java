package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * An event for the Flutter side, named by its event type.
 */
public class JCEvent {

    private String eventType;

    public JCEvent(String eventType) {
        this.eventType = eventType;
    }

    public String getEventType() {
        return eventType;
    }
}
