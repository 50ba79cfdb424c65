/*
 * Connects FamilyMainFragment's recyclerView field to the layout's required recycler view when
 * constructed, and unbind sets that field back to null. After the first unbind the target is
 * cleared, so a second unbind throws IllegalStateException.
 */
package com.zenrimex.cyvabex.ui.family;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class FamilyMainFragment_ViewBinding implements Unbinder {
  private FamilyMainFragment target;

  public FamilyMainFragment_ViewBinding(FamilyMainFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    FamilyMainFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
