/*
 * Shows participant-count options as equal-width tiles, at most three across the screen, and
 * highlights the tile at selectedIndex. setSelectedIndex refreshes only the old and new rows.
 * convertItem redraws each tile's width, background and count label whenever the tile is bound.
 */
package com.zenrimex.cyvabex.conf.member.adapter

import com.cyvabex.ui.ThemeDrawables
import com.cyvabex.ui.UiUtils
import android.graphics.Color
import android.text.Spannable
import android.text.style.RelativeSizeSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.fix.SafeSpannableString
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DensityUtils
import com.cyvabex.R
import com.cyvabex.ui.ColorUtils
import kotlin.math.min

/**
 * 产品人数适配器
 */
class ProductPersonLimitAdapter(personLimitList: List<Int>, private var selectedIndex: Int)
    : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.D, personLimitList) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        // Items are read as any Number and truncated to Int.
        val person = item as Number
        convertItem(helper, person.toInt())
    }

    /**
     * Example: moving from index 0 to index 2 redraws rows 0 and 2. Passing the current index
     * returns early and redraws nothing.
     */
    fun setSelectedIndex(selectedIndex: Int) {
        if (this.selectedIndex == selectedIndex) {
            return
        }
        notifyItemChanged(this.selectedIndex)
        this.selectedIndex = selectedIndex
        notifyItemChanged(this.selectedIndex)
    }

    protected fun convertItem(helper: BaseViewHolder, person: Int) {
        // The width is the screen width minus 32 dp of margin and an 8 dp gap between tiles, split
        // over up to three tiles. Example at density 3 on a 1080 px screen: five items give (1080
        // - 96 - 48) / 3 = 312 px each, and one item gives 984 px.
        val singleWidth: Int = (UiUtils.getScreenWidth(mContext) - DensityUtils.dpToPx(mContext, 32f) - DensityUtils.dpToPx(mContext, 8f) *
                (min(3, data.size) - 1)) / min(3, data.size)

        val tv = helper.getView<TextView>(R.id.aH)
        tv.layoutParams.width = singleWidth

        // The selected tile uses the theme attribute color, with a fill at 0.1 or 0.05 alpha
        // chosen by a boolean resource. Other tiles use a transparent fill and a color resource.
        // indexOf returns the first equal value, so [5, 5] with selectedIndex 1 highlights neither
        // tile.
        ViewCompat.setBackground(
            tv, ColorUtils.roundRectDrawable(
                mContext, DensityUtils.dpToPx(mContext, 12f),
                DensityUtils.dpToPx(mContext, 2f),
                if (selectedIndex == data.indexOf(person)) ThemeDrawables.withAlpha(
                    ColorUtils2.getAttrColor(mContext, R.attr.a),
                    if (mContext.resources.getBoolean(R.bool.a)) .1f else .05f) else Color.TRANSPARENT,
                        ColorUtils.resolveColorRes(mContext, ColorUtils.themeColorRes(mContext)),
                if (selectedIndex == data.indexOf(person)) ColorUtils2.getAttrColor(
                    mContext,
                    R.attr.a
                ) else ContextCompat.getColor(mContext, R.color.l)
            ))
        val personLimit = SafeSpannableString(mContext.getString(
            R.string.cw, person),
                "ProductPersonLimit")
        // The span starts at the length of the count's digits and runs to the end, so the text
        // after a leading number draws at 58% size. For 50, characters from index 2 onward are
        // shrunk. This lines up only when the formatted string begins with the number.
        personLimit.setSpan(RelativeSizeSpan(0.58f), person.toString().length, personLimit.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        helper.setText(R.id.aH, personLimit)
    }

}
