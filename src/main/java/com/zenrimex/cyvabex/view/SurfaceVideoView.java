package com.zenrimex.cyvabex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The platform's surface-backed video view, with stopVideo to end playback and free the player.
 */
public class SurfaceVideoView extends VideoView {

    public SurfaceVideoView(Context context) {
        super(context);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SurfaceVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void stopVideo() {
        stopPlayback();
    }
}
