/*
 * Binds PopupAudioOutputItem rows by setting each row's icon from icon() and its label from
 * text(). The label color comes from one color resource, so it is the same for every item.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R

class PopupAudioOutputAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.ea, data) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        val audioOutputItem = item as PopupAudioOutputItem
        convertItem(helper, audioOutputItem)
    }

    protected fun convertItem(helper: BaseViewHolder, item: PopupAudioOutputItem) {
        helper.setImageDrawable(R.id.lB, item.icon())
                .setTextColor(R.id.pf, ContextCompat.getColor(mContext, R.color.bu))
                .setText(R.id.pf, item.text())
    }
}
