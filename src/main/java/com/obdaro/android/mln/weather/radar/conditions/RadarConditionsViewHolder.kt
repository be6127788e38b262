/*
 * Renders presenter output onto a conditions view and a map marker manager. Marker positions go to
 * the marker manager, condition data is bound to the view, optionally inside an animated
 * transition, and forecast requests start an activity from the view's context. The listener
 * property reads and writes the view's own listener, so onDestroy clears it on the view.
 */
package com.obdaro.android.mln.weather.radar.conditions

import android.view.View
import androidx.transition.TransitionManager
import com.obdaro.android.mln.weather.WeatherFragmentActivity
import com.google.android.gms.maps.model.LatLng
import kotlin.properties.Delegates

/**
 * Responsible for rendering a [RadarConditionsView], as directed by the presenter. Bridges
 * the presenter with the state-bound views.
 */
class RadarConditionsViewHolder(private val conditionsView: RadarConditionsView,
                                private val mapMarkerManager: MapMarkerManager)
       :  WeatherConditionsPresenter.View {

    /**
     * Visibility is only touched when the value actually flips, so assigning the same value again
     * does nothing.
     */
    var isShowing: Boolean by Delegates.observable(false) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            conditionsView.visibility = if (newValue) View.VISIBLE else View.GONE
        }
    }
    var listener: RadarConditionsView.ConditionsListener?
        get() = conditionsView.listener
        set(value) { conditionsView.listener = value }

    fun onDestroy() {
        listener = null
    }

    override fun setMarker(position: LatLng?, animate: Boolean) {
        // A null position clears the marker instead of moving it, passing the same animate flag.
        position?.let {
            mapMarkerManager.setMarker(it.latitude, it.longitude, animate)
        } ?: mapMarkerManager.clearMarker(animate)
    }

    override fun setConditions(conditions: WeatherConditionsPresenter.CurrentConditions?,
                               animate: Boolean) {
        if (animate) {
            // The transition must begin before bindConditions so that the layout changes it makes
            // are animated.
            TransitionManager.beginDelayedTransition(conditionsView)
        }
        conditionsView.bindConditions(conditions)
    }

    override fun openForecast(channelId: String) {
        conditionsView.context.startActivity(WeatherFragmentActivity.newIntent(conditionsView.context,
                WeatherFragmentActivity.Feature.FORECAST, channelId))
    }
}
