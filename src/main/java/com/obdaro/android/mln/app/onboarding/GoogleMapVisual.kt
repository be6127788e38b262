/*
 * Supplies the onboarding map visual as a small lite-mode map clipped to a circle that shows one
 * location. Camera, marker and zoom are delegated through a PropertyGate to a GoogleMapController,
 * and each takes an initial value. The gate is opened in onMapReady once the controller holds the
 * map. setLocation moves the camera and marker together.
 */
package com.obdaro.android.mln.app.onboarding

import android.content.Context
import android.os.Bundle
import android.view.View
import com.obdaro.android.mln.app.onboarding.utils.GoogleMapController
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.PropertyGate

class GoogleMapVisual(context: Context, savedInstanceState: Bundle?) : OnboardingWeatherLocationFragment.MapVisual, OnMapReadyCallback {

    private val mapGate = PropertyGate()
    private val controller = GoogleMapController()
    private val mapView: CircleMapView

    private var camera: LatLng by mapGate.wrap(LatLng(0.0, 0.0), controller::camera)
    private var marker: LatLng? by mapGate.wrap(null, controller::markerPosition)
    private var zoom: Float by mapGate.wrap(0f, controller::zoom)

    init {
        // Lite mode renders a static map image, which suits this small view; clicks and focus are
        // also turned off below.
        val options = GoogleMapOptions().also { it.liteMode(true) }.also { it.mapToolbarEnabled(false) }
        mapView = CircleMapView(context, options).apply {
            onCreate(savedInstanceState)
            getMapAsync(this@GoogleMapVisual)
            // Inside apply this resolves to this class's gated zoom property, and it runs before
            // onMapReady.
            zoom = 13F
            setClickable(false)
            setFocusable(false)
        }
    }

    fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.isMapToolbarEnabled = false
        controller.map = map
        // The gate is opened only after controller.map is set, so the wrapped properties reach a
        // controller that already holds a map.
        mapGate.open()
    }

    override val view: View
        get() = mapView

    override fun setLocation(latitude: Double, longitude: Double) {
        LatLng(latitude, longitude).let {
            camera = it
            marker = it
        }
    }
}
