/*
 * Butter Knife binding for ChooseWallpaperActivity. The constructor finds the recyclerView by id
 * in the source view and assigns it to the activity's field, and unbind clears it.
 */
package com.zenrimex.cyvabex.ui.wallpaper;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class ChooseWallpaperActivity_ViewBinding implements Unbinder {
  private ChooseWallpaperActivity target;

  public ChooseWallpaperActivity_ViewBinding(ChooseWallpaperActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(
        source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ChooseWallpaperActivity target = this.target;
    // A second unbind call throws, because the first one nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
