/*
 * The Builder collects the two functions and build() makes the dialog. show() passes them to a
 * MoreDialog and waits for the "more_dialog" fragment result that MoreDialog sets when an item is
 * chosen. If the sheet is closed without a choice, nothing is emitted and the Observable stays
 * open.
 */
package com.zenrimex.cyvabex.dialog.rx

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.zenrimex.cyvabex.dialog.MoreDialog
import io.reactivex.Observable

/**
 * A single-choice bottom sheet (MoreDialog) made from a header function and an adapter
 * function. show() opens it and emits the id of the chosen item, then completes.
 */
class RxSingleChoiceDialog private constructor(
        private val activity: FragmentActivity,
        private val headerView: SingleChoiceGetHeaderViewFunction?,
        private val adapter: SingleChoiceGetAdapterFunction?
) {

    fun show(): Observable<Int> = Observable.create { emitter ->
        val fragmentManager = activity.supportFragmentManager
        // The listener is tied to the activity's lifecycle. It removes itself on the first result,
        // so only one id is ever emitted.
        fragmentManager.setFragmentResultListener("more_dialog", activity) { _, result ->
            fragmentManager.clearFragmentResultListener("more_dialog")
            emitter.onNext(result.getInt("item_id"))
            emitter.onComplete()
        }
        // Disposing before a choice only drops the listener; the sheet stays on screen.
        emitter.setCancellable { fragmentManager.clearFragmentResultListener("more_dialog") }
        val dialog = MoreDialog()
        dialog.arguments = Bundle().apply {
            // Either function may be null; MoreDialog then leaves out the header or the list.
            putParcelable("extra_header", headerView)
            putParcelable("extra_adapter", adapter)
        }
        dialog.show(fragmentManager, "RxSingleChoiceDialog")
    }

    object BottomSheet {
        class Builder(private val activity: FragmentActivity) {
            private var headerView: SingleChoiceGetHeaderViewFunction? = null
            private var adapter: SingleChoiceGetAdapterFunction? = null

            fun setHeaderView(headerView: SingleChoiceGetHeaderViewFunction): Builder {
                this.headerView = headerView
                return this
            }

            fun setAdapter(adapter: SingleChoiceGetAdapterFunction): Builder {
                this.adapter = adapter
                return this
            }

            fun build(): RxSingleChoiceDialog = RxSingleChoiceDialog(activity, headerView, adapter)
        }
    }
}
