package com.zenrimex.jcmanager.jcinit.jcevent;

/**
 * Event "VIDEO_RENDER_DID_START" sent to the Flutter side; its fields are what it carries.
 */
public class VideoRenderDidStartEvent extends JCEvent {

    public String data;

    public VideoRenderDidStartEvent(String data) {
        super("VIDEO_RENDER_DID_START");
        this.data = data;
    }
}
