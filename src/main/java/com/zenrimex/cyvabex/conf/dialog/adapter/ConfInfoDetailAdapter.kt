/*
 * Renders rows of ConfInfoDetailItem in one row layout, putting each item's title() and content()
 * into two text views.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R

class ConfInfoDetailAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.dW, data) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Elements are typed Any, so any element that is not a ConfInfoDetailItem throws
        // ClassCastException when its row is bound.
        val confTitleItem = item as ConfInfoDetailItem
        convertItem(helper, confTitleItem)
    }

    protected fun convertItem(helper: BaseViewHolder, item: ConfInfoDetailItem) {
        helper.setText(R.id.qg, item.title())
                .setText(R.id.ol, item.content())
    }
}
