/*
 * Shows conference participants as a single-choice list. toggleSelection keeps at most one picked
 * participant and its position, and convertItem marks a row selected when its uid equals the
 * picked participant's uid.
 */
package com.zenrimex.cyvabex.conf.dialog.adapter

import android.text.TextUtils
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zenrimex.cyvabex.conf.bean.ConfParticipant
import com.zenrimex.cyvabex.utils.ViewUtils
import com.zenrimex.cyvabex.view.AvatarView
import com.cyvabex.R

class ConfPickParticipantAdapter(participants: List<Any>) : BaseQuickAdapter<Any, BaseViewHolder>(R.layout.I, participants) {
    var selectedParticipant: ConfParticipant? = null

    private var selectedPosition = -1

    /**
     * Toggling the current position clears the choice. Toggling any other position moves the
     * choice there and refreshes the old row first, so its mark is redrawn off. Example: with 2
     * selected, toggle(5) refreshes rows 2 and 5, and toggle(5) again refreshes only 5.
     */
    fun toggleSelection(position: Int) {
        if (position == selectedPosition && selectedPosition != -1) {
            selectedParticipant = null
            selectedPosition = -1
        } else {
            if (selectedPosition != -1) {
                notifyItemChanged(selectedPosition)
            }
            selectedParticipant = getItem(position) as ConfParticipant?
            selectedPosition = position
        }

        notifyItemChanged(position)
    }

    override fun convert(helper: BaseViewHolder, item: Any) {
        val participant = item as ConfParticipant
        convertItem(helper, participant)
    }

    protected fun convertItem(helper: BaseViewHolder, item: ConfParticipant) {
        (helper.getView<View>(R.id.b) as AvatarView).setFromParticipant(item)
        ViewUtils.resetImage(helper.getView(R.id.Q))
        // The selected state comes from the uid, not the position, so every row whose uid matches
        // shows as selected.
        helper.setText(R.id.aC, item.displayName)
                .getView<View>(R.id.Q)
                .isSelected = TextUtils.equals(item.uid, selectedParticipant?.uid)
    }
}
