/*
 * Lists the three map styles, which are saved and passed around by name.
 */
package com.obdaro.android.mln.weather.radar.settings

enum class MapType {
    STANDARD,
    HYBRID,
    SATELLITE
}
