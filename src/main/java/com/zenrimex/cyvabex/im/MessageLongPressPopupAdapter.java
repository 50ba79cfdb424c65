/*
 * Shows long-press menu options as plain strings, writing each one into the im_popup_option view
 * of the row layout it is given.
 */
package com.zenrimex.cyvabex.im;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyvabex.R;

import java.util.List;

public class MessageLongPressPopupAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public MessageLongPressPopupAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindOption(helper, item);
    }

    /**
     * convert delegates here, so a subclass can change how an option is written by overriding this
     * method alone.
     */
    protected void bindOption(BaseViewHolder holder, String text) {
        holder.setText(R.id.im_popup_option, text);
    }
}
