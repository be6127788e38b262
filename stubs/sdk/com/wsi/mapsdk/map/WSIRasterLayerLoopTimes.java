// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

public class WSIRasterLayerLoopTimes {
    private final int numPastFrames;

    public WSIRasterLayerLoopTimes(int numPastFrames) { this.numPastFrames = numPastFrames; }

    public int getNumPastFrames() { return numPastFrames; }
}
