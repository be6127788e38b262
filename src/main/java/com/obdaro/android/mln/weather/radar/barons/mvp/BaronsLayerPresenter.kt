/*
 * Holds the radar screen's layers and map settings in savedState and mirrors each change to the
 * attached view. Every setter writes savedState before telling the view, so changes made with no
 * view attached still count. attach then replays the full state to the next view. Layers are
 * looked up from productConfig by their stored codes on each read, and only the animation flag
 * lives outside savedState.
 */
package com.obdaro.android.mln.weather.radar.barons.mvp

import com.google.android.gms.maps.model.LatLng
import com.obdaro.android.mln.weather.radar.barons.BaronsLayer
import com.obdaro.android.mln.weather.radar.barons.BaronsProductConfig
import com.obdaro.android.mln.weather.radar.barons.WeatherStateInteractor
import com.obdaro.android.mln.weather.radar.settings.MapType
import com.obdaro.android.mln.weather.radar.settings.RadarSettings

/**
 * The Baron radar's layers, map settings and animation: kept in [savedState] and pushed to the attached view.
 * The map centers on the locked channel, if any, else on the current weather channel.
 */
class BaronsLayerPresenter internal constructor(
        private val productConfig: BaronsProductConfig,
        private val savedState: RadarSettings,
        private val weatherStateInteractor: WeatherStateInteractor,
        private val lockedLocationId: String?
) {
    interface View {
        fun setMapCenter(center: LatLng)
        fun setPrimaryLayer(primary: BaronsLayer)
        fun setSecondaryLayers(secondary: Set<BaronsLayer>)
        fun setAnimating(isAnimating: Boolean)
        fun setOpacity(alpha: Float)
        fun setMapType(mapType: MapType)
        fun openLocationSelect()
        fun openLayerSelection(layerSelect: LayerSelectionData)
        fun openMapSettings(mapType: MapType, opacity: Float)
    }

    /** The primary layers with the index of the shown one, and each secondary layer with whether it is on (null: none). */
    data class LayerSelectionData(
            val primaryIndex: Int,
            val primaryLayers: List<BaronsLayer>,
            val secondaries: List<Pair<Boolean, BaronsLayer>>?
    )

    private var view: View? = null
    /**
     * Not kept in savedState, so a new presenter always starts with the animation off.
     */
    private var isAnimating = false

    /**
     * These are getters, not stored values: each read maps the current codes through
     * productConfig, so a code change shows with no extra bookkeeping.
     */
    private val primaryLayer get() = productConfig.getPrimaryLayer(savedState.primaryLayerCode)
    private val secondaryLayers get() = productConfig.getEnabledSecondaryLayers(savedState.secondaryLayerCodes)

    /** Hands the attached view the whole state. */
    fun attach(view: View) {
        this.view = view
        view.setMapType(savedState.mapType)
        view.setOpacity(savedState.opacity)
        view.setPrimaryLayer(primaryLayer)
        view.setSecondaryLayers(secondaryLayers)
        view.setAnimating(isAnimating)
        requestMapCenterUpdate()
    }

    fun detach() {
        view = null
    }

    fun requestMapCenterUpdate() {
        val channel = lockedLocationId?.let(weatherStateInteractor::getChannelForId) ?: weatherStateInteractor.currentChannel
        view?.setMapCenter(LatLng(channel.latitude, channel.longitude))
    }

    fun configureMap() {
        view?.openMapSettings(savedState.mapType, savedState.opacity)
    }

    fun toggleAnimation() {
        isAnimating = !isAnimating
        view?.setAnimating(isAnimating)
    }

    /** The map stopped by itself. */
    fun stopAnimation() {
        // Does nothing when the animation is already stopped, so the view is not told twice.
        if (isAnimating) toggleAnimation()
    }

    fun selectLayers() {
        val enabled = secondaryLayers
        // With primaryLayers [A, B, C] and B shown, the index is 1. A primary not in the list
        // gives -1, which is raised to 0 so the selection still points at a real entry.
        view?.openLayerSelection(LayerSelectionData(
                productConfig.primaryLayers.indexOf(primaryLayer).coerceAtLeast(0),
                productConfig.primaryLayers,
                productConfig.secondary.takeIf { it.isNotEmpty() }?.map { (it in enabled) to it }
        ))
    }

    fun selectLocation() {
        view?.openLocationSelect()
    }

    fun setMapType(mapType: MapType) {
        // savedState is written first and the view told second; every setter below keeps this
        // order.
        savedState.mapType = mapType
        view?.setMapType(mapType)
    }

    fun setOpacity(opacity: Float) {
        savedState.opacity = opacity
        view?.setOpacity(opacity)
    }

    fun setPrimary(code: String) {
        savedState.primaryLayerCode = code
        view?.setPrimaryLayer(primaryLayer)
    }

    fun setSecondaryLayers(codes: List<String>) {
        // toSet drops repeated codes, and the view gets layers looked up again rather than the
        // codes passed in.
        savedState.secondaryLayerCodes = codes.toSet()
        view?.setSecondaryLayers(secondaryLayers)
    }
}
