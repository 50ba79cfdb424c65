/*
 * Attaches the cover image, title and summary views of a link row to LinkHolder by id, after the
 * parent binding has bound the shared message views. Each lookup throws if its view is missing or
 * has another type.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class LinkHolder_ViewBinding extends MessageHolder_ViewBinding {
    private LinkHolder target;

    public LinkHolder_ViewBinding(LinkHolder linkHolder, View source) {
        super(linkHolder, source);
        target = linkHolder;
        linkHolder.ivCover = Utils.findRequiredViewAsType(source, R.id.ivCover, "field 'ivCover'", ImageView.class);
        linkHolder.tvTitle = Utils.findRequiredViewAsType(source, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        linkHolder.tvSummary = Utils.findRequiredViewAsType(source, R.id.tvSummary, "field 'tvSummary'", TextView.class);
    }
}
