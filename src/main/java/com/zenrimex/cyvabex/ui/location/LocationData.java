/*
 * Carries a place between screens as a Parcelable; name and address may be null, as for the bare
 * map centre that Done returns.
 */
package com.zenrimex.cyvabex.ui.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A place: its name, address and coordinates. Sent to the embedded map screens as the
 * "extra_data" extra.
 */
public class LocationData implements Parcelable {

    private String name;
    private String address;
    private double latitude;
    private double longitude;

    public LocationData(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other mixes up the fields.
     */
    protected LocationData(Parcel in) {
        name = in.readString();
        address = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    /**
     * Required by Parcelable to rebuild instances from a Parcel, such as an intent extra.
     */
    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        // 0: the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString also takes null, so a place without a name or address still parcels.
        dest.writeString(name);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }
}
