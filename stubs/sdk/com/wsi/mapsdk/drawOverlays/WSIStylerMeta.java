// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.drawOverlays;

public final class WSIStylerMeta {
    public static boolean englishUnits = true;

    private WSIStylerMeta() {}
}
