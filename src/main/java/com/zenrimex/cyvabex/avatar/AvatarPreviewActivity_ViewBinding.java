/*
 * Connects AvatarPreviewActivity's six view fields to the views in its inflated layout and later
 * clears them. The constructor looks up each id under the given root and casts it, throwing an
 * exception that names the field if a view is missing or has the wrong type.
 */
package com.zenrimex.cyvabex.avatar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;
import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;
import com.cyvabex.R;

public class AvatarPreviewActivity_ViewBinding implements Unbinder {
  private AvatarPreviewActivity target;

  /**
   * view must be the inflated layout root, because every lookup here is required.
   */
  public AvatarPreviewActivity_ViewBinding(AvatarPreviewActivity target, View view) {
    this.target = target;

    target.dragRelativeLayout = Utils.findRequiredViewAsType(view, R.id.image_drag, "field 'dragRelativeLayout'", DragRelativeLayout.class);
    target.photoView = Utils.findRequiredViewAsType(view, R.id.iv_image, "field 'photoView'", PhotoView.class);
    target.viewFailed = Utils.findRequiredViewAsType(view, R.id.rl_failed, "field 'viewFailed'", ViewGroup.class);
    target.tvError = Utils.findRequiredViewAsType(view, R.id.tv_error, "field 'tvError'", TextView.class);
    target.pbLoading = Utils.findRequiredViewAsType(view, R.id.pb_loading, "field 'pbLoading'", ProgressBar.class);
    target.menuMore = Utils.findRequiredViewAsType(view, R.id.menuMore, "field 'menuMore'", ActionMenuView.class);
  }

  @Override
  public void unbind() {
    AvatarPreviewActivity target = this.target;
    // target doubles as the bound flag: once unbind has run it is null, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the references so the activity no longer holds the views.
    target.dragRelativeLayout = null;
    target.photoView = null;
    target.viewFailed = null;
    target.tvError = null;
    target.pbLoading = null;
    target.menuMore = null;
  }
}
