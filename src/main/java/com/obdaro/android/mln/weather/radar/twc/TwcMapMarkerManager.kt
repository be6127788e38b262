/*
 * Keeps one marker on the map and replaces or removes it either at once or with short animations.
 * The map view is held weakly, so each call first checks that it is still bound and otherwise does
 * nothing. The icon and drop height are read once, at construction, from the view's context and
 * resources. setMarker stores the new marker in lastMarkerView, which clearMarker and the next
 * setMarker then remove.
 */
package com.obdaro.android.mln.weather.radar.twc

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.BounceInterpolator
import com.obdaro.android.mln.R
import com.obdaro.android.mln.weather.radar.conditions.MapMarkerManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.onStop
import com.weather.pangea.geom.LatLng
import com.weather.pangea.model.overlay.Icon
import com.wsi.mapsdk.map.WSIMap
import com.wsi.mapsdk.map.WSIMapView
import com.wsi.mapsdk.markers.WSIMarkerView
import com.wsi.mapsdk.markers.WSIMarkerViewOptions
import com.wsi.mapsdk.utils.DrawUtils
import com.wsi.mapsdk.utils.WLatLng
import timber.log.Timber

class TwcMapMarkerManager(mapView: WSIMapView) : MapMarkerManager {
  private val mapView: WSIMapView? by WeakRef(mapView)
  private val icon: Icon = DrawUtils.getMarkerIconFromDrawableSized(mapView.context, R.drawable.mapbox_marker_icon_default, null)
  private val dropHeight: Float = mapView.resources.getDimension(R.dimen.map_marker_drop_height)
  /**
   * Only setMarker assigns this; clearMarker removes the marker from the map but leaves the
   * reference in place.
   */
  private var lastMarkerView: WSIMarkerView? = null

  override fun setMarker(latitude: Double, longitude: Double, animate: Boolean) {
    mapView?.let { mapView ->
      val markerOptions = WSIMarkerViewOptions()
        .icon(icon)
        .position(WLatLng(latitude, longitude))

      val marker = when {
        animate -> {
          lastMarkerView?.also {
            fade(it, mapView.wsiMap)
          }
          // animateMarker returns null when the map has no screen bounds, and the marker is then
          // added directly at its target.
          animateMarker(mapView, markerOptions) ?: mapView.wsiMap.addMarker(markerOptions)
        }
        else -> {
          lastMarkerView?.also { mapView.wsiMap.removeMarker(it) }
          mapView.wsiMap.addMarker(markerOptions)
        }
      }

      lastMarkerView = marker
    }
  }

  override fun clearMarker(animate: Boolean) {
    mapView?.wsiMap.also {
      if (it == null) {
        Timber.i("Skipping clear marker because map is no longer bound")
        return@also
      }
      when {
        animate -> {
          lastMarkerView?.also { marker -> fade(marker, it) }
        }
        else -> {
          lastMarkerView?.also { marker -> it.removeMarker(marker) }
        }
      }
    }
  }

  /**
   * Fades opacity from 1 to 0 over 100 ms and then removes the marker. The removed flag limits
   * removal to one call per fade even if the stop callback runs more than once.
   */
  private fun fade(marker: WSIMarkerView, mapController: WSIMap) {
    var removed = false
    val anim = ObjectAnimator.ofFloat(marker, "opacity", 1f, 0f).apply { duration = 100L }
    anim.onStop {
      if (!removed) {
        removed = true
        mapController.removeMarker(marker)
      }
    }.start()
  }

  private fun animateMarker(wsiMapView: WSIMapView, options: WSIMarkerViewOptions): WSIMarkerView? {
    val controller = wsiMapView.wsiMap
    val markerLat = options.position.latitude
    val markerLng = options.position.longitude
    val bounds = controller.screenBounds
    val topLat = bounds?.northeast?.latitude
    if (topLat == null) {
      Timber.w("No screenbounds found for map, skipping marker animations")
      return null
    }

    // Start the marker dropHeight pixels above its target, converted to latitude via the screen scale
    val pointAtMarker = controller.convertToScreenLocation(LatLng(options.position.latitude, options.position.longitude))
    val distanceFromTop = pointAtMarker.y - wsiMapView.y
    // Worked example: markerLat 40, topLat 41 and a marker 500 px below the view top give a ratio
    // of -0.002 degrees per pixel. With dropHeight 100 the offset is -0.2, so the start latitude
    // is 40.2, above the target.
    val latLngRatio = (markerLat - topLat) / distanceFromTop
    val latOffset = dropHeight * latLngRatio
    val beginingLat = markerLat - latOffset
    options.position(WLatLng(beginingLat, markerLng))
    val marker = controller.addMarker(options)
    val animator = ValueAnimator()
    animator.duration = 330
    animator.interpolator = BounceInterpolator()
    animator.setFloatValues(0f, 1f)
    // Each frame moves the marker from the start latitude toward markerLat by the animated
    // fraction. BounceInterpolator reaches 1, dips back and settles at 1, so the marker bounces at
    // its target.
    animator.addUpdateListener {
      val latDiff = markerLat - beginingLat
      val animLat = beginingLat + latDiff * it.animatedFraction
      val latLng = WLatLng(animLat, markerLng)
      marker.position = latLng
    }
    animator.start()

    return marker
  }
}
