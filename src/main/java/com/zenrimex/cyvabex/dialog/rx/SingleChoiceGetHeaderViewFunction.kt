/*
 * Holds a function that produces the header view for a MoreDialog, packaged as a Parcelable.
 * Subclasses may override createHeaderView instead of passing a function.
 */
package com.zenrimex.cyvabex.dialog.rx

import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.zenrimex.cyvabex.dialog.MoreDialog

open class SingleChoiceGetHeaderViewFunction : Parcelable {
    /**
     * Set only by the one-argument constructor; there is no setter.
     */
    private var create: ((MoreDialog) -> View?)? = null

    constructor()

    constructor(create: (MoreDialog) -> View?) {
        this.create = create
    }

    /**
     * Gives the header of the function passed in; without one (base version, or a copy rebuilt
     * from a parcel) it supplies none.
     */
    open fun createHeaderView(singleChoiceBottomSheetFragment: MoreDialog): View? {
        return create?.invoke(singleChoiceBottomSheetFragment)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Stores nothing, so parceling drops the function.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
    }

    class Creator : Parcelable.Creator<SingleChoiceGetHeaderViewFunction> {
        /**
         * Does not read the parcel, so the copy never has a function.
         */
        override fun createFromParcel(parcel: Parcel): SingleChoiceGetHeaderViewFunction {
            return SingleChoiceGetHeaderViewFunction()
        }

        override fun newArray(size: Int): Array<SingleChoiceGetHeaderViewFunction?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
