/*
 * Binds CameraLayout's three annotated view fields. The constructor finds each required view by id
 * in source, checked against its expected type, and unbind sets the fields back to null. unbind
 * clears target first, so a second call throws IllegalStateException instead of touching the view.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import com.cyvabex.R;

public class CameraLayout_ViewBinding implements Unbinder {
  private CameraLayout target;

  public CameraLayout_ViewBinding(CameraLayout target, View source) {
    this.target = target;

    target.mtcZmfVideoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.mtcZmfVideoView, "field 'mtcZmfVideoView'", MtcZmfVideoView.class);
    target.ivPicture = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.ivPicture, "field 'ivPicture'", ImageView.class);
    target.surfaceVideoView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.surfaceVideoView, "field 'surfaceVideoView'", SurfaceVideoView.class);
  }

  @Override
  public void unbind() {
    CameraLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mtcZmfVideoView = null;
    target.ivPicture = null;
    target.surfaceVideoView = null;
  }
}
