// Stand-in for the Places SDK (com.google.android.libraries.places:places; the served 6.x needs Compose and
// newer AndroidX than old aapt links): com.google.android.libraries.places.api.model.Place, as the app calls it.
package com.google.android.libraries.places.api.model;

import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;

public abstract class Place implements Parcelable {

    @Nullable
    public abstract String getId();

    @Nullable
    public abstract String getName();

    @Nullable
    public abstract String getAddress();

    @Nullable
    public abstract LatLng getLatLng();

    public enum Field {
        ADDRESS,
        ID,
        LAT_LNG,
        NAME
    }
}
