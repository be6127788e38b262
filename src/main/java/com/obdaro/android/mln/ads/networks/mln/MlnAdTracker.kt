/*
 * Sends fire-and-forget GET requests to an ad's impression and click URLs, and logs each outcome
 * without reporting it to callers. Impressions go out at most once per tracker and clicks on every
 * call. Each request's subscription is kept in one composite.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.mlndata.network.OkNetwork
import rx.lang.kotlin.addTo
import rx.lang.kotlin.subscribeBy
import rx.subscriptions.CompositeSubscription
import timber.log.Timber

class MlnAdTracker(private val network: OkNetwork,
                            private val impressionUrl: String,
                            private val clickUrl: String) {

    private var impressionSent: Boolean = false

    private val subscription = CompositeSubscription()

    fun sendImpression() {
        if (!impressionSent) {
            Timber.d("Sending Mln Ad Impression")
            network
                .getUrl(impressionUrl)
                .toCompletable()
                .subscribeBy(
                    onError = { Timber.w(it, "Impression Metric failed") },
                    onCompleted = { Timber.v("Impression Metric succesfully sent") }
                )
                .addTo(subscription)

            // Set once the request is subscribed rather than on success, so this tracker never
            // retries a failed impression.
            impressionSent = true
        }
    }

    fun sendClick() {
        Timber.d("Sending click metric")
        network
            .getUrl(clickUrl)
            .toCompletable()
            .subscribeBy(
                onError = { Timber.w(it, "Click metric failed") },
                onCompleted = { Timber.v("Click Metric successfully sent") }
            )
            .addTo(subscription)
    }
}
