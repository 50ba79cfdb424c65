package com.zenrimex.cyvabex.ui.location;

/**
 * Posted on RxBus when the user has moved the map to another point: its coordinates, and its name
 * and address where they are known.
 */
public class LocationChangedEvent {
    public final String name;
    public final String address;
    public final double latitude;
    public final double longitude;

    public LocationChangedEvent(String name, String address, double latitude, double longitude) {
        this.name = name;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
