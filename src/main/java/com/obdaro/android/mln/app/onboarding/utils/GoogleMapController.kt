/*
 * Wraps a GoogleMap with plain properties for the camera target, zoom and a single marker. map
 * must be assigned before any property is used, or the lateinit access throws.
 */
package com.obdaro.android.mln.app.onboarding.utils

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class GoogleMapController {

    lateinit var map: GoogleMap
    private var marker: Marker? = null

    var camera: LatLng
        get() = map.cameraPosition.target
        set(location) = map.moveCamera(CameraUpdateFactory.newLatLng(location))

    var markerPosition: LatLng?
        get() = marker?.position
        set(position) {
            marker?.remove()
            // A null position only removes the old marker, leaving none.
            marker = position?.let { map.addMarker(MarkerOptions().position(it)) }
        }

    var zoom: Float
        get() = map.cameraPosition.zoom
        set(zoom) {
            map.moveCamera(CameraUpdateFactory.zoomTo(zoom))
        }

}
