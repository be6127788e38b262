/*
 * Tracks the weather lookup for one selected location and pushes it to a view. setLocation moves
 * to LookingUpConditions and asks the interactor, whose onConditions callback moves on to
 * ConditionsFound or back to Idle. Every transition goes through changeState, which sends the view
 * only what that state changes and skips repeats. Because state lives here rather than in the
 * view, attach replays it without animation after a view is reattached.
 */
package com.obdaro.android.mln.weather.radar.conditions

import com.obdaro.android.mln.weather.data.CurrentWeatherState
import com.obdaro.android.mln.weather.radar.ConditionsInteractor
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import com.google.android.gms.maps.model.LatLng
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class WeatherConditionsPresenter(val interactor: ConditionsInteractor,
                                 val weatherState: CurrentWeatherState)
       : ConditionsInteractor.OnConditions {

    interface View {
        fun setMarker(position: LatLng?, animate: Boolean)
        fun setConditions(conditions: CurrentConditions?, animate: Boolean)
        fun openForecast(channelId: String)
    }

    data class CurrentConditions(val name: String, val iconUrl: String, val temperature: Int)
    sealed class State {
        object Idle : State()
        data class LookingUpConditions(val location: LatLng) : State()
        data class ConditionsFound(val location: LatLng,
                                   val locationName: String,
                                   val channelId: String,
                                   val iconUrl: String,
                                   val imperialTemp: Int,
                                   val metricTemp: Int) : State()

        /**
         * Idle has no marker; both lookup states keep the location that started the lookup.
         */
        val markerLocation: LatLng? get() = when(this) {
            is LookingUpConditions -> location
            is ConditionsFound -> location
            else -> null
        }
    }

    /**
     * Every call through viewRef uses a safe call, so state changes while no view is attached are
     * still recorded.
     */
    private var viewRef by WeakRef<View?>(null)

    private var viewState: State = State.Idle

    fun attach(view: View) {
        viewRef = view

        // Only ConditionsFound has data to show; other states pass null conditions.
        val conditions = (viewState as? State.ConditionsFound)?.toCurrentConditions()

        view.setMarker(viewState.markerLocation, animate = false)
        view.setConditions(conditions, animate = false)
    }

    fun detach() {
        viewRef = null
    }

    /**
     * The unit is read when converting, not stored in the state, so a unit change needs this
     * re-render.
     */
    fun refreshUnits() {
        (viewState as? State.ConditionsFound)?.let { conditionsFound ->
            viewRef?.setConditions(conditionsFound.toCurrentConditions(), animate = false)
        }
    }

    fun setLocation(location: LatLng?, fromUser: Boolean) {
        // Clearing the location also cancels any pending lookup.
        if (location == null) {
            changeState(State.Idle, fromUser)
            interactor.cancel()
        } else {
            changeState(State.LookingUpConditions(location), fromUser)
            interactor.getConditionsForLocation(location.latitude, location.longitude, this)
        }
    }

    fun openCurrentConditions() {
        (viewState as? State.ConditionsFound)?.let { conditionsFound ->
            viewRef?.openForecast(conditionsFound.channelId)
        }
    }

    override fun onConditions(conditionsData: CurrentCondition?) {
        val newState = conditionsData?.let { data ->
            if (viewState !is State.LookingUpConditions) return@let viewState

            val location = (viewState as State.LookingUpConditions).location
            val channelId = data.location.id
            val locationName = data.location.name
            val weatherIcon = data.conditions.icon.url
            val fTemp = data.temperature.fahrenheitTemp.toInt()
            val cTemp = data.temperature.celsiusTemp.toInt()

            State.ConditionsFound(location, locationName, channelId, weatherIcon, fTemp, cTemp)
        } ?: State.Idle

        changeState(newState, true)
    }

    private fun changeState(newState: State, animate: Boolean) {
        // States compare by value, so a second lookup for the same location does no view work.
        if (newState == viewState) {
            Timber.v("Ignoring change state with same state")
            return
        }

        if (newState == State.Idle) {
            viewRef?.setMarker(null, animate)
            viewRef?.setConditions(null, animate)
        } else if (newState is State.ConditionsFound) {
            // The marker is not moved here; it was already placed at this location during
            // LookingUpConditions.
            viewRef?.setConditions(newState.toCurrentConditions(), animate)
        } else if (newState is State.LookingUpConditions) {
            // Previously shown conditions stay visible until the new result arrives.
            viewRef?.setMarker(newState.location, animate)
        }

        viewState = newState
    }

    private fun State.ConditionsFound.toCurrentConditions(): CurrentConditions {
        // A null unit falls back to imperial; for metricTemp 21 and imperialTemp 70, METRIC gives
        // 21 and null gives 70.
        val temp = when (weatherState.temperatureUnit) {
            WeatherService.Units.METRIC -> this@toCurrentConditions.metricTemp
            WeatherService.Units.IMPERIAL, null -> this@toCurrentConditions.imperialTemp
        }

        return CurrentConditions(locationName, iconUrl, temp)
    }
}
