/*
 * Shows purchasable SKUs as equal-width price tiles, at most three across, and highlights the tile
 * at selectedPosition. Each tile shows the SKU name and the current price. When a discount lowers
 * the price, it also shows the struck-through original price and a discount badge.
 * setSelectedPosition redraws only the rows that change. setNewData pulls the selection back
 * inside a shorter list before the data is replaced.
 */
package com.zenrimex.cyvabex.conf.member.adapter

import com.cyvabex.ui.ThemeDrawables
import com.cyvabex.ui.UiUtils
import android.graphics.Color
import android.text.Spannable
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.conf.member.bean.ProductSkuEntity
import com.zenrimex.cyvabex.conf.member.util.ConfMemberFormatter
import com.zenrimex.cyvabex.fix.SafeSpannableString
import com.zenrimex.cyvabex.utils.ColorUtils2
import com.zenrimex.cyvabex.utils.DensityUtils
import com.zenrimex.cyvabex.utils.ViewUtils
import com.cyvabex.R
import com.cyvabex.ui.ColorUtils
import java.text.NumberFormat
import kotlin.math.min

class ProductPersonTimeAdapter(productPersonTimeList: List<ProductSkuEntity>, private var selectedPosition: Int)
    : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.E, productPersonTimeList) {

    override fun convert(helper: BaseViewHolder, item: Any) {
        val skuEntity = item as ProductSkuEntity
        convertItem(helper, skuEntity)
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    /**
     * Passing the current position returns early. Otherwise the previously selected row is
     * refreshed, then the new one, so both backgrounds are redrawn.
     */
    fun setSelectedPosition(selectedIndex: Int) {
        if (this.selectedPosition == selectedIndex) {
            return
        }
        notifyItemChanged(this.selectedPosition)
        this.selectedPosition = selectedIndex
        notifyItemChanged(this.selectedPosition)
    }

    override fun setNewData(data: List<Any>?) {
        // Example: with the selection at 4, a new 3-item list moves it to 2. An empty list sets it
        // to -1, so no tile is highlighted, and a null list leaves it unchanged.
        if (data != null && selectedPosition >= data.size)
            selectedPosition = data.size.minus(1)
        super.setNewData(data)
    }

    protected fun convertItem(helper: BaseViewHolder, skuEntity: ProductSkuEntity) {
        // This uses the same split as the participant-count tiles. Example at density 3 on a 1080
        // px screen: two SKUs give (1080 - 96 - 24) / 2 = 480 px each.
        val singleWidth: Int = (UiUtils.getScreenWidth(mContext) - DensityUtils.dpToPx(mContext, 32f) - DensityUtils.dpToPx(mContext, 8f) *
                (min(3, data.size) - 1)) / min(3, data.size)
        val cl = helper.getView<ConstraintLayout>(R.id.l)
        cl.layoutParams.width = singleWidth

        // The highlight is matched through data.indexOf, which uses equals, so entities that are
        // equal take the state of the first one in the list.
        ViewCompat.setBackground(
            cl, ColorUtils.roundRectDrawable(
                mContext, DensityUtils.dpToPx(mContext, 12f),
                DensityUtils.dpToPx(mContext, 2f),
                if (selectedPosition == data.indexOf(skuEntity)) ThemeDrawables.withAlpha(
                    ColorUtils2.getAttrColor(mContext, R.attr.a), if (mContext.resources.getBoolean(R.bool.a)) .1f else .05f) else Color.TRANSPARENT,
                    ColorUtils.resolveColorRes(mContext, ColorUtils.themeColorRes(mContext)),
                if (selectedPosition == data.indexOf(skuEntity)) ColorUtils2.getAttrColor(
                    mContext, R.attr.a) else ContextCompat.getColor(mContext, R.color.l)
            ))

        val suffixView = helper.getView<View>(R.id.aF)
        // The badge background uses the theme attribute color at 0.3 or 0.35 alpha, chosen by the
        // same boolean resource as the tile fill.
        ViewUtils.setBackgroundColor(suffixView, ThemeDrawables.withAlpha(ColorUtils2.getAttrColor(mContext, R.attr.a),
                if (mContext.resources.getBoolean(R.bool.a)) .3f else .35f))

        // Compare the numeric amount; the formatted text may contain locale separators
        val currentPriceAmount = if (skuEntity.discountPriceAmount > 0) skuEntity.discountPriceAmount else skuEntity.priceAmount
        // A discountPriceAmount of zero or less means there is no discount, so the full
        // priceAmount is shown. NumberFormat.getInstance() formats with the default locale.
        val discountPrice = NumberFormat.getInstance().format(currentPriceAmount)
        val prefix = SafeSpannableString("￥" + discountPrice, "ProductPersonLimit")
        // Only the first character, the currency sign, is shrunk to 58%.
        prefix.setSpan(RelativeSizeSpan(0.58f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        val originalPrice = "￥" + NumberFormat.getInstance().format(skuEntity.priceAmount)
        val suffix = SafeSpannableString(originalPrice, "ProductPersonLimit")
        suffix.setSpan(StrikethroughSpan(), 0, suffix.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Example: a priceAmount of 199 and a discountPriceAmount of 149 put 50 in the badge. With
        // no discount this gives the full price, but the visibility checks below then hide the
        // badge.
        val discount = NumberFormat.getInstance().format(skuEntity.priceAmount - skuEntity.discountPriceAmount)
        // The struck-through price and the badge are visible only when the current price is
        // strictly below priceAmount.
        helper.setText(R.id.aY, ConfMemberFormatter.formatText(skuEntity.skuName))
                .setText(R.id.aR, prefix)
                .setText(R.id.aS, suffix)
                .setText(R.id.aF, mContext.getString(R.string.bZ, discount))
                .setVisible(R.id.aS, currentPriceAmount < skuEntity.priceAmount)
                .setVisible(R.id.aF, currentPriceAmount < skuEntity.priceAmount)
    }

}
