/*
 * Finds the progress text, video layout and mask views by id and assigns them to the video
 * holder's fields, after the base binding has bound the shared fields.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;

import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VideoLayout;
import com.cyvabex.R;

public class VideoMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
  private VideoMessageHolder target;

  public VideoMessageHolder_ViewBinding(VideoMessageHolder target, View source) {
    super(target, source);

    this.target = target;

    target.tvProgressPercentage = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
    // The VideoLayout is looked up under the iv_image id, so both video layouts must give that
    // view this id and type.
    target.videoLayout = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'videoLayout'", VideoLayout.class);
    target.ivMask = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
  }
}
