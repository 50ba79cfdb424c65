/*
 * Calls showLoading on the dialog when a Disposable arrives, as at subscribe time; the Disposable
 * goes unused.
 */
package com.zenrimex.cyvabex.ui.infocard

import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

internal class UnblockProgressConsumer(private val fragment: BasicConfirmDialogFragment) : Consumer<Disposable> {
    override fun accept(t: Disposable) = fragment.showLoading()
}
