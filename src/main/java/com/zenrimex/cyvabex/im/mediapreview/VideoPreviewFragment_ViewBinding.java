/*
 * Binds the fragment's views: after the base binding fills its own fields, vv_video and exit_iv
 * are looked up in the source view and assigned. Utils.findRequiredViewAsType throws if either
 * view is missing or has another type.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.SuperVideoView;
import com.cyvabex.R;

public class VideoPreviewFragment_ViewBinding extends BaseMediaPreviewFragment_ViewBinding {
    private VideoPreviewFragment target;

    public VideoPreviewFragment_ViewBinding(VideoPreviewFragment target, View source) {
        super(target, source);
        this.target = target;
        target.videoView = Utils.findRequiredViewAsType(source, R.id.vv_video, "field 'videoView'", SuperVideoView.class);
        target.exitView = Utils.findRequiredViewAsType(source, R.id.exit_iv, "field 'exitView'", ImageView.class);
    }
}
