/*
 * Adapts a parcelable per-row checkability hook to RxJava's BiFunction: apply casts its untyped
 * arguments and forwards them to isItemCheckable, which in this class emits true for every row.
 * Nothing is written to or read from a parcel.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.os.Parcel;
import android.os.Parcelable;

import io.reactivex.Observable;

public class PickUserItemCheckFunction
        implements Parcelable, io.reactivex.functions.BiFunction {
    @Override
    public Object apply(Object checkable, Object position) throws Exception {
        return isItemCheckable((Boolean) checkable, (Integer) position);
    }

    public Observable<Boolean> isItemCheckable(Boolean checkable, Integer position) {
        return Observable.just(true);
    }

    public PickUserItemCheckFunction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected PickUserItemCheckFunction(Parcel in) {
    }

    public static final Creator<PickUserItemCheckFunction> CREATOR =
            new Creator<PickUserItemCheckFunction>() {
                @Override
                public PickUserItemCheckFunction createFromParcel(Parcel source) {
                    return new PickUserItemCheckFunction(source);
                }

                @Override
                public PickUserItemCheckFunction[] newArray(int size) {
                    return new PickUserItemCheckFunction[size];
                }
            };
}
