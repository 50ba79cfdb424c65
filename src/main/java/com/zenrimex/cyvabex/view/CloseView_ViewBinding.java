/*
 * Binds CloseView's expanded label and collapsed icon. The constructor looks each up by id in
 * source as a required view of the given type, and unbind sets both fields back to null. Clearing
 * target first makes a repeated unbind throw IllegalStateException.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.cyvabex.R;

public class CloseView_ViewBinding implements Unbinder {
  private CloseView target;

  public CloseView_ViewBinding(CloseView target, View source) {
    this.target = target;

    target.expanded = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.expanded, "field 'expanded'", TextView.class);
    target.collapsed = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.collapsed, "field 'collapsed'", ImageView.class);
  }

  @Override
  public void unbind() {
    CloseView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.expanded = null;
    target.collapsed = null;
  }
}
