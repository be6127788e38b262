// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.markers;

import com.weather.pangea.model.overlay.Icon;
import com.wsi.mapsdk.utils.WLatLng;

public class WSIMarkerViewOptions {
    private Icon icon;
    private WLatLng position;

    public WSIMarkerViewOptions icon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public WSIMarkerViewOptions position(WLatLng position) {
        this.position = position;
        return this;
    }

    public Icon getIcon() { return icon; }

    public WLatLng getPosition() { return position; }
}
