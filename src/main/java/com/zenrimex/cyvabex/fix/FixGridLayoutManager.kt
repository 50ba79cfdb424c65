/*
 * Wraps GridLayoutManager so that an IndexOutOfBoundsException thrown during the layout pass is
 * logged through Logger rather than thrown to RecyclerView.
 */
package com.zenrimex.cyvabex.fix

import com.zenrimex.cyvabex.utils.Logger
import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class FixGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Logs RecyclerView's inconsistency crash instead of letting it propagate.
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // Only IndexOutOfBoundsException is caught here; any other exception from the
            // superclass's layout pass still propagates.
            Logger.errorWithException("JusError", "GridLayoutManager.onLayoutChildren ex", e)
        }
    }
}
