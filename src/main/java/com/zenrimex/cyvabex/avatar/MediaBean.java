/*
 * Holds one gallery entry: either a media file, described by its origin uri, an optional thumbnail
 * override, MIME type, size, date and duration, or the camera placeholder, marked by type -1. It
 * travels between components as a Parcelable and serves as a multi-type list entity, with video
 * and non-video rows told apart. equals keys on type, MIME type and origin uri only, so an entry
 * whose selection number or thumbnail changes still matches the same file in lists.
 */
package com.zenrimex.cyvabex.avatar;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class MediaBean  implements Parcelable, MultiItemEntity {

    private int type;
    private String name;
    /**
     * origin uri
     */
    private Uri uri;
    /**
     * thumb uri
     */
    private Uri thumbUri;
    private long size;
    private int position;
    private int sequence;
    private String mimeType;
    private long dateAdded;
    /**
     * 0 when unselected, otherwise the 1-based order in which the item was picked, as set and read
     * by MediaAdapter.
     */
    private int selectionIndex;
    private long duration;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Uri getUri() {
        return uri;
    }

    public MediaBean setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public Uri getThumbUri() {
        return thumbUri;
    }

    public MediaBean setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
        return this;
    }

    public int getSelectionIndex() {
        return selectionIndex;
    }

    public void setSelectionIndex(int selectionIndex) {
        this.selectionIndex = selectionIndex;
    }

    public boolean isVideo() {
        // The check is a case-insensitive prefix test, so "Video/mp4" also counts; a null or empty
        // MIME type is never video.
        return !TextUtils.isEmpty(getMimeType()) && getMimeType().toLowerCase().startsWith("video");
    }

    public Uri getDisplayUri() {
        // Any thumbnail override takes precedence, and the origin uri is used only while thumbUri
        // is null.
        return thumbUri != null ? thumbUri : uri;
    }

    // type -1 marks the camera entry
    public boolean isCameraItem() {
        return getType() == -1;
    }

    /**
     * A placeholder has no uri and no MIME type, so any two placeholders are equal under equals.
     */
    public static MediaBean createCameraPlaceholder() {
        MediaBean item = new MediaBean();
        item.setType(-1);
        item.setDateAdded(Integer.MAX_VALUE);
        return item;
    }

    /**
     * Copies every field, including the selection number and name; the Uri fields refer to the
     * same Uri objects, since android.net.Uri is immutable.
     */
    public MediaBean copy() {
        MediaBean bean = new MediaBean();
        bean.setType(type);
        bean.setName(name);
        bean.setUri(uri);
        bean.setThumbUri(thumbUri);
        bean.setSize(size);
        bean.setPosition(position);
        bean.setSequence(sequence);
        bean.setMimeType(mimeType);
        bean.setDateAdded(dateAdded);
        bean.setDuration(duration);
        bean.setSelectionIndex(selectionIndex);
        return bean;
    }

    @Override
    public int getItemType() {
        // Returns 1 for video MIME types and 0 for everything else, including the camera
        // placeholder.
        return isVideo() ? 1 : 0;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof MediaBean)) {
            return false;
        }

        MediaBean other = (MediaBean) obj;
        // Items are equal only when type, MIME type and origin uri all match, so indexOf and
        // contains find the same file.
        return getType() == other.getType() && TextUtils.equals(getMimeType(), other.getMimeType())
                && (uri == null ? other.uri == null : uri.equals(other.uri));
    }


    public MediaBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeParcelable(this.uri, flags);
        dest.writeParcelable(this.thumbUri, flags);
        dest.writeLong(this.size);
        dest.writeInt(this.position);
        dest.writeInt(this.sequence);
        dest.writeString(this.mimeType);
        dest.writeLong(this.dateAdded);
        dest.writeInt(this.selectionIndex);
        dest.writeLong(this.duration);
    }

    /**
     * Reads fields in the same order as writeToParcel, and Uri's class loader is needed to
     * unparcel both Uri fields.
     */
    protected MediaBean(Parcel in) {
        this.type = in.readInt();
        this.name = in.readString();
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.thumbUri = in.readParcelable(Uri.class.getClassLoader());
        this.size = in.readLong();
        this.position = in.readInt();
        this.sequence = in.readInt();
        this.mimeType = in.readString();
        this.dateAdded = in.readLong();
        this.selectionIndex = in.readInt();
        this.duration = in.readLong();
    }

    /**
     * Required by Parcelable; it rebuilds beans through the Parcel constructor.
     */
    public static final Parcelable.Creator<MediaBean> CREATOR = new Parcelable.Creator<MediaBean>() {
        @Override
        public MediaBean createFromParcel(Parcel source) {
            return new MediaBean(source);
        }

        @Override
        public MediaBean[] newArray(int size) {
            return new MediaBean[size];
        }
    };
}
