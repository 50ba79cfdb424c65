package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "NET_STATE_CHANGE" sent to the Flutter side; its fields are what it carries.
 */
public class JCNetChangeEvent extends JCEvent {

    public int netType;
    public int preNetType;

    public JCNetChangeEvent(int netType, int preNetType) {
        super("NET_STATE_CHANGE");
        this.netType = netType;
        this.preNetType = preNetType;
    }
}
