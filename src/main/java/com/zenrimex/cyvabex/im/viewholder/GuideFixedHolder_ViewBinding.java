/*
 * Binds the title, summary and click text views of GuideFixedHolder after the base MessageHolder
 * binding. A missing id or wrong view type throws, so all three fields are set when construction
 * finishes.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class GuideFixedHolder_ViewBinding extends MessageHolder_ViewBinding {

    private GuideFixedHolder target;

    public GuideFixedHolder_ViewBinding(GuideFixedHolder target, View source) {
        super(target, source);
        this.target = target;

        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
        target.tvClickText = Utils.findRequiredViewAsType(source, R.id.tvClickText, "field 'tvClickText'", TextView.class);
    }
}
