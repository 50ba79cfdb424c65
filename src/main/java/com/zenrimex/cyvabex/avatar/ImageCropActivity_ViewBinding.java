/*
 * Binds ImageCropActivity's single cropImageView field to the view with id cv_crop_image, failing
 * if that view is missing or is not a CropImageView. unbind clears the field, and a second unbind
 * throws because target is already null.
 */
package com.zenrimex.cyvabex.avatar;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CropImageView;
import com.cyvabex.R;

public class ImageCropActivity_ViewBinding implements Unbinder {
  private ImageCropActivity target;

  public ImageCropActivity_ViewBinding(ImageCropActivity target, View view) {
    this.target = target;

    target.cropImageView = Utils.findRequiredViewAsType(view, R.id.cv_crop_image, "field 'cropImageView'", CropImageView.class);
  }

  @Override
  public void unbind() {
    ImageCropActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cropImageView = null;
  }
}
