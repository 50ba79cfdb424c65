/*
 * Declares a data-bound order-list screen on BaseActivityKt by supplying its layout, toolbar title
 * string, log tag and page name, and by reporting home-up as disabled.
 */
package com.zenrimex.cyvabex.conf.member

import com.zenrimex.cyvabex.base.BaseActivityKt
import com.cyvabex.R
import com.zenrimex.meeting.databinding.ConfMemberOrderListBinding

/**
 * * 订单列表
 */
class ConfMemberOderListActivity : BaseActivityKt<ConfMemberOrderListBinding>() {
    override fun getLayoutId(): Int = R.layout.e

    override fun getToolbarTitle(): String {
        return getString(R.string.cg)
    }

    override fun getLogTag(): String {
        return "ConfMemberOderListActivity"
    }

    override fun getPageName(): String {
        return "confMemberOrderList"
    }

    override fun isHomeUpEnabled(): Boolean {
        return false
    }
}
