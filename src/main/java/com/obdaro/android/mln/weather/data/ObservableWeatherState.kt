/*
 * Wraps a CurrentWeatherState so that each of the four overridden setters first changes the
 * wrapped state and then publishes it to subscribers. Every other member is delegated unchanged
 * and emits nothing.
 */
package com.obdaro.android.mln.weather.data

import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

class ObservableWeatherState(private val state: CurrentWeatherState) : CurrentWeatherState by state {

    /**
     * The subject is serialized, so setters may call onNext from different threads. PublishSubject
     * gives subscribers only the changes made after they subscribe and does not replay the current
     * state.
     */
    private val bus = SerializedSubject<CurrentWeatherState, CurrentWeatherState>(PublishSubject.create<CurrentWeatherState>())

    /**
     * Each read builds a new observable that delivers on the Android main thread.
     */
    val asObservable: Observable<CurrentWeatherState>
        get() = bus.asObservable().observeOn(AndroidSchedulers.mainThread())

    override fun activateResolvedLocationChannel() {
        state.activateResolvedLocationChannel()
        bus.onNext(state)
    }

    override fun setChannelToActive(channel: WeatherContentChannel?) {
        state.setChannelToActive(channel)
        bus.onNext(state)
    }

    override fun setTemperatureUnit(unit: WeatherService.Units?) {
        state.setTemperatureUnit(unit)
        bus.onNext(state)
    }

    override fun setResolvedLocationChannel(resolvedLocationChannel: WeatherContentChannel?) {
        state.setResolvedLocationChannel(resolvedLocationChannel)
        bus.onNext(state)
    }

    companion object {
        /**
         * An existing wrapper is returned as it is, so wrapping twice does not stack two buses and
         * each change is emitted once.
         */
        @JvmStatic
        fun wrap(state: CurrentWeatherState): ObservableWeatherState = state as? ObservableWeatherState
                ?: ObservableWeatherState(state)
    }
}
