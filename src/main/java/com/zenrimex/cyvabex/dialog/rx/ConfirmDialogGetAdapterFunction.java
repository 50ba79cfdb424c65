/*
 * A parcelable supplier of a RecyclerView adapter whose default returns no adapter. It holds no
 * state, so writeToParcel writes nothing and the Parcel constructor reads nothing; the two must
 * stay in step if fields are added.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

public class ConfirmDialogGetAdapterFunction implements Parcelable {
    public RecyclerView.Adapter getAdapter() {
        // The base returns null, so anything using the default gets no adapter.
        return null;
    }

    public ConfirmDialogGetAdapterFunction() {
    }

    protected ConfirmDialogGetAdapterFunction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Always rebuilds this base class, since the Parcel constructor reads nothing.
     */
    public static final Parcelable.Creator<ConfirmDialogGetAdapterFunction> CREATOR = new Parcelable.Creator<ConfirmDialogGetAdapterFunction>() {
        @Override
        public ConfirmDialogGetAdapterFunction createFromParcel(Parcel in) {
            return new ConfirmDialogGetAdapterFunction(in);
        }

        @Override
        public ConfirmDialogGetAdapterFunction[] newArray(int size) {
            return new ConfirmDialogGetAdapterFunction[size];
        }
    };
}
