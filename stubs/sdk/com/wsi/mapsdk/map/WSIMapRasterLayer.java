// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

import java.util.Locale;

public enum WSIMapRasterLayer {
    RADAR(true, false), SATELLITE(false, false), TEMPERATURE(true, true);

    private final boolean hasLegend, legendByUnits;

    WSIMapRasterLayer(boolean hasLegend, boolean legendByUnits) {
        this.hasLegend = hasLegend;
        this.legendByUnits = legendByUnits;
    }

    /** Drawable name of the legend, e.g. wsi_legend_radar or wsi_legend_temperature_f; null if none. */
    public String getLegendName(WSIMapRasterLayerTimeDisplayMode mode, boolean englishUnits) {
        if (!hasLegend) return null;
        String name = "wsi_legend_" + name().toLowerCase(Locale.US);
        return legendByUnits ? name + (englishUnits ? "_f" : "_c") : name;
    }
}
