/*
 * Supplies a parcelable confirm hook for the pick-user screen; the base confirm ignores the picked
 * people and the fragment and emits a single true. It writes nothing to a parcel, so an instance
 * recreated from one is a plain instance of this class with no state.
 */
package com.zenrimex.cyvabex.ui.pick;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenrimex.cyvabex.model.Person;

import io.reactivex.Observable;

import java.util.List;

public class PickUserButtonClickFunction implements Parcelable {

    /**
     * Emits true once and completes, whatever list or fragment it is given.
     */
    public Observable<Boolean> confirm(List<Person> list, JTPickUserFragment fragment) {
        return Observable.just(true);
    }

    public PickUserButtonClickFunction() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    protected PickUserButtonClickFunction(Parcel in) {
    }

    public static final Creator<PickUserButtonClickFunction> CREATOR =
            new Creator<PickUserButtonClickFunction>() {
                @Override
                public PickUserButtonClickFunction createFromParcel(Parcel source) {
                    return new PickUserButtonClickFunction(source);
                }

                @Override
                public PickUserButtonClickFunction[] newArray(int size) {
                    return new PickUserButtonClickFunction[size];
                }
            };
}
