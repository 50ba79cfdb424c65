/*
 * Binds BaseCameraActivity's cameraLayout and menuExit fields from a view tree and clears them
 * again on unbind. The constructor fails if either id is missing or holds a view of another type.
 * unbind may run only once, and a second call throws IllegalStateException.
 */
package com.zenrimex.cyvabex.ui.camera;

import android.view.View;

import androidx.appcompat.widget.ActionMenuView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CameraLayout;
import com.cyvabex.R;

public class BaseCameraActivity_ViewBinding implements Unbinder {
  private BaseCameraActivity target;

  public BaseCameraActivity_ViewBinding(BaseCameraActivity target, View source) {
    this.target = target;

    target.cameraLayout = Utils.findRequiredViewAsType(source, R.id.cameraLayout, "field 'cameraLayout'", CameraLayout.class);
    target.menuExit = Utils.findRequiredViewAsType(source, R.id.menuExit, "field 'menuExit'", ActionMenuView.class);
  }

  @Override
  public void unbind() {
    BaseCameraActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cameraLayout = null;
    target.menuExit = null;
  }
}
