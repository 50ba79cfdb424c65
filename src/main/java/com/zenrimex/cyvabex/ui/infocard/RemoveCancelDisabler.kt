/*
 * Sets the held confirm dialog to non-cancelable for each Person that arrives, ignoring the
 * Person's contents.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment
import com.zenrimex.cyvabex.model.Person
import io.reactivex.functions.Consumer

internal class RemoveCancelDisabler(private val fragment: BasicConfirmDialogFragment) : Consumer<Person> {
    override fun accept(t: Person) = fragment.setCancelable(false)
}
