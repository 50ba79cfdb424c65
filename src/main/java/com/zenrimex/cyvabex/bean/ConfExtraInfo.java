/*
 * Stores a video flag as "1" or "0" from the constructor; isVideo is true only for "1", whatever
 * setVideo stored.
 */
package com.zenrimex.cyvabex.bean;

import com.zenrimex.cyvabex.ProGuardImpl;

public class ConfExtraInfo extends ProGuardImpl {
    private String video;

    public ConfExtraInfo(boolean isVideo) {
        this.video = isVideo ? "1" : "0";
    }

    public boolean isVideo() {
        return "1".equals(video);
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
