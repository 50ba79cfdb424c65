/*
 * Adds the SubsamplingScaleImageView field to the base bindings. unbind clears this class's field,
 * then lets the base clear its own fields, and throws if called a second time.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.view.View;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.subscaleview.SubsamplingScaleImageView;

import com.cyvabex.R;

public class LongImagePreviewFragment_ViewBinding extends BaseMediaPreviewFragment_ViewBinding {
  private LongImagePreviewFragment target;

  public LongImagePreviewFragment_ViewBinding(LongImagePreviewFragment target, View source) {
    super(target, source);
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", SubsamplingScaleImageView.class);
  }

  @Override
  public void unbind() {
    LongImagePreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    super.unbind();
  }
}
