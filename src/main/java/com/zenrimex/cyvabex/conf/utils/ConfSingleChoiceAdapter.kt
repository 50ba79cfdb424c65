/*
 * Binds single-choice items to item_conf_single_choice rows, showing each item's string resource
 * as text in the item's colour.
 */
package com.zenrimex.cyvabex.conf.utils

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R

class ConfSingleChoiceAdapter(data: ArrayList<ConfSingleChoiceItem>) : BaseQuickAdapter<ConfSingleChoiceItem, BaseViewHolder>(R.layout.item_conf_single_choice, data) {
    override fun convert(helper: BaseViewHolder, item: ConfSingleChoiceItem) {
        convertItem(helper, item)
    }

    /**
     * textColor is passed as a colour value, not a resource id; textResId is resolved through the
     * adapter's context.
     */
    protected fun convertItem(helper: BaseViewHolder, item: ConfSingleChoiceItem) {
        helper.setText(R.id.conf_single_choice_text, mContext.getString(item.textResId))
                .setTextColor(R.id.conf_single_choice_text, item.textColor)
    }
}
