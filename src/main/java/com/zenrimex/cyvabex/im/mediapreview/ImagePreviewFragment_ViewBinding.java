/*
 * Adds the PhotoView field to the base bindings. unbind clears this class's field first, then lets
 * the base clear the drag layout and progress bar, and throws if called twice.
 */
package com.zenrimex.cyvabex.im.mediapreview;

import android.view.View;

import butterknife.internal.Utils;

import com.github.chrisbanes.photoview.PhotoView;

import com.cyvabex.R;

public class ImagePreviewFragment_ViewBinding extends BaseMediaPreviewFragment_ViewBinding {
  private ImagePreviewFragment target;

  public ImagePreviewFragment_ViewBinding(ImagePreviewFragment target, View source) {
    super(target, source);
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", PhotoView.class);
  }

  @Override
  public void unbind() {
    ImagePreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;

    // The base unbind nulls its own target, so its fields are cleared exactly once.
    super.unbind();
  }
}
