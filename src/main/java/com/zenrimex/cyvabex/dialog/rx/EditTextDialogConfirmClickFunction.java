package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.dialog.EditTextDialogFragment;

import io.a.l;
import io.reactivex.functions.BiFunction;

/**
 * Stateless Parcelable: nothing is written or read. CREATOR always rebuilds this base class, so a
 * subclass override is lost after parcelling.
 */
public class EditTextDialogConfirmClickFunction implements Parcelable, BiFunction<String, EditTextDialogFragment, l<Boolean>> {

    /**
     * Only delegates, so overriding confirm changes both the BiFunction path and direct calls.
     */
    @Override
    public l<Boolean> apply(String s, EditTextDialogFragment editTextDialogFragment) throws Exception {
        return confirm(s, editTextDialogFragment);
    }

    public l<Boolean> confirm(String s, EditTextDialogFragment editTextDialogFragment) {
        // The default ignores the entered text and the fragment and always confirms.
        return l.just(true);
    }

    public EditTextDialogConfirmClickFunction() {
    }

    protected EditTextDialogConfirmClickFunction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public static final Parcelable.Creator<EditTextDialogConfirmClickFunction> CREATOR = new Parcelable.Creator<EditTextDialogConfirmClickFunction>() {
        @Override
        public EditTextDialogConfirmClickFunction createFromParcel(Parcel in) {
            return new EditTextDialogConfirmClickFunction(in);
        }

        @Override
        public EditTextDialogConfirmClickFunction[] newArray(int size) {
            return new EditTextDialogConfirmClickFunction[size];
        }
    };
}
