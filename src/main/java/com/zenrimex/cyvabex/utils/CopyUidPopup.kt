package com.zenrimex.cyvabex.utils

import android.view.View
import android.widget.PopupMenu
import com.cyvabex.R
import com.zenrimex.cyvabex.model.Person

/**
 * A small menu at the anchor that copies the person's CyvaBex id (the uid when it has none).
 */
object CopyUidPopup {

    fun show(anchor: View, person: Person) {
        val id = if (person.cyvaBexId.isNullOrEmpty()) person.uid else person.cyvaBexId
        PopupMenu(anchor.context, anchor).apply {
            menu.add(R.string.Copy)
            setOnMenuItemClickListener {
                ClipboardUtils.copyToClipboard(anchor.context, id)
                true
            }
        }.show()
    }
}
