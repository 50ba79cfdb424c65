/*
 * Binds the doodle holder's five views after the base MessageHolder binding: percentage text,
 * image, downloading spinner, doodle layout and error text. Each lookup goes through
 * Utils.findRequiredViewAsType, which throws if the id is absent or the view has another type. So
 * the item layout must contain all five ids.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.zenrimex.cyvabex.doodle.DoodleLayout;
import com.zenrimex.cyvabex.view.CallLogProgressTextView;
import com.zenrimex.cyvabex.view.VectorCompatTextView;
import com.cyvabex.R;

public class DoodleMessageHolder_ViewBinding extends MessageHolder_ViewBinding {

    private DoodleMessageHolder target;

    public DoodleMessageHolder_ViewBinding(DoodleMessageHolder target, View source) {
        super(target, source);
        this.target = target;
        target.tvProgressPercentage = Utils.findRequiredViewAsType(source, R.id.message_content_percentage_tv, "field 'tvProgressPercentage'", CallLogProgressTextView.class);
        target.ivImage = Utils.findRequiredViewAsType(source, R.id.iv_image, "field 'ivImage'", ImageView.class);
        target.pbDownloading = Utils.findRequiredViewAsType(source, R.id.pb_downloading, "field 'pbDownloading'", ProgressBar.class);
        target.doodleLayout = Utils.findRequiredViewAsType(source, R.id.doodle_layout, "field 'doodleLayout'", DoodleLayout.class);
        target.tvError = Utils.findRequiredViewAsType(source, R.id.tv_error, "field 'tvError'", VectorCompatTextView.class);
    }
}
