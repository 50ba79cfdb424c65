/*
 * Binds the fragment's RecyclerView by id, failing if it is absent or is not a RecyclerView;
 * unbind clears the field and the target.
 */
package com.zenrimex.cyvabex.conf.quick;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfChoiceFragment_ViewBinding implements Unbinder {
  private ConfChoiceFragment target;

  public ConfChoiceFragment_ViewBinding(ConfChoiceFragment target, View source) {
    this.target = target;

    target.mRclView = Utils.findRequiredViewAsType(source, R.id.rcl_view, "field 'mRclView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ConfChoiceFragment target = this.target;
    // Calling unbind a second time throws, because the target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRclView = null;
  }
}
