/*
 * Mutable state of a radar map behind one interface: camera position, base map type, overlay
 * opacity, selected layers, and the animation and legend toggles.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.obdaro.android.mln.weather.radar.settings.MapType
import com.google.android.gms.maps.model.CameraPosition

interface MapController {
    var camera : CameraPosition
    var mapType: MapType
    var opacity: Float
    var primaryLayer: BaronsLayer
    var secondaryLayers: Set<BaronsLayer>
    var isAnimating: Boolean
    var isLegendShowing: Boolean
}
