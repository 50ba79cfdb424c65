/*
 * Finds the scalable container, the video view, the loading panel and the loading text in the
 * screen-share layout and stores them in the fragment's fields; unbind nulls them. Every lookup is
 * required and typed, so a missing id or a wrong view class throws from the constructor, naming
 * the field. ConfScreenShareFragment checks these fields for null, so an updateShareState call
 * after unbind touches no views.
 */
package com.zenrimex.cyvabex.conf.conference;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.ui.media.ScalableViewContainer;
import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;

public class ConfScreenShareFragment_ViewBinding implements Unbinder {
    private ConfScreenShareFragment target;

    @UiThread
    public ConfScreenShareFragment_ViewBinding(ConfScreenShareFragment target, View source) {
        // Kept for unbind, and set to null by it; that null is how a repeat call is detected.
        this.target = target;

        target.scalableViewContainer = Utils.findRequiredViewAsType(source, R.id.scalableViewContainer, "field 'scalableViewContainer'", ScalableViewContainer.class);
        target.mtcZmfVideoView = Utils.findRequiredViewAsType(source, R.id.mtcZmfVideoView, "field 'mtcZmfVideoView'", MtcZmfVideoView.class);
        target.llLoading = Utils.findRequiredViewAsType(source, R.id.ll_loading, "field 'llLoading'", ViewGroup.class);
        target.tvLoading = Utils.findRequiredViewAsType(source, R.id.tv_loading, "field 'tvLoading'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ConfScreenShareFragment target = this.target;
        // Guards against a second unbind; the first one sets target to null just below.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.scalableViewContainer = null;
        target.mtcZmfVideoView = null;
        target.llLoading = null;
        target.tvLoading = null;
    }
}
