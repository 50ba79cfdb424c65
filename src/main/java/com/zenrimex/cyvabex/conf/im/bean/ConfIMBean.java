/*
 * A chat message entry for a conference list, holding sender details, state, media link fields and
 * the view-type value that a multi-item list adapter reads through getItemType. Setters return the
 * same object, so values can be chained while a message is built. Instances cross process or
 * component boundaries as a Parcel: writeToParcel and the Parcel constructor use one fixed field
 * order, and CREATOR rebuilds objects from that stream.
 */
package com.zenrimex.cyvabex.conf.im.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 会议消息
 */

public class ConfIMBean implements MultiItemEntity, Parcelable {

    private int status;
    private long timestamp;
    private String name;
    private String avatar;
    private boolean muted;
    private String remark;
    private String extra;
    private String url;
    private String thumb;
    private String desc;
    private int count;
    /**
     * View-type key returned by getItemType; the multi-item adapter picks the row layout from it,
     * and it stays 0 until setItemType is called.
     */
    private int itemType;

    /**
     * Starts every field at its Java default (0, false, null); values are then filled in with the
     * chained setters.
     */
    public ConfIMBean() {

    }

    public int getStatus() {
        return status;
    }

    /**
     * Returns this so calls chain, e.g. new ConfIMBean().setName(n).setTimestamp(t).setCount(3).
     */
    public ConfIMBean setStatus(int status) {
        this.status = status;
        return this;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public ConfIMBean setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public String getName() {
        return name;
    }

    public ConfIMBean setName(String name) {
        this.name = name;
        return this;
    }

    public String getAvatar() {
        return avatar;
    }

    public ConfIMBean setAvatar(String avatar) {
        this.avatar = avatar;
        return this;
    }

    public boolean isMuted() {
        return muted;
    }

    public ConfIMBean setMuted(boolean muted) {
        this.muted = muted;
        return this;
    }

    public String getRemark() {
        return remark;
    }

    public ConfIMBean setRemark(String remark) {
        this.remark = remark;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public ConfIMBean setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ConfIMBean setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public ConfIMBean setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getDesc() {
        return desc;
    }

    public ConfIMBean setDesc(String desc) {
        this.desc = desc;
        return this;
    }

    public int getCount() {
        return count;
    }

    public ConfIMBean setCount(int count) {
        this.count = count;
        return this;
    }

    public ConfIMBean setItemType(int itemType) {
        this.itemType = itemType;
        return this;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format: the Parcel constructor reads the same sequence, so
        // adding or moving a field here must be mirrored there, or every later value is read
        // shifted.
        dest.writeInt(this.status);
        dest.writeInt(this.itemType);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.count);
        // writeString accepts null, so unset string fields come back as null.
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        // muted travels as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.muted ? (byte) 1 : (byte) 0);
        dest.writeString(this.remark);
        dest.writeString(this.extra);
        dest.writeString(this.url);
        dest.writeString(this.thumb);
        dest.writeString(this.desc);
    }

    /**
     * Rebuilds an instance from a parcel written by writeToParcel; outside code reaches it through
     * CREATOR.
     */
    protected ConfIMBean(Parcel in) {
        this.status = in.readInt();
        this.itemType = in.readInt();
        this.timestamp = in.readLong();
        this.count = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        // Any nonzero byte reads back as true.
        this.muted = in.readByte() != 0;
        this.remark = in.readString();
        this.extra = in.readString();
        this.url = in.readString();
        this.thumb = in.readString();
        this.desc = in.readString();
    }

    /**
     * The Android framework uses this to unmarshal ConfIMBean values, including typed arrays
     * through newArray.
     */
    public static final Parcelable.Creator<ConfIMBean> CREATOR = new Parcelable.Creator<ConfIMBean>() {
        @Override
        public ConfIMBean createFromParcel(Parcel source) {
            return new ConfIMBean(source);
        }

        @Override
        public ConfIMBean[] newArray(int size) {
            // Returns an array of nulls of the requested size for the framework to fill.
            return new ConfIMBean[size];
        }
    };
}
