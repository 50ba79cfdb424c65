/*
 * Parcelable holder for one device contact: its id, display name and raw number. The contact sync
 * reads a list of these, normalises each number and builds ContactRecord rows from them.
 */
package com.zenrimex.cyvabex.contact;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactInfo implements Parcelable {


    private long id;
    private String name;
    private String number;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return "ContactInfo{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", number='" + number + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here, id then name then number, must match the read order in the Parcel
        // constructor; reordering either side corrupts the read.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.number);
    }

    public ContactInfo() {
    }

    /**
     * Used only through CREATOR when a ContactInfo is unparcelled.
     */
    private ContactInfo(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.number = in.readString();
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        public ContactInfo createFromParcel(Parcel source) {
            return new ContactInfo(source);
        }

        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
