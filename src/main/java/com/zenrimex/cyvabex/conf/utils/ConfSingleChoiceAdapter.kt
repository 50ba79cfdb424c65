package com.zenrimex.cyvabex.conf.utils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.AppRes

class ConfSingleChoiceAdapter(data: ArrayList<ConfSingleChoiceItem>) : BaseQuickAdapter<ConfSingleChoiceItem, BaseViewHolder>(AppRes.layout.item_conf_single_choice, data) {
    override fun convert(helper: BaseViewHolder, item: ConfSingleChoiceItem) {
        convertItem(helper, item)
    }

    /**
     * textResId is a string resource resolved on every bind. textColor is applied as a color
     * value, not a resource id.
     */
    protected fun convertItem(helper: BaseViewHolder, item: ConfSingleChoiceItem) {
        helper.setText(AppRes.id.conf_single_choice_text, mContext.getString(item.textResId))
                .setTextColor(AppRes.id.conf_single_choice_text, item.textColor)
    }
}
