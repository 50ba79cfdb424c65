/*
 * Fills and clears VideoLayout's public view fields. The constructor looks up each view by id in
 * source and casts it, and unbind() sets all the fields back to null.
 */
package com.zenrimex.cyvabex.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cyvabex.R;

public class VideoLayout_ViewBinding implements Unbinder {
  private VideoLayout target;

  public VideoLayout_ViewBinding(VideoLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is absent or the view has another type. The quoted
    // field text names the field in that error.
    target.ivThumbnail = Utils.findRequiredViewAsType(source, R.id.ivThumbnail, "field 'ivThumbnail'", ProgressImageView.class);
    target.tvSize = Utils.findRequiredViewAsType(source, R.id.tvSize, "field 'tvSize'", TextView.class);
    target.tvDuration = Utils.findRequiredViewAsType(source, R.id.tvDuration, "field 'tvDuration'", TextView.class);
    target.ivStatus = Utils.findRequiredViewAsType(source, R.id.ivStatus, "field 'ivStatus'", ImageView.class);
    target.pbCompress = Utils.findRequiredViewAsType(source, R.id.pbCompress, "field 'pbCompress'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VideoLayout target = this.target;
    // A second unbind() throws here, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so this binding keeps no reference to the layout
    // afterwards.
    this.target = null;

    target.ivThumbnail = null;
    target.tvSize = null;
    target.tvDuration = null;
    target.ivStatus = null;
    target.pbCompress = null;
  }
}
