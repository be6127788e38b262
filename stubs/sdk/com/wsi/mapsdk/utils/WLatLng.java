// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.utils;

public class WLatLng {
    private final double latitude, longitude;

    public WLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
