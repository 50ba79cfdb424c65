package com.zenrimex.cyvabex.conf.dialog.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.AppRes

class ConfInfoDetailAdapter(data: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(AppRes.LayoutIds.dW, data) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Every item must be a ConfInfoDetailItem. Any other type throws ClassCastException when
        // the row is bound.
        val confTitleItem = item as ConfInfoDetailItem
        convertItem(helper, confTitleItem)
    }

    protected fun convertItem(helper: BaseViewHolder, item: ConfInfoDetailItem) {
        helper.setText(AppRes.ViewIds.qg, item.title())
                .setText(AppRes.ViewIds.ol, item.content())
    }
}
