package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCStorageItem;

/**
 * Event "FILE_RESULT" sent to the Flutter side; its fields are what it carries.
 */
public class JCFileResultEvent extends JCEvent {

    public JCStorageItem item;

    public JCFileResultEvent(JCStorageItem item) {
        super("FILE_RESULT");
        this.item = item;
    }
}
