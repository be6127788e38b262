/*
 * Fetches a channel's current conditions and daily forecasts together and zips them into one
 * WeatherWidgetData, handed to the receiver on the main thread. Only one request is live per
 * instance: request cancels the previous one, and cancel keeps its receiver from being called. A
 * failed forecast becomes an empty list, while failed conditions make the whole result null.
 */
package com.obdaro.android.mln.weather.homescreen

import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import com.obdaro.mlndata.weather.service.data.v1.DailyForecastData
import com.obdaro.mlndata.weather.service.data.v1.ForecastTimeSpan
import okhttp3.HttpUrl
import org.threeten.bp.Instant
import org.threeten.bp.OffsetDateTime
import org.threeten.bp.ZoneOffset
import org.threeten.bp.format.TextStyle
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Loads a channel's current conditions and its daily forecast
 * (https://{forecastHost}/forecasts/v1/{channelId}.json; none without a host) into one
 * WeatherWidgetData, or null when the conditions can't be had.
 */
class WeatherWidgetInteractor(
        private val service: WeatherService,
        private val network: OkNetwork,
        private val forecastHost: String?
) {
    private var subscription: Subscription? = null

    fun request(channel: WeatherContentChannel, units: WeatherService.Units, receiver: (WeatherWidgetData?) -> Unit) {
        cancel()
        // first() keeps one conditions value, so zip emits a single result; an empty source makes
        // first() fail, which ends in null.
        subscription = Observable.zip(service.getCurrentConditions(channel.id).first(), getForecasts(channel.id, units)) {
            // Converted temperatures are rounded to whole degrees, so 71.6 becomes 72; any missing
            // part leaves its field null.
            current: CurrentCondition, forecasts: List<WeatherWidgetData.Forecast> ->
            WeatherWidgetData(channel.name, current.temperature?.tempForUnit(units)?.roundToInt(),
                    current.conditions?.label, current.conditions?.icon?.url, forecasts)
        }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ receiver(it) }, {
                    Timber.w(it, "Unable to get the weather of %s", channel.id)
                    // Conditions errors end here; forecast errors have already been turned into an
                    // empty list in getForecasts.
                    receiver(null)
                })
    }

    fun cancel() {
        subscription?.unsubscribe()
        subscription = null
    }

    private fun getForecasts(channelId: String, units: WeatherService.Units): Observable<List<WeatherWidgetData.Forecast>> {
        // With no host, no request is made, and the empty list still lets zip emit with no
        // forecast days.
        val host = forecastHost ?: return Observable.just(emptyList())
        val url = HttpUrl.Builder().scheme("https").host(host)
                .addPathSegment("forecasts").addPathSegment("v1").addPathSegment("$channelId.json")
                .build().toString()
        return network.getUrl(url)
                .compose(OkUtil.responseAsType(DailyForecastData::class.java))
                .map { data -> data.dailyForecasts.orEmpty().mapNotNull { toForecast(it, units) } }
                .onErrorReturn {
                    Timber.w(it, "Unable to get the forecast of %s", channelId)
                    emptyList()
                }
    }

    /** The day is named in the forecast's own time zone (its local time stamp), as its three-letter English name. */
    private fun toForecast(span: ForecastTimeSpan, units: WeatherService.Units): WeatherWidgetData.Forecast? {
        val timestamp = span.timestamp ?: return null
        val temperature = span.highTemperature?.tempForUnit(units)?.roundToInt() ?: return null
        // A malformed local stamp makes parse throw, and onErrorReturn then empties the whole
        // list. The epoch fallback names the UTC day: 20:00 local at UTC-5 is 01:00 UTC, which is
        // the next day.
        val time = timestamp.timestampInLocalTimezone?.let { OffsetDateTime.parse(it) }
                ?: timestamp.epoch?.let { Instant.ofEpochMilli(it).atOffset(ZoneOffset.UTC) }
                ?: return null
        val day = time.dayOfWeek.getDisplayName(TextStyle.SHORT, Locale.US)
        return WeatherWidgetData.Forecast(day, temperature, span.conditions?.icon?.url)
    }
}
