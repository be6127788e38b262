/*
 * Two weather helpers: one picks the weather channel to show from the saved weather state, and the
 * other expands a short English weekday name to its full form.
 */
package com.obdaro.android.mln.weather

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import java.text.DateFormatSymbols
import java.util.Locale

object WeatherUtils {
    /**
     * The channel shown: the one the user activated while the manager still holds it, else the channel
     * found from the user's location, else the station's default.
     */
    @JvmStatic
    fun resolveWeatherContentChannel(state: CurrentWeatherState, manager: ChannelManager<WeatherContentChannel>): WeatherContentChannel =
            state.userActivatedChannelId.orNull()?.let { manager.getSubscription(it)?.channel }
                    ?: state.resolvedLocationChannel.or(state.defaultChannel)

    /** "Mon" to "Monday" (any case); a name that is no day comes back unchanged. */
    @JvmStatic
    fun getFullDayNameFromThreeLetterName(name: String): String {
        // Locale.US fixes the names to English whatever the device language, matching the short
        // names that WeatherWidgetInteractor.toForecast produces.
        val symbols = DateFormatSymbols.getInstance(Locale.US)
        val index = symbols.shortWeekdays.indexOfFirst { it.isNotEmpty() && it.equals(name, ignoreCase = true) }
        // Both arrays share Calendar's indices (Sunday is 1), so "tue" matches index 3 and gives
        // "Tuesday".
        return if (index < 0) name else symbols.weekdays[index]
    }
}
