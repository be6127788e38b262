/*
 * Fetches the current weather condition for a coordinate in two steps: it looks up the weather
 * channel for that location, then asks the weather service for that channel's current conditions.
 * Impl keeps one in-flight Subscription, so each new request or cancel unsubscribes the earlier
 * one and a superseded request stops reporting. Results and failures are both delivered on the
 * Android main thread through OnConditions, where null signals failure.
 */
package com.obdaro.android.mln.weather.radar

import com.obdaro.mlndata.channels.lookups.ChannelGeoLookup
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

interface ConditionsInteractor
{
    fun getConditionsForLocation(latitude : Double, longitude : Double, listener : OnConditions)
    fun cancel()


    interface OnConditions {
        fun onConditions(conditionsData:CurrentCondition?)
    }
    class Impl(val lookupService: ChannelGeoLookup<WeatherContentChannel>, val weatherService: WeatherService): ConditionsInteractor
    {

        private var subscription: Subscription? = null

        override fun getConditionsForLocation(latitude: Double, longitude: Double, listener : OnConditions)
        {
            subscription?.unsubscribe()
            // first() keeps only the first channel the lookup emits, and an empty lookup becomes
            // an error. toSingle fails if the flatMap yields no condition or more than one, and
            // every such error reaches the handler below.
            subscription = lookupService.lookupChannelByGeo(latitude, longitude)
                    .first()
                    .flatMap<CurrentCondition> { weatherService.getCurrentConditions(it.id) }
                    .toSingle()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            { listener.onConditions(it) },
                            {
                                Timber.w("Failed to get conditions for %f,%f : %s", latitude, longitude, it)
                                // Listeners get null on any failure, so they must handle a missing
                                // condition.
                                listener.onConditions(null)
                            }
                    )

        }

        override fun cancel()
        {
            subscription?.unsubscribe()
        }
    }
}
