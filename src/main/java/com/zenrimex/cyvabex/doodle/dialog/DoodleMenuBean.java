/*
 * A parcelable menu item that also reports a view type to the quick-adapter library through
 * getItemType. It holds a selected flag, an image resource id, a tint colour and a label. Setters
 * return this, so an item can be built in one chained expression. writeToParcel and the private
 * Parcel constructor must keep the same field order: itemType, selected as a byte, imageResId,
 * tintColor, text.
 */
package com.zenrimex.cyvabex.doodle.dialog;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class DoodleMenuBean implements Parcelable, MultiItemEntity {
    /**
     * Defaults to 1, which the menu adapter renders with its icon layout; 2 selects the colour
     * layout and 3 the text layout.
     */
    private int itemType = 1;
    private boolean selected;
    private int imageResId;
    private int tintColor;
    private String text;

    public DoodleMenuBean() {
    }

    private DoodleMenuBean(Parcel in) {
        itemType = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false; any non-zero byte reads
        // back as true.
        selected = in.readByte() != 0;
        imageResId = in.readInt();
        tintColor = in.readInt();
        // text may be null; Parcel's writeString and readString carry null through unchanged.
        text = in.readString();
    }

    public boolean isSelected() {
        return selected;
    }

    public DoodleMenuBean setSelected(boolean selected) {
        this.selected = selected;
        return this;
    }

    public int getImageResId() {
        return imageResId;
    }

    public DoodleMenuBean setImageResId(int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public int getTintColor() {
        return tintColor;
    }

    public DoodleMenuBean setTintColor(int tintColor) {
        this.tintColor = tintColor;
        return this;
    }

    public DoodleMenuBean setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    public String getText() {
        return text;
    }

    public DoodleMenuBean setText(String text) {
        this.text = text;
        return this;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.imageResId);
        dest.writeInt(this.tintColor);
        dest.writeString(this.text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<DoodleMenuBean> CREATOR = new Parcelable.Creator<DoodleMenuBean>() {
        @Override
        public DoodleMenuBean createFromParcel(Parcel source) {
            return new DoodleMenuBean(source);
        }

        @Override
        public DoodleMenuBean[] newArray(int size) {
            return new DoodleMenuBean[size];
        }
    };
}
