/*
 * Fills the base preview fragment's drag layout and progress bar fields from views found by id in
 * the source view, and sets them back to null in unbind. findRequiredViewAsType throws when a view
 * is missing or of the wrong type.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.drag.DragRelativeLayout;

import com.cyvabex.R;

public class BaseMediaPreviewFragment_ViewBinding implements Unbinder {
  private BaseMediaPreviewFragment target;

  public BaseMediaPreviewFragment_ViewBinding(BaseMediaPreviewFragment target, View source) {
    this.target = target;

    target.mDragRelativeLayout = Utils.findRequiredViewAsType(source, R.id.drag_layout, "field 'mDragRelativeLayout'", DragRelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BaseMediaPreviewFragment target = this.target;
    // target is cleared on the first unbind, so a second call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDragRelativeLayout = null;
    target.progressBar = null;
  }
}
