/*
 * Shows the shared weather state's temperature unit in a bound View and sends unit changes and
 * add-location requests back. attachView pushes the current unit, then follows state updates until
 * detach drops the view and the subscription.
 */
package com.obdaro.android.mln.weather.location.items

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.data.ObservableWeatherState
import com.obdaro.mlndata.weather.service.WeatherService
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Subscription

public class WeatherUnitPresenter(
    private val state: ObservableWeatherState,
    adder: LocationAdder?
) : ListPresenter<WeatherUnitPresenter.View> {

    override fun getViewType(): Class<View> = View::class.java

    /**
     * syncState skips updates while this is null.
     */
    private var viewRef: View? by WeakRef()

    private val adderRef: LocationAdder? by WeakRef(adder)
    private var stateSub: Subscription? = null

    fun setUnits(unit: WeatherService.Units) {
        // Only writes the state; the view follows once the state's observable emits.
        state.temperatureUnit = unit
    }

    fun addLocation() {
        adderRef?.addLocation()
    }

    override fun attachView(view: View) {
        viewRef = view
        syncState(state)

        // Prevents a repeated attachView from stacking subscriptions.
        stateSub?.unsubscribe()
        // onBackpressureLatest keeps only the newest state under load, and retry resubscribes
        // after an error.
        stateSub = state.asObservable.onBackpressureLatest().retry().subscribe { syncState(it) }
    }

    override fun detach() {
        viewRef = null

        stateSub?.unsubscribe()
        stateSub = null
    }

    private fun syncState(state: CurrentWeatherState) {
        viewRef?.setUnits(state.temperatureUnit)
    }

    public class Factory(
        private val state: ObservableWeatherState,
        adder: LocationAdder
    ) : StreamAdapter.PresenterFactory<WeatherUnitStreamData, View, WeatherUnitPresenter> {

        private val adderRef: LocationAdder? by WeakRef(adder)

        /**
         * Every presenter shares one state and adder; canCreate accepts every item.
         */
        override fun createPresenter(data: WeatherUnitStreamData) = WeatherUnitPresenter(state, adderRef)

        override fun canCreate(data: WeatherUnitStreamData) = true

    }

    public interface View {
        public fun setUnits(unit: WeatherService.Units)
    }

    public interface LocationAdder {
        public fun addLocation()
    }
}
