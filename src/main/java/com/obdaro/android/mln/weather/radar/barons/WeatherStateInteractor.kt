/*
 * Exposes the active weather channel, resolved from the current weather state and the channel
 * manager, and looks up channels by subscription id.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel

internal interface WeatherStateInteractor {
    val currentChannel: WeatherContentChannel
    fun getChannelForId(channelId: String): WeatherContentChannel

    class Impl(
            val state: CurrentWeatherState,
            val manager: ChannelManager<WeatherContentChannel>
    ) : WeatherStateInteractor {
        /**
         * Resolved again on every read, so it follows changes to the state or the manager without
         * caching.
         */
        override val currentChannel: WeatherContentChannel
            get() = WeatherUtils.resolveWeatherContentChannel(state, manager)

        /**
         * The !! throws NullPointerException when the manager has no subscription for channelId.
         */
        override fun getChannelForId(channelId: String): WeatherContentChannel = manager.getSubscription(channelId)!!.channel
    }
}
