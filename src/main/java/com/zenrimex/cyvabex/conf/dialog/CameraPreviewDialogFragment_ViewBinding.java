/*
 * Connects a CameraPreviewDialogFragment to its layout's views and releases them. The constructor
 * looks up each required view by id, writes it into the matching field, and sends clicks on the
 * close icon to onClose. A lookup throws if a view is missing or of the wrong type. unbind nulls
 * the fields, detaches the listener, and can succeed only once.
 */
package com.zenrimex.cyvabex.conf.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.MtcZmfVideoView;
import com.cyvabex.R;

public class CameraPreviewDialogFragment_ViewBinding implements Unbinder {
  private CameraPreviewDialogFragment target;

  /**
   * Kept so unbind can remove the click listener.
   */
  private View closeView;

  public CameraPreviewDialogFragment_ViewBinding(
      final CameraPreviewDialogFragment target, View source) {
    this.target = target;

    View view;
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.camera_preview_title, "field 'mTitle'", TextView.class);
    target.mOpenCamera = Utils.findRequiredViewAsType(source, R.id.open_camera, "field 'mOpenCamera'", TextView.class);
    // One lookup serves both the field and the click handler. castView then checks that the view
    // is an ImageView.
    view = Utils.findRequiredView(source, R.id.camera_preview_close, "field 'mClose' and method 'onClose'");
    target.mClose = Utils.castView(view, R.id.camera_preview_close, "field 'mClose'", ImageView.class);
    closeView = view;
    // The debouncing listener stops quick repeated taps from calling onClose several times.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClose();
      }
    });
    target.mCameraSwitch = Utils.findRequiredViewAsType(source, R.id.camera_switch, "field 'mCameraSwitch'", ImageView.class);
    target.mMtcZmfVideoView = Utils.findRequiredViewAsType(source, R.id.zmf_video_view, "field 'mMtcZmfVideoView'", MtcZmfVideoView.class);
    target.mVideoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'mVideoContainer'", ViewGroup.class);
    target.mTriangle = Utils.findRequiredViewAsType(source, R.id.triangle, "field 'mTriangle'", ImageView.class);
  }

  @Override
  public void unbind() {
    CameraPreviewDialogFragment target = this.target;
    // target is nulled on the first call, so a second unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mOpenCamera = null;
    target.mClose = null;
    target.mCameraSwitch = null;
    target.mMtcZmfVideoView = null;
    target.mVideoContainer = null;
    target.mTriangle = null;

    // Detaching the listener keeps a surviving view from calling into the released fragment.
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
