package com.zenrimex.jcmanager.jcinit.jcevent;

import java.util.List;

/**
 * Event "CONFERENCE_HAND" sent to the Flutter side; its fields are what it carries.
 */
public class JCHandEvent extends JCEvent {

    public List<String> handUpUserIds;
    public List<String> cancelHandUpUserIds;

    public JCHandEvent(List<String> handUpUserIds, List<String> cancelHandUpUserIds) {
        super("CONFERENCE_HAND");
        this.handUpUserIds = handUpUserIds;
        this.cancelHandUpUserIds = cancelHandUpUserIds;
    }
}
