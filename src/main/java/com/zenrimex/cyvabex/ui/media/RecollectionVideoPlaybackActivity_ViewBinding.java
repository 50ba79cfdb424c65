/*
 * Binds the playback screen's two SuperVideoViews into the activity's fields by id and clears them
 * on unbind. Lookup throws if either id is missing or has another type. unbind nulls the target
 * first, so a second call throws.
 */
package com.zenrimex.cyvabex.ui.media;

import android.view.View;

import androidx.annotation.CallSuper;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.R;

public class RecollectionVideoPlaybackActivity_ViewBinding implements Unbinder {
    private RecollectionVideoPlaybackActivity target;

    public RecollectionVideoPlaybackActivity_ViewBinding(RecollectionVideoPlaybackActivity target, View source) {
        this.target = target;
        // svvPlayback becomes the main player, and svvPlaybackSelf becomes the overlay the
        // activity shows only when a second video is given.
        target.superVideoView = Utils.findRequiredViewAsType(source, R.id.svvPlayback, "field 'superVideoView'", SuperVideoView.class);
        target.superVideoViewSelf = Utils.findRequiredViewAsType(source, R.id.svvPlaybackSelf, "field 'superVideoViewSelf'", SuperVideoView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RecollectionVideoPlaybackActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.superVideoView = null;
        target.superVideoViewSelf = null;
    }
}
