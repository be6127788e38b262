/*
 * Adapts a WeatherMapExt to the MapController properties. Each setter or observable delegate turns
 * an assignment into calls on the map extension, and most getters read the extension's state back.
 * The layer properties compare old and new values, so only layers that actually changed are
 * removed or added. Opacity is kept in a local field because only a setter is used on the
 * extension.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapExt
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import kotlin.properties.Delegates
import timber.log.Timber

internal class WeatherMapExtController(
        val mapExt: WeatherMapExt,
        val animationLoadingProgressListener: WeatherMap.AnimationLoadingProgressListener
) : MapController {
    /**
     * This value is restored whenever animation stops, whatever refreshPeriod was before the
     * animation started.
     */
    private val savedRefreshPeriod = 5

    // Auto refresh is paused while the animation runs and restored when it stops
    override var isAnimating by Delegates.observable(false) { _, _, newValue ->
        Timber.d("Settings isAnimating to %B", newValue)
        if (newValue) {
            mapExt.refreshPeriod = 0
            mapExt.startAnimation(animationLoadingProgressListener)
        } else {
            mapExt.refreshPeriod = savedRefreshPeriod
            mapExt.stopAnimation()
        }
    }

    /**
     * Reassigning an equal layer does nothing. Otherwise the old layer is removed before the new
     * one is added.
     */
    override var primaryLayer: BaronsLayer by Delegates.observable(BaronsLayer.NoLayer) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            Timber.d("Changing primary layer from %s (%s) -> %s (%s)",
                    oldValue.label, oldValue.code,
                    newValue.label, newValue.code)

            oldValue.removeLayer(mapExt)
            newValue.addLayer(mapExt)
        }
    }

    /**
     * The set differences touch only changed layers. For example, old {A,B} and new {B,C} removes
     * A and adds C, and leaves B in place. All removals run before any additions.
     */
    override var secondaryLayers: Set<BaronsLayer> by Delegates.observable(setOf()) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            (oldValue - newValue).forEach {
                Timber.d("removing secondary layer %s (%s)",
                        it.label, it.code)
                it.removeLayer(mapExt)
            }

            (newValue - oldValue).forEach {
                Timber.d("adding secondary layer %s (%s)",
                        it.label, it.code)
                it.addLayer(mapExt)
            }
        }
    }

    /**
     * The getter reads the extension directly, so it reflects any change made to the extension
     * outside this class.
     */
    override var isLegendShowing: Boolean
        get() = mapExt.isLegendViewVisible
        set(value) {
            Timber.d("Setting legend showing to %B", value)

            if (value) {
                mapExt.showLegendView()
            } else {
                mapExt.hideLegendView()
            }
        }

    override var mapType: MapType
        get() = when (mapExt.mapType) {
            GoogleMap.MAP_TYPE_SATELLITE -> MapType.SATELLITE
            GoogleMap.MAP_TYPE_NORMAL -> MapType.STANDARD
            GoogleMap.MAP_TYPE_HYBRID -> MapType.HYBRID
            else -> throw IllegalStateException("Unknown map type ${mapExt.mapType}")
        }
        set(value) {
            Timber.d("Setting maptype to %s", value)

            mapExt.mapType = when (value) {
                MapType.STANDARD -> GoogleMap.MAP_TYPE_NORMAL
                MapType.SATELLITE -> GoogleMap.MAP_TYPE_SATELLITE
                MapType.HYBRID -> GoogleMap.MAP_TYPE_HYBRID
            }
        }

    override var camera: CameraPosition
        get() = mapExt.cameraPosition
        set(value) {
            Timber.d("moving camera to %s @ zoom %.2f",
                    value.target,
                    value.zoom)

            // Only target and zoom are passed on, so the bearing and tilt of the given position
            // are not applied.
            mapExt.moveCamera(value.target, value.zoom)
        }

    /**
     * 0.7 is returned until the first assignment, but this class never pushes that starting value
     * to the extension.
     */
    private var _opacity = 0.7f
    override var opacity: Float
        get() = _opacity
        set(value) {
            Timber.d("setting opacity to %s", value)
            _opacity = value
            mapExt.setLayersOpacity(value)
        }

}
