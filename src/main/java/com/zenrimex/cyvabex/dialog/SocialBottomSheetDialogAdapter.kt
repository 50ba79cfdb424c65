/*
 * Fills the social bottom sheet rows from SocialItem values, one icon and one title per row.
 */
package com.zenrimex.cyvabex.dialog

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.cyvabex.R

class SocialBottomSheetDialogAdapter(data: List<SocialItem>) : BaseQuickAdapter<SocialItem, BaseViewHolder>(R.layout.item_social_bottom_sheet, data) {
    override fun convert(helper: BaseViewHolder, item: SocialItem) {
        convertItem(helper, item)
    }

    /**
     * iconResId is a drawable resource id; title is set as given.
     */
    protected fun convertItem(helper: BaseViewHolder, item: SocialItem) {
        helper.setImageResource(R.id.social_icon, item.iconResId)
        helper.setText(R.id.social_title, item.title)
    }
}
