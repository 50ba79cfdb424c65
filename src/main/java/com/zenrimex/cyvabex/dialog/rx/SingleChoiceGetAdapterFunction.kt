/*
 * Wraps a function that builds the RecyclerView adapter for a MoreDialog, packaged as a Parcelable
 * so it can go where Parcelable values are required. Subclasses may override createAdapter instead
 * of passing a function.
 */
package com.zenrimex.cyvabex.dialog.rx

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.dialog.MoreDialog

open class SingleChoiceGetAdapterFunction : Parcelable {
    /**
     * Null when the no-argument constructor is used.
     */
    private var create: ((MoreDialog) -> RecyclerView.Adapter<*>?)? = null

    constructor()

    constructor(create: (MoreDialog) -> RecyclerView.Adapter<*>?) {
        this.create = create
    }

    /**
     * Gives the adapter of the function passed in; without one (base version, or a copy rebuilt
     * from a parcel) it supplies none.
     */
    open fun createAdapter(singleChoiceBottomSheetFragment: MoreDialog): RecyclerView.Adapter<*>? {
        return create?.invoke(singleChoiceBottomSheetFragment)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes nothing, so the Creator has nothing to read back.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    /**
     * Ignores the parcel contents and returns a new instance with no function.
     */
    class Creator : Parcelable.Creator<SingleChoiceGetAdapterFunction> {
        override fun createFromParcel(parcel: Parcel): SingleChoiceGetAdapterFunction {
            return SingleChoiceGetAdapterFunction()
        }

        override fun newArray(size: Int): Array<SingleChoiceGetAdapterFunction?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
