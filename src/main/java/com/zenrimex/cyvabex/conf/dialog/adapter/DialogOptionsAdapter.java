/*
 * Binds each DialogOption into an item_dialog_option row, setting the check box from isChecked and
 * the label from getText. convert only forwards to bindOption, so a subclass can change the
 * binding by overriding that one method.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenrimex.cyvabex.conf.dialog.model.DialogOption;
import com.cyvabex.R;

import java.util.List;

public class DialogOptionsAdapter extends BaseQuickAdapter<DialogOption, BaseViewHolder> {

    public DialogOptionsAdapter(List<DialogOption> data) {
        super(R.layout.item_dialog_option, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DialogOption item) {
        bindOption(helper, item);
    }

    protected void bindOption(BaseViewHolder helper, DialogOption item) {
        helper.setChecked(R.id.option_check, item.isChecked())
                .setText(R.id.option_text, item.getText());
    }
}
