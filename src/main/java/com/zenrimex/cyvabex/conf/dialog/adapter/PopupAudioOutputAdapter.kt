package com.zenrimex.cyvabex.conf.dialog.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.AppRes

class PopupAudioOutputAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(AppRes.LayoutIds.ea, data) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        val audioOutputItem = item as PopupAudioOutputItem
        convertItem(helper, audioOutputItem)
    }

    /**
     * The text colour is the same fixed colour resource for every item. Only the icon and the text
     * come from the item.
     */
    protected fun convertItem(helper: BaseViewHolder, item: PopupAudioOutputItem) {
        helper.setImageDrawable(AppRes.ViewIds.lB, item.icon())
                .setTextColor(AppRes.ViewIds.pf, ContextCompat.getColor(mContext, AppRes.Colors.bu))
                .setText(AppRes.ViewIds.pf, item.text())
    }
}
