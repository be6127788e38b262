/*
 * Runs one weather tile. On attach it shows the data cached in WeatherStreamData when that data
 * was loaded for the channel that resolves now, and otherwise loads it. After that, every emission
 * of the weather state triggers a reload. Results go into the shared WeatherStreamData before
 * reaching the view, so a rebound tile can reuse them. Factory gives each presenter its own
 * interactor.
 */
package com.obdaro.android.mln.weather.homescreen

import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.WeatherUtils
import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.mlndata.weather.service.data.v1.WeatherServiceConfig
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription

/**
 * The weather of the channel the user sees (their choice, else their location's, else the
 * default), loaded again when the weather state changes.
 */
class WeatherTilePresenter(
        private val data: WeatherStreamData,
        private val state: CurrentWeatherState,
        private val manager: ChannelManager<WeatherContentChannel>,
        private val interactor: WeatherWidgetInteractor
) : ListPresenter<WeatherTilePresenter.View> {
    interface View {
        fun setLoading()
        /** Null when the weather could not be loaded. */
        fun setWeather(data: WeatherWidgetData?)
        fun openWeather(uri: MlnUri)
        fun openLocations()
    }

    /**
     * Set on attach and cleared on detach; every call on it is null-safe, so navigation and
     * results with no view attached do nothing on screen.
     */
    private var viewRef: View? by WeakRef(null)
    /**
     * Dropped before each new subscription, so repeated attaches never stack state listeners.
     */
    private var stateSub: Subscription? = null

    fun openTile() {
        data.uri?.let { viewRef?.openWeather(it) }
    }

    fun changeLocation() {
        viewRef?.openLocations()
    }

    override fun getViewType(): Class<View> = View::class.java

    override fun attachView(view: View) {
        viewRef = view
        val channel = WeatherUtils.resolveWeatherContentChannel(state, manager)
        val shown = data.widgetData
        // For example, if the data was loaded for channel A and A still resolves, it shows at once
        // with no request. If the user has switched to B, or nothing was loaded, load runs.
        if (shown != null && channel == data.channel) view.setWeather(shown) else load()
        stateSub?.unsubscribe()
        stateSub = ObservableWeatherState.wrap(state).asObservable.subscribe { load() }
    }

    override fun detach() {
        viewRef = null
        stateSub?.unsubscribe()
        stateSub = null
        // Cancelling keeps a pending callback from running; widgetData then stays null, so the
        // next attach loads again.
        interactor.cancel()
    }

    private fun load() {
        val channel = WeatherUtils.resolveWeatherContentChannel(state, manager)
        // The channel is recorded and the old data cleared before the request, so a tile detached
        // mid-load never later shows stale data under this channel.
        data.channel = channel
        data.widgetData = null
        viewRef?.setLoading()
        interactor.request(channel, state.temperatureUnit) { widgetData ->
            data.widgetData = widgetData
            viewRef?.setWeather(widgetData)
        }
    }

    /** The forecast host comes from the weather service's configuration (setting WEATHER_SERVICE_CONFIG). */
    class Factory(
            private val wxModule: WeatherModule,
            private val manager: ChannelManager<WeatherContentChannel>
    ) : StreamAdapter.PresenterFactory<WeatherStreamData, View, WeatherTilePresenter> {
        /**
         * Read once when the factory is made; with no setting it is null, and the interactor then
         * skips the daily forecast.
         */
        private val forecastHost = MobileLocalNews.getSettingRetriever()
                .getSettingForKey("WEATHER_SERVICE_CONFIG", OkUtil.mapJsonFromString(WeatherServiceConfig::class.java))
                .orNull()?.dailyForecastHost

        override fun createPresenter(data: WeatherStreamData) = WeatherTilePresenter(data, wxModule.state, manager,
                WeatherWidgetInteractor(wxModule.service, MobileLocalNews.getNetworkService(), forecastHost))

        override fun canCreate(data: WeatherStreamData): Boolean = true
    }
}
