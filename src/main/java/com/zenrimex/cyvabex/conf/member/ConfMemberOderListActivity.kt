package com.zenrimex.cyvabex.conf.member

import com.zenrimex.cyvabex.base.BaseActivityKt
import com.cyvabex.R
import com.zenrimex.meeting.databinding.ConfMemberOrderListBinding

/**
 * * 订单列表
 */
class ConfMemberOderListActivity : BaseActivityKt<ConfMemberOrderListBinding>() {
    override fun getLayoutId(): Int = R.layout.e

    override fun getTitleText(): String {
        return getString(R.string.cg)
    }

    override fun getPageTag(): String {
        return "ConfMemberOderListActivity"
    }

    override fun getPageId(): String {
        return "confMemberOrderList"
    }

    /**
     * The back control is turned off for this page, as it is on the order info page.
     */
    override fun shouldShowBack(): Boolean {
        return false
    }
}
