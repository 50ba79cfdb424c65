package com.zenrimex.cyvabex.conf.member.adapter

import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.conf.member.bean.ConfMemberOrderData
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.zenrimex.meeting.MeetingResources
import com.cyvabex.ui.ColorUtils

/**
 * 个人订单适配器 Item
 */
class MemberOrderAdapter : BaseQuickAdapter<Any, BaseViewHolder>(MeetingResources.id.C) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items must be ConfMemberOrderData. Any other type throws ClassCastException when the row
        // is bound.
        val orderData = item as ConfMemberOrderData
        convertItem(helper, orderData)
    }

    protected fun convertItem(helper: BaseViewHolder, item: ConfMemberOrderData) {
        ViewCompat.setBackground(helper.getView(MeetingResources.Ids.n), ColorUtils.roundRect(mContext, mContext.resources.getDimensionPixelOffset(
            MeetingResources.Dimens.c)))
        // The price is the raw priceAmount after a "￥" sign, with no NumberFormat grouping, unlike
        // the product price cards.
        helper.setText(MeetingResources.Ids.aG, ConfMemberFormatter.formatDate(item.createTime))
                .setText(MeetingResources.Ids.aO, mContext.getString(MeetingResources.Strings.bV))
                .setText(MeetingResources.Ids.aT, ConfMemberFormatter.formatText(item.productName))
                .setText(MeetingResources.Ids.aN, "￥" + item.priceAmount)
                .setText(MeetingResources.Ids.aZ, ConfMemberFormatter.formatSkuTime(mContext, item.skuTime))
    }
}
