// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

public enum WSIMapRasterLayerDataDisplayMode { STATIC, LOOPING }
