/*
 * Event carrying a media payload of unspecified type and a replaceData flag that tells the
 * receiver whether to replace its current data.
 */
package com.zenrimex.cyvabex.im.shareimage;

public class MediaUpdateEvent {
    private Object data;
    private boolean replaceData;

    public MediaUpdateEvent(Object data, boolean replaceData) {
        this.data = data;
        this.replaceData = replaceData;
    }

    public Object getData() {
        return data;
    }

    public boolean isReplaceData() {
        return replaceData;
    }
}
