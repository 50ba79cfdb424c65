/*
 * Wires the three views of an image message row into an ImageMessageHolder. The parent binding
 * fills the shared message fields first, and then each view below is looked up in the row by id
 * and stored on the holder.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.ProgressImageView;
import com.cyvabex.R;

public class ImageMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private ImageMessageHolder target;

    public ImageMessageHolder_ViewBinding(ImageMessageHolder imageMessageHolder, View source) {
        super(imageMessageHolder, source);
        target = imageMessageHolder;
        // Each lookup throws an exception naming the field if the id is missing from the row or
        // its view has another type.
        imageMessageHolder.tvProgressPercentage = Utils.findRequiredViewAsType(source, R.id.tvProgressPercentage, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
        imageMessageHolder.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ProgressImageView.class);
        imageMessageHolder.ivMask = Utils.findRequiredViewAsType(source, R.id.iv_mask, "field 'ivMask'", ImageView.class);
    }
}
