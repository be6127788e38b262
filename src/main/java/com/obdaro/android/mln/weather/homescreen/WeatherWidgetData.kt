/*
 * Result of one tile load: a null field shows as empty, and each forecast day is a short English
 * name.
 */
package com.obdaro.android.mln.weather.homescreen

/** What the weather tile shows: a channel's current conditions and its days to come. */
class WeatherWidgetData(
        val locationName: String?,
        val temperature: Int?,
        val conditionText: String?,
        val iconUrl: String?,
        val forecasts: List<Forecast>
) {
    class Forecast(val dayOfWeek: String, val temperature: Int, val iconUrl: String?)
}
