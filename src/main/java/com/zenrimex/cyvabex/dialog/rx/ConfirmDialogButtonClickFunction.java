/*
 * A parcelable hook whose confirm method receives a BasicConfirmDialogFragment and answers with an
 * Observable<Boolean>; the default answers true. It has no fields, so writeToParcel writes nothing
 * and the Parcel constructor reads nothing; a subclass that adds state has to write and read it in
 * the same order.
 */
package com.zenrimex.cyvabex.dialog.rx;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.dialog.BasicConfirmDialogFragment;

import io.reactivex.Observable;

public class ConfirmDialogButtonClickFunction implements Parcelable {

    /**
     * Default answer: a single true, then completion, whatever fragment is passed, including null.
     */
    public Observable<Boolean> confirm(BasicConfirmDialogFragment f) {
        return Observable.just(true);
    }

    public ConfirmDialogButtonClickFunction() {
    }

    protected ConfirmDialogButtonClickFunction(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Always rebuilds this base class through the Parcel constructor, even if a subclass instance
     * was written.
     */
    public static final Parcelable.Creator<ConfirmDialogButtonClickFunction> CREATOR = new Parcelable.Creator<ConfirmDialogButtonClickFunction>() {
        @Override
        public ConfirmDialogButtonClickFunction createFromParcel(Parcel in) {
            return new ConfirmDialogButtonClickFunction(in);
        }

        @Override
        public ConfirmDialogButtonClickFunction[] newArray(int size) {
            return new ConfirmDialogButtonClickFunction[size];
        }
    };
}
