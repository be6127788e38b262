// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.markers;

import com.weather.pangea.model.overlay.Icon;
import com.wsi.mapsdk.utils.WLatLng;

public class WSIMarkerView {
    private final Icon icon;
    private WLatLng position;
    private float opacity = 1f;

    public WSIMarkerView(WSIMarkerViewOptions options) {
        icon = options.getIcon();
        position = options.getPosition();
    }

    public Icon getIcon() { return icon; }

    public WLatLng getPosition() { return position; }

    public void setPosition(WLatLng position) { this.position = position; }

    public float getOpacity() { return opacity; }

    public void setOpacity(float opacity) { this.opacity = opacity; }
}
