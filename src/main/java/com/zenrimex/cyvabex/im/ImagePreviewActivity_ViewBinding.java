/*
 * Binds the activity's required ViewPager, found by id under the source view, and clears it in
 * unbind, which may run only once.
 */
package com.zenrimex.cyvabex.im;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.cyvabex.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ImagePreviewActivity_ViewBinding implements Unbinder {
  private ImagePreviewActivity target;

  public ImagePreviewActivity_ViewBinding(ImagePreviewActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing or the view is not a ViewPager.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  public void unbind() {
    ImagePreviewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
  }
}
