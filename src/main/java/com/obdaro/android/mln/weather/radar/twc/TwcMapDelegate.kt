/*
 * Forwards map SDK callbacks to TwcRadarViewModel. Data loading start and completion toggle the
 * loading flag. Each raster frame change pushes a play time, frame index, step count and
 * past-frame count. A data display mode change sets the looping flag, and the other callbacks do
 * nothing.
 */
package com.obdaro.android.mln.weather.radar.twc

import com.wsi.mapsdk.map.WSIMapDelegate
import com.wsi.mapsdk.map.WSIMapGeoOverlay
import com.wsi.mapsdk.map.WSIMapRasterLayer
import com.wsi.mapsdk.map.WSIMapRasterLayerDataDisplayMode
import com.wsi.mapsdk.map.WSIMapRasterLayerTimeDisplayMode
import com.wsi.mapsdk.map.WSIRasterLayerLoopTimes

class TwcMapDelegate(private val viewModel: TwcRadarViewModel) : WSIMapDelegate {
  override fun onDataFailed(p0: String?) {
  }

  override fun onTimeChanged(p0: String?, p1: Long) {
  }

  override fun onDataCompleted() {
    viewModel.setLoading(false)
  }

  override fun onDataStartLoading() {
    viewModel.setLoading(true)
  }

  override fun onGeoOverlayUpdated(p0: WSIMapGeoOverlay?) {
  }

  /**
   * Example: playTimeMillis 5000 with imageTimeMillis 0 reports 5000. When both are nonzero,
   * imageTimeMillis is reported. When playTimeMillis is 0, null is reported whatever the image
   * time is. The past-frame count is null when loopTimes is null.
   */
  override fun onActiveRasterLayerTilesFrameChanged(playIdx: Int, totalPlaySteps: Int, playTimeMillis: Long, imageTimeMillis: Long, loopTimes: WSIRasterLayerLoopTimes?) {
    // No time while the play time is unset; otherwise prefer the image time when it is known
    val playTime = if (playTimeMillis == 0L) null else if (imageTimeMillis == 0L) playTimeMillis else imageTimeMillis
    viewModel.setProgress(playTime, playIdx, totalPlaySteps, loopTimes?.numPastFrames)
  }

  override fun onActiveRasterLayerChanged(p0: WSIMapRasterLayer?) {
  }

  override fun onActiveRasterLayerTimeDisplayModeChanged(p0: WSIMapRasterLayerTimeDisplayMode?) {
  }

  override fun onActveRasterLayerLoopTimesChanged(p0: WSIRasterLayerLoopTimes?) {
  }

  override fun onActiveRasterLayerDataDisplayModeChanged(mode: WSIMapRasterLayerDataDisplayMode?) {
    // Any mode other than LOOPING, null included, sets looping to false.
    viewModel.setIsLooping(isLooping = mode == WSIMapRasterLayerDataDisplayMode.LOOPING)
  }

  override fun onGeoOverlayUpdateFailed(p0: WSIMapGeoOverlay?) {
  }

  override fun onActiveRasterLayerTilesUpdateFailed(p0: String?) {
  }

}
