package com.zenrimex.cyvabex.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A popup window around one content view, built in a chain: create, setContentView, showAt.
 * Touching outside it closes it.
 */
class Popup private constructor(context: Context) {

    private val window = PopupWindow(context)

    fun setContentView(view: View): Popup {
        window.contentView = view
        window.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window.isFocusable = true
        window.isOutsideTouchable = true
        return this
    }

    /**
     * Shows the window at x, y of the anchor's window, moved by the two offsets.
     */
    fun showAt(anchor: View, x: Int, y: Int, xOffset: Int, yOffset: Int): Popup {
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, x + xOffset, y + yOffset)
        return this
    }

    fun isShowing(): Boolean = window.isShowing

    fun dismiss() {
        window.dismiss()
    }

    companion object {
        @JvmStatic
        fun create(context: Context): Popup = Popup(context)
    }
}
