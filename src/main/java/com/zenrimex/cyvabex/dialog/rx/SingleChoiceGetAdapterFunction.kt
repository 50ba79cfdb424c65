package com.zenrimex.cyvabex.dialog.rx

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView
import com.zenrimex.cyvabex.dialog.MoreDialog

/**
 * Parcelable with no state: writeToParcel writes nothing, and CREATOR always rebuilds this base
 * class, whose createAdapter returns null.
 */
open class SingleChoiceGetAdapterFunction : Parcelable {
    /**
     * Base version supplies no adapter; subclasses override to return one.
     */
    open fun createAdapter(singleChoiceBottomSheetFragment: MoreDialog): RecyclerView.Adapter<*>? {
        return null
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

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
