/*
 * Binds the two invite TextViews of ConfScheduledMessageHolder after the base binding has bound
 * MessageHolder's views. Each lookup throws if the layout lacks that id or holds another view type
 * there.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class ConfScheduledMessageHolder_ViewBinding extends MessageHolder_ViewBinding {

    private ConfScheduledMessageHolder target;

    public ConfScheduledMessageHolder_ViewBinding(ConfScheduledMessageHolder target, View source) {
        super(target, source);
        this.target = target;

        target.mConfScheduledTitle = Utils.findRequiredViewAsType(source, R.id.tv_conf_scheduled_title, "field 'mConfScheduledTitle'", TextView.class);
        target.mContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'mContent'", TextView.class);
    }
}
