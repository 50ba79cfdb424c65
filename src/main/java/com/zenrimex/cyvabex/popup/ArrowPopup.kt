package com.zenrimex.cyvabex.popup

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A list popup beside an anchor view. Its rows come from the adapter that the function gives for
 * it. yGravity: 0 centred on the anchor, 1 above, 2 below, 3 top edges lined up, 4 bottom edges
 * lined up; xGravity: 0 centred, 1 left of the anchor, 2 right of it, 3 left edges lined up,
 * 4 right edges lined up. The offsets are added in pixels.
 */
class ArrowPopup(private val anchorView: View, private val yGravity: Int, private val xGravity: Int,
                 private val xOffset: Int, private val yOffset: Int,
                 function: ArrowListGetAdapterFunction) {

    private val popupWindow: PopupWindow

    init {
        val context = anchorView.context
        val list = RecyclerView(context)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = function.createAdapter(this)
        popupWindow = PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
    }

    fun show() {
        val content = popupWindow.contentView
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val width = content.measuredWidth
        val height = content.measuredHeight
        val x = when (xGravity) {
            1 -> -width
            2 -> anchorView.width
            3 -> 0
            4 -> anchorView.width - width
            else -> (anchorView.width - width) / 2
        }
        // showAsDropDown places the popup below the anchor, so y counts from its bottom edge.
        val y = when (yGravity) {
            1 -> -anchorView.height - height
            2 -> 0
            3 -> -anchorView.height
            4 -> -height
            else -> -(anchorView.height + height) / 2
        }
        popupWindow.showAsDropDown(anchorView, x + xOffset, y + yOffset)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }

    fun isShowing(): Boolean = popupWindow.isShowing
}
