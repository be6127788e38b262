/*
 * Fetches a channel's current weather conditions and its alerts, merges them into one result and
 * hands it to a listener on the Android main thread. Impl keeps one RxJava subscription: each new
 * request unsubscribes the previous one, and cancel drops it. Failures while looking up alerts
 * become a missing alert title. Failures fetching conditions, or missing required fields, become a
 * ServiceError.
 */
package com.obdaro.android.mln.weather.location

import com.obdaro.mlndata.weather.service.WeatherService
import com.obdaro.mlndata.weather.service.data.v1.AlertSeverity
import com.obdaro.mlndata.weather.service.data.v1.CurrentCondition
import com.obdaro.mlndata.weather.service.util.Alerts
import org.threeten.bp.ZonedDateTime
import rx.Observable
import rx.Single
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber
import java.util.NoSuchElementException
import kotlin.math.roundToInt

interface WeatherAlertConditionsInteractor {
    fun requestAlertConditions(channelId: String, listener: OnAlertConditions)

    interface OnAlertConditions {
        fun onAlertConditions(alertConditions: AlertConditions)
    }

    fun cancel()

    sealed class AlertConditions {
        data class Result(
            val updateTime: Long,
            val description: String,
            val icon: String,
            val alertTitle: String?,
            private val fahrenheit: Int,
            private val celsius: Int
        ) : AlertConditions() {
            /**
             * Returns the stored rounded Fahrenheit or Celsius value that matches the requested
             * units.
             */
            fun getTemp(units: WeatherService.Units) = when (units) {
                WeatherService.Units.IMPERIAL -> fahrenheit
                WeatherService.Units.METRIC -> celsius
            }
        }

        data class ServiceError(val message: String?) : AlertConditions()
    }

    class Impl(private val service: WeatherService) : WeatherAlertConditionsInteractor {
        /**
         * Only the latest request is tracked, so a later request or cancel stops an earlier one
         * from reaching its listener.
         */
        private var subscription: Subscription? = null

        override fun cancel() {
            subscription?.unsubscribe()
            subscription = null
        }

        override fun requestAlertConditions(channelId: String, listener: OnAlertConditions) {
            // Stops a previous request so its result cannot arrive after this one starts; the
            // field is overwritten below.
            subscription?.unsubscribe()

            // If this source fails, the zip below fails and the listener receives a ServiceError
            // with the error's message.
            val conditionsSingle = service.getCurrentConditions(channelId).toSingle()

            // Most important active alert of at least moderate severity, or an empty holder
            val alertSingle = service.getAlertsForChannel(channelId)
                .filter(Alerts.filterExpiredAlerts(ZonedDateTime.now()))
                .filter(Alerts.filterMinimumSeverity(AlertSeverity.MODERATE))
                .scan(Alerts.GET_MOST_IMPORTANT)
                .last()
                .map { alert -> AlertHolder(alert.title) }
                .switchIfEmpty(Observable.just(AlertHolder(null)))
                .toSingle()
                .onErrorReturn { throwable ->
                    if (throwable !is NoSuchElementException) {
                        // A NoSuchElementException is not logged; other errors are. Either way the
                        // alert is replaced by an empty holder, so alert trouble never fails the
                        // combined request.
                        Timber.w(throwable, "Failure while attempting to get alerts")
                    }
                    AlertHolder(null)
                }

            // Zip waits for both results before parsing.
            subscription = Single.zip(conditionsSingle, alertSingle, { conditions, alert ->
                parse(conditions, alert)
            })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    listener.onAlertConditions(it)
                }, { throwable ->
                    Timber.w(throwable, "Error when requesting alert conditions")
                    listener.onAlertConditions(AlertConditions.ServiceError(throwable.message))
                })
        }

        private fun parse(conditions: CurrentCondition, alert: AlertHolder) = with(conditions) {
            // Every field is nullable; temperatures are rounded, so 71.5 becomes 72.
            val updateTime = timestamp?.epoch
            val text = this.conditions?.label
            val iconUrl = this.conditions?.icon?.url
            val tempReportF = temperature?.fahrenheitTemp?.roundToInt()
            val tempReportC = temperature?.celsiusTemp?.roundToInt()
            val alertTitle = alert.alertTitle

            // All five values except the alert title must be present, or the listener gets a
            // ServiceError instead of a Result.
            when {
                updateTime != null
                        && text != null
                        && iconUrl != null
                        && tempReportF != null
                        && tempReportC != null -> AlertConditions.Result(
                    updateTime,
                    text,
                    iconUrl,
                    alertTitle,
                    tempReportF,
                    tempReportC
                )
                else -> AlertConditions.ServiceError("Invalid response, missing required field")
            }
        }

        /**
         * Wraps the optional title so the alert stream always emits a value, with null meaning no
         * qualifying alert.
         */
        private data class AlertHolder(val alertTitle: String?)
    }
}
