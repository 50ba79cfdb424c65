/*
 * show() builds a MoreDialog for each subscription and turns its fragment result into a one-item
 * stream. The options reach the sheet as an OptionsAdapterFunction in its arguments. Its adapter
 * passes the tapped item's key to MoreDialog.onItemSelected, which sets the "more_dialog" result
 * on the activity's fragment manager. The listener registered here pushes that key into the
 * subject and completes it. The listener has to exist before the sheet can answer, so it is
 * registered ahead of show.
 */
package com.zenrimex.cyvabex.conf.utils

import android.os.Bundle
import android.os.Parcel
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.dialog.MoreDialog
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetAdapterFunction
import com.zenrimex.cyvabex.dialog.rx.SingleChoiceGetHeaderViewFunction
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Shows options in a bottom sheet (MoreDialog) under an optional header and answers with the key
 * of the one chosen.
 */
class OptionDialogUtils {
    companion object {
        private const val TAG = "OptionDialog"

        fun show(activity: FragmentActivity, items: List<OptionItem>,
                 header: SingleChoiceGetHeaderViewFunction?): Observable<Int> {
            return Observable.defer {
                val fragmentManager = activity.supportFragmentManager
                // Showing after state is saved commits a transaction that throws, so the call
                // instead returns an empty stream and shows nothing.
                if (fragmentManager.isStateSaved) {
                    return@defer Observable.empty<Int>()
                }
                val result = PublishSubject.create<Int>()
                // The listener is bound to the activity's lifecycle under the key "more_dialog",
                // and a later call replaces it. Closing the sheet without a choice emits nothing.
                fragmentManager.setFragmentResultListener("more_dialog", activity) { _, bundle ->
                    result.onNext(bundle.getInt("item_id"))
                    result.onComplete()
                }
                val args = Bundle()
                args.putParcelable("extra_header", header)
                args.putParcelable("extra_adapter", OptionsAdapterFunction(items))
                val dialog = MoreDialog()
                dialog.arguments = args
                dialog.show(fragmentManager, TAG)
                result
            }
        }
    }

    /**
     * Lists the items; a tap hands the item's key to the sheet.
     */
    private class OptionsAdapterFunction(private val items: List<OptionItem>) : SingleChoiceGetAdapterFunction() {
        override fun createAdapter(singleChoiceBottomSheetFragment: MoreDialog): RecyclerView.Adapter<*> {
            val data = ArrayList<ConfSingleChoiceItem>()
            for (item in items) {
                data.add(ConfSingleChoiceItem(item.textResId, item.textColor))
            }
            val adapter = ConfSingleChoiceAdapter(data)
            // Rows were added in the order of items, so position indexes items directly to find
            // the key.
            adapter.setOnItemClickListener { _, _, position ->
                singleChoiceBottomSheetFragment.onItemSelected(items[position].key)
            }
            return adapter
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
        }
    }
}
