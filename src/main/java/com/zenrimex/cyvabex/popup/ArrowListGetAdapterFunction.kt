/*
 * Parcelable base whose createAdapter supplies the RecyclerView adapter for an ArrowPopup; the
 * base returns null.
 */
package com.zenrimex.cyvabex.popup

import android.os.Parcel
import android.os.Parcelable
import androidx.recyclerview.widget.RecyclerView

open class ArrowListGetAdapterFunction() : Parcelable {
    open fun createAdapter(easyPopup: ArrowPopup): RecyclerView.Adapter<*>? {
        return null
    }

    /**
     * Writes no fields, which matches createFromParcel reading none.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ArrowListGetAdapterFunction> {
        /**
         * Always returns a fresh base instance, whatever type was written.
         */
        override fun createFromParcel(parcel: Parcel): ArrowListGetAdapterFunction {
            return ArrowListGetAdapterFunction()
        }

        override fun newArray(size: Int): Array<ArrowListGetAdapterFunction?> {
            return arrayOfNulls(size)
        }
    }
}
