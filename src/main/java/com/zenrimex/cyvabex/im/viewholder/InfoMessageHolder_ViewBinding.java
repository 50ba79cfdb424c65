/*
 * Binds the single tv_content TextView of an info row onto InfoMessageHolder after the parent
 * binding sets the shared views. The lookup throws if the view is missing.
 */
package com.zenrimex.cyvabex.im.viewholder;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.cyvabex.R;

public class InfoMessageHolder_ViewBinding extends MessageHolder_ViewBinding {
    private InfoMessageHolder target;

    public InfoMessageHolder_ViewBinding(InfoMessageHolder infoMessageHolder, View source) {
        super(infoMessageHolder, source);
        target = infoMessageHolder;
        infoMessageHolder.tvContent = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'tvContent'", TextView.class);
    }
}
