/*
 * A parcelable RxJava BiFunction that takes the entered text and the EditTextDialogFragment and
 * returns an Observable<Boolean>. apply only delegates to confirm, whose default emits a single
 * true and completes, so overriding confirm changes the result for plain calls and for Rx
 * operators alike. It carries no fields, so parcelling writes and reads nothing, and CREATOR
 * always rebuilds the base class.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.dialog.EditTextDialogFragment;

import io.reactivex.Observable;
import io.reactivex.functions.BiFunction;

public class EditTextDialogConfirmClickFunction implements Parcelable, BiFunction<String, EditTextDialogFragment, Observable<Boolean>> {

    @Override
    public Observable<Boolean> apply(String s, EditTextDialogFragment editTextDialogFragment) throws Exception {
        // Keeping one path means a subclass overrides confirm only, not apply.
        return confirm(s, editTextDialogFragment);
    }

    public Observable<Boolean> confirm(String s, EditTextDialogFragment editTextDialogFragment) {
        // Ignores both arguments, so a null or empty string still yields true.
        return Observable.just(true);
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
