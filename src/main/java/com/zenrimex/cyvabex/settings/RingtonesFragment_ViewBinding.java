/*
 * Binds the fragment's mRecyclerView to the view with id recycler_view when constructed and sets
 * it back to null in unbind.
 */
package com.zenrimex.cyvabex.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class RingtonesFragment_ViewBinding implements Unbinder {
  private RingtonesFragment target;

  public RingtonesFragment_ViewBinding(RingtonesFragment target, View source) {
    this.target = target;

    // Fails at once if the layout has no such view or the view is not a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RingtonesFragment target = this.target;
    // The first unbind sets target to null, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
  }
}
