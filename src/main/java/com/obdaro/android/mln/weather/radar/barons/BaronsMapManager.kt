/*
 * Connects a Barons WeatherMapView to the MapController properties and handles the map's lifecycle
 * and animation callbacks. The camera and mapType properties are routed through onReadyGate, which
 * onWeatherMapReady opens. The other properties are routed through onLoadGate, which
 * onWeatherMapLoaded opens. Each property delegates to the matching WeatherMapExtController
 * property. Timeline callbacks update the progress bar and report play or stop changes to
 * onAnimationChangedListener.
 */
package com.obdaro.android.mln.weather.radar.barons

import android.widget.ProgressBar
import com.baronservices.velocityweather.Core.ProductInstance
import com.baronservices.velocityweather.Map.Layer
import com.baronservices.velocityweather.Map.WeatherMap
import com.baronservices.velocityweather.Map.WeatherMapExt
import com.baronservices.velocityweather.Map.WeatherMapView
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.PropertyGate
import timber.log.Timber

class BaronsMapManager(
    mapView: WeatherMapView,
    val animationProgress: ProgressBar
) : MapController,
    WeatherMap.OnCreateWeatherMapListener,
    WeatherMap.OnWeatherMapDelegate,
    WeatherMap.AnimationLoadingProgressListener,
    WeatherMap.OnWeatherMapProductInstancesListener {

    val mapExt = WeatherMapExt(mapView, mapView.context, this@BaronsMapManager)
    private val controller = WeatherMapExtController(mapExt, this)

    private val onLoadGate = PropertyGate()
    private val onReadyGate = PropertyGate()

    /**
     * Holds the play state last reported by onTimelineStateChanged, so the listener fires only on
     * a change and onProductInstancesUpdate can tell a stopped animation from a running one.
     */
    private var lastStateIsPlaying = false
    var onAnimationChangedListener: ((Boolean) -> Unit)? = null
    val isMapLoaded get() = mapExt.isLoaded

    override var isLegendShowing: Boolean by onLoadGate.wrap(false, controller::isLegendShowing)
    override var isAnimating: Boolean by onLoadGate.wrap(false, controller::isAnimating)
    override var mapType: MapType by onReadyGate.wrap(MapType.STANDARD, controller::mapType)
    override var primaryLayer: BaronsLayer by onLoadGate.wrap(BaronsLayer.NoLayer, controller::primaryLayer)
    override var secondaryLayers: Set<BaronsLayer> by onLoadGate.wrap(emptySet(), controller::secondaryLayers)
    override var camera: CameraPosition by onReadyGate.wrap(CameraPosition.fromLatLngZoom(LatLng(0.0, 0.0), 1.0f), controller::camera)
    override var opacity: Float by onLoadGate.wrap(0.66f, controller::opacity)

    /**
     * Goes through the camera property, so the write passes the same ready gate as direct camera
     * writes.
     */
    fun setViewport(target: LatLng, zoom: Float) {
        camera = CameraPosition.fromLatLngZoom(target, zoom)
    }

    fun setOnLongClickListener(listener: WeatherMap.OnWeatherMapLongClickListener?) {
        mapExt.setOnWeatherMapLongClickListener(listener)
    }

    override fun onWeatherMapReady() {
        Timber.i("Barons weather map is now ready - $this")
        mapExt.refreshPeriod = 5
        onReadyGate.open()
    }

    override fun onWeatherMapLoaded(throwable: Throwable?) {
        Timber.i("Barons weather map is now loaded")
        // These listeners are registered only once loading finishes, not at construction.
        mapExt.onWeatherMapDelegate = this
        mapExt.onWeatherMapProductInstancesListener = this
        onLoadGate.open()
    }

    /**
     * Assigning true again re-sends the start through the load gate to the controller.
     */
    override fun onProductInstancesUpdate(layer: Layer, productInstances: MutableList<ProductInstance>) {
        // restart the animation if it should be running but has stopped
        if (isAnimating && !lastStateIsPlaying) isAnimating = true
    }

    override fun onProgressChanged(totalProgress: Int) {
        // The secondary bar shows loading progress, while the primary bar shows the playback
        // position.
        animationProgress.secondaryProgress = totalProgress
    }

    override fun onTimelineStateChanged(timelineState: Int, selectedInstance: ProductInstance, progress: Int) {
        // timeline states 0 and 1 count as playing
        val isPlaying = timelineState == 0 || timelineState == 1
        // Progress is written only while playing, so the bar keeps its last position after a stop.
        if (isPlaying) animationProgress.progress = progress
        // For example, states 1 then 0 fire nothing, while 0 then 2 fires the listener once with
        // false.
        if (isPlaying != lastStateIsPlaying) {
            lastStateIsPlaying = isPlaying
            onAnimationChangedListener?.invoke(isPlaying)
        }
    }
}
