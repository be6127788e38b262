// Stand-in for the WSI map SDK (not served): no tiles are drawn; it keeps the state set and calls the delegate and listeners.
package com.wsi.mapsdk.map;

public interface WSIMapDelegate {
    void onDataStartLoading();

    void onDataCompleted();

    void onDataFailed(String message);

    void onTimeChanged(String time, long timeMillis);

    void onGeoOverlayUpdated(WSIMapGeoOverlay overlay);

    void onGeoOverlayUpdateFailed(WSIMapGeoOverlay overlay);

    void onActiveRasterLayerChanged(WSIMapRasterLayer layer);

    void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode);

    void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode);

    void onActveRasterLayerLoopTimesChanged(WSIRasterLayerLoopTimes loopTimes);

    void onActiveRasterLayerTilesFrameChanged(int playIdx, int totalPlaySteps, long playTimeMillis, long imageTimeMillis,
                                              WSIRasterLayerLoopTimes loopTimes);

    void onActiveRasterLayerTilesUpdateFailed(String message);
}
