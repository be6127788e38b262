/*
 * Places one map marker on a MapView's GoogleMap. It can fade out the old marker and drop the new
 * one in with a bounce. The constructor asks for the map asynchronously. Until onMapReady runs,
 * setMarker only stores its options in pendingMarker and clearMarker only discards them.
 * onMapReady then adds the stored marker, and later calls act on the map directly. The marker
 * field holds the marker currently shown or dropping, and is set to null once that marker is
 * removed or handed to a fade.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.animation.BounceInterpolator
import com.obdaro.android.mln.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.ixrotor.android.mln.kotlin.extensions.onStop
import timber.log.Timber

class GoogleMapMarkerManager(mapView: MapView) : OnMapReadyCallback, MapMarkerManager {
    /**
     * Set only in onMapReady; googleMap is lateinit and must not be read while this is false.
     */
    private var isReady = false

    /** The map marker created when map is ready or pending removal */
    private var marker: Marker? = null

    /** The map marker on hold waiting for the map to be in ready state */
    private var pendingMarker: MarkerOptions? = null

    /** The pin drop animation height in pixels */
    private val dropHeightPx: Int

    /**
     * Reference to the actual google map of the map view
     */
    private lateinit var googleMap: GoogleMap

    init {
        // The resource dimension is truncated to whole pixels.
        dropHeightPx =
                mapView.context.resources.getDimension(R.dimen.map_marker_drop_height).toInt()
        mapView.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        googleMap?.also {
            // pull the reference to the object form google services
            this.googleMap = it
            isReady = true
            it.uiSettings.apply {
                isMapToolbarEnabled = false // remove the directions button
            }

            // Removes any marker left over and shows the options stored while the map was loading,
            // if there are any.
            marker?.remove()
            marker = pendingMarker?.let { p -> it.addMarker(p) }
        } ?: error("onMapReady called with a null google map object")
    }

    override fun setMarker(latitude: Double, longitude: Double, animate: Boolean) {
        val markerOptions = MarkerOptions()
                .position(LatLng(latitude, longitude))
                .draggable(false)
                .flat(false)
                .zIndex(Float.MAX_VALUE)


        if (isReady) {
            pendingMarker = null
            // With animate, the old marker fades out on its own while the new one drops in, so
            // both can be visible for a moment.
            marker = if (animate) {
                marker?.run { fadeRemove(this) }
                dropPin(googleMap, markerOptions)
            } else {
                marker?.remove()
                googleMap.addMarker(markerOptions)
            }
        } else {
            // Only the latest request is kept; earlier pending options are overwritten.
            pendingMarker = markerOptions
            marker = null
        }
    }

    /**
     * Before the map is ready there is no marker on the map, so only the pending options are
     * dropped.
     */
    override fun clearMarker(animate: Boolean) {
        if (isReady) {
            if (animate) {
                marker?.run { fadeRemove(this) }
            } else {
                marker?.remove()
            }
        }
        pendingMarker = null
        marker = null
    }

    private fun fadeRemove(marker: Marker) {
        // Makes sure the marker is removed at most once, even if the stop callback runs more than
        // once.
        var removed = false
        ObjectAnimator.ofFloat(marker, "alpha", 1f, 0f).apply {
            duration = 100L
        }.onStop {
            if (!removed) marker.remove()
            removed = true
        }.start()
    }

    private fun dropPin(googleMap: GoogleMap, options: MarkerOptions): Marker {
        val projection = googleMap.projection

        val finalPosition = options.position
        // The start point is dropHeightPx above the target in screen pixels, converted back to a
        // LatLng, so the drop looks the same height at any zoom.
        val startPoint = projection.toScreenLocation(finalPosition).also {
            it.offset(0, -dropHeightPx)
        }
        val startPosition = projection.fromScreenLocation(startPoint)
        val latDiff = finalPosition.latitude - startPosition.latitude

        Timber.i("drop pin at $finalPosition, start at $startPosition for dropHeight of $dropHeightPx")
        // This changes the caller's options, so the marker is first added at the start position
        // rather than the target.
        options.position(startPosition)
        val marker = googleMap.addMarker(options)

        val transAnimator = ValueAnimator().apply {
            duration = 330L
            interpolator = BounceInterpolator()
            setFloatValues(0f, 1f)

            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {

                override fun onAnimationUpdate(anim: ValueAnimator) {
                    // Only latitude moves. For example, start 40.01 and final 40.00 give latDiff
                    // -0.01, which puts the marker at 40.005 at fraction 0.5.
                    val newLat = startPosition.latitude + (latDiff * anim.animatedFraction)
                    marker.position = LatLng(newLat, finalPosition.longitude)
                }
            })

        }

        // The 100 ms fade-in and the 330 ms bounce start together, so the marker is opaque well
        // before it settles.
        ObjectAnimator.ofFloat(marker, "alpha", 0f, 1f)
                .apply { duration = 100L }
                .let {
                    AnimatorSet().apply {
                        playTogether(transAnimator, it)
                    }
                }
                .start()

        return marker
    }

}
