/*
 * Contract for showing or clearing one location marker, with or without animation.
 */
package com.obdaro.android.mln.weather.radar.conditions

interface MapMarkerManager {
    fun setMarker(latitude: Double, longitude: Double, animate: Boolean)
    fun clearMarker(animate: Boolean)
}
