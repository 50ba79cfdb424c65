/*
 * Pairs an active flag with a MediaProjection. Both are fixed at construction with no setters, and
 * nothing here checks the projection for null.
 */
package com.zenrimex.cyvabex.holder;

import android.media.projection.MediaProjection;

public class MediaProjectionHolder {

    private boolean active;
    private MediaProjection projection;

    public MediaProjectionHolder(boolean active, MediaProjection projection) {
        this.active = active;
        this.projection = projection;
    }

    public boolean getActive() {
        return active;
    }

    public MediaProjection getProjection() {
        return projection;
    }
}
