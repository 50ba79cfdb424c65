package com.zenrimex.cyvabex.ui.infocard

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zenrimex.cyvabex.dialog.MoreDialog

internal class MoreItemClickListener(private val dialog : MoreDialog) : BaseQuickAdapter.OnItemClickListener {
	override fun onItemClick(adapter :BaseQuickAdapter<*, *>?, view : View?, position : Int) {
		// Adapter data must hold a MoreData at position; a null adapter or data makes this cast throw.
		val item = adapter?.data?.get(position) as InfoFragment.MoreItem
		dialog.onItemSelected(item.id)
	}
}
