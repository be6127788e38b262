// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.utils;

public class WCameraPosition {
    private final WLatLng target;
    private final double zoom;

    private WCameraPosition(WLatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static WCameraPosition newLatLngZoom(WLatLng target, double zoom) { return new WCameraPosition(target, zoom); }

    public WLatLng getTarget() { return target; }

    public double getZoom() { return zoom; }
}
