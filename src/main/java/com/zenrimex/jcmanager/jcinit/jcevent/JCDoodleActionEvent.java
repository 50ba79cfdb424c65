package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCDoodleAction;

/**
 * Event "DOODLE_ACTION" sent to the Flutter side; its fields are what it carries.
 */
public class JCDoodleActionEvent extends JCEvent {

    public JCDoodleAction doodleAction;

    public JCDoodleActionEvent(JCDoodleAction doodleAction) {
        super("DOODLE_ACTION");
        this.doodleAction = doodleAction;
    }
}
