// Stand-in for the Pangea map library used by the WSI map SDK (not served).
package com.weather.pangea.event;

import com.weather.pangea.geom.LatLng;

/** Posted on the map's event bus when the map is long-pressed. */
public class MapLongTouchEvent {
    private final LatLng centerLatLng;

    public MapLongTouchEvent(LatLng centerLatLng) { this.centerLatLng = centerLatLng; }

    public LatLng getCenterLatLng() { return centerLatLng; }
}
