/*
 * Lists membership benefits from RightsInfoEntity rows. Each row shows the formatted rightsName
 * beside an icon tinted with a theme attribute color.
 */
package com.zenrimex.cyvabex.conf.member.adapter

import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.conf.member.bean.RightsInfoEntity
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DrawableUtils
import com.cyvabex.R

/**
 * 特权适配器
 */
class ProductBenefitsAdapter(productPersonLimitList: List<RightsInfoEntity>?)
    : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.B, productPersonLimitList) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        val rightsInfoEntity = item as RightsInfoEntity
        convertItem(helper, rightsInfoEntity)
    }

    protected fun convertItem(helper: BaseViewHolder, item: RightsInfoEntity) {
        // The icon is fetched and tinted again on every bind with the same resource and color, so
        // rows differ only in their text.
        helper.setText(R.id.bc, ConfMemberFormatter.formatText(item.rightsName))
                .setImageDrawable(R.id.T, DrawableUtils
                        .tintDrawableCopy(ContextCompat.getDrawable(mContext, R.drawable.y), ColorUtils2.getAttrColor(mContext,
                                R.attr.a)
                        ))
    }

}
