// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

public class WSIMapGeoOverlay {
    private final WSIMap map;
    private final String name;
    private boolean on;

    WSIMapGeoOverlay(WSIMap map, String name) {
        this.map = map;
        this.name = name;
    }

    public String getName() { return name; }

    public boolean isOn() { return on; }

    public void turnOnOverlay(WSIMapView view) { set(true); }

    public void turnOffOverlay(WSIMapView view) { set(false); }

    private void set(boolean on) {
        if (this.on == on) return;
        this.on = on;
        map.tell(d -> d.onGeoOverlayUpdated(this));
    }
}
