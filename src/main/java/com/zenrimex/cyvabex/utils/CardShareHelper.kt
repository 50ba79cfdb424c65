package com.zenrimex.cyvabex.utils

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import com.cyvabex.R
import com.zenrimex.cyvabex.chooseuser.ChooseUserActivity
import com.zenrimex.cyvabex.model.Person

/**
 * Shares a contact card: the user picks whom to send the card of the person to.
 */
object CardShareHelper {

    fun share(view: View, person: Person) {
        var context = view.context
        while (context !is Activity && context is ContextWrapper) {
            context = context.baseContext
        }
        val activity = context as? Activity ?: return
        ChooseUserActivity.start(activity, false, 2, activity.getString(R.string.send_contact_card), person, true)
    }
}
