package com.zenrimex.jcmanager.jcinit.jcevent;

import com.zenrimex.cloud.JCStorageItem;

/**
 * Event "FILE_UPDATE" sent to the Flutter side; its fields are what it carries.
 */
public class JCFileUpdateEvent extends JCEvent {

    public JCStorageItem item;

    public JCFileUpdateEvent(JCStorageItem item) {
        super("FILE_UPDATE");
        this.item = item;
    }
}
