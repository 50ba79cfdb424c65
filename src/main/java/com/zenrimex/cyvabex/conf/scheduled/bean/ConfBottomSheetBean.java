/*
 * Carries one bottom-sheet option's label, position and selected flag across a Parcel, and CREATOR
 * rebuilds it on the other side.
 */
package com.zenrimex.cyvabex.conf.scheduled.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ConfBottomSheetBean implements Parcelable {
    private final String label;
    private int position;
    private boolean selected;

    /**
     * Fields must be read in the same order writeToParcel writes them: label, then position, then
     * selected as one byte, where any non-zero byte means true.
     */
    protected ConfBottomSheetBean(Parcel in) {
        label = in.readString();
        position = in.readInt();
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(position);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances; newArray only allocates an empty array of the given
     * size.
     */
    public static final Creator<ConfBottomSheetBean> CREATOR = new Creator<ConfBottomSheetBean>() {
        @Override
        public ConfBottomSheetBean createFromParcel(Parcel in) {
            return new ConfBottomSheetBean(in);
        }

        @Override
        public ConfBottomSheetBean[] newArray(int size) {
            return new ConfBottomSheetBean[size];
        }
    };
}
