/*
 * Binds ConfMemberOrderData rows for the personal order list. createTime, productName and skuTime
 * go through ConfMemberFormatter, priceAmount gets a yuan sign in front, and one label is a fixed
 * string resource. No list is passed to the constructor, so the rows come from data the caller
 * supplies later.
 */
package com.zenrimex.cyvabex.conf.member.adapter

import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.cyvabex.R
import com.cyvabex.ui.ColorUtils

/**
 * 个人订单适配器 Item
 */
class MemberOrderAdapter : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.C) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        val orderData = item as ConfMemberOrderData
        convertItem(helper, orderData)
    }

    protected fun convertItem(helper: BaseViewHolder, item: ConfMemberOrderData) {
        // A new rounded-rectangle background is built on every bind, with its corner radius read
        // from a dimension resource as a pixel offset.
        ViewCompat.setBackground(helper.getView(R.id.n), ColorUtils.roundRect(mContext, mContext.resources.getDimensionPixelOffset(
            R.dimen.c)))
        helper.setText(R.id.aG, ConfMemberFormatter.formatDate(item.createTime))
                .setText(R.id.aO, mContext.getString(R.string.bV))
                .setText(R.id.aT, ConfMemberFormatter.formatText(item.productName))
                .setText(R.id.aN, "￥" + item.priceAmount)
                .setText(R.id.aZ, ConfMemberFormatter.formatSkuTime(mContext, item.skuTime))
    }
}
