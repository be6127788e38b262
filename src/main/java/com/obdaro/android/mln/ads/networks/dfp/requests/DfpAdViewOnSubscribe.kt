/*
 * Loads one PublisherAdView as a single-item Observable: subscribing builds the view, sets its
 * sizes and unit id, and starts loadAd with the given request on the main thread. The view is held
 * in an AdViewReference whose consume hands it out only once, so at most one path owns it: the
 * load listener emits it, the failure listener destroys it, or unsubscription destroys it. A
 * loaded view passes to the subscriber and is no longer destroyed here.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import rx.subscriptions.Subscriptions
import timber.log.Timber

class DfpAdViewOnSubscribe(context: Context,
                           private val adUnitId: String,
                           private val adSizes: Array<AdSize>,
                           private val adRequest: PublisherAdRequest)
    : Observable.OnSubscribe<PublisherAdView> {

    /**
     * If this delegate yields null when a subscription starts, the stream completes with no item
     * and no view is created.
     */
    private val contextRef: Context? by WeakRef(context)

    override fun call(subscriber: Subscriber<in PublisherAdView>) {
        // The wrapper drops calls after the subscriber has terminated, which matters because
        // unsafeCreate adds no such guard.
        val innerSubscriber = SafeSubscriber(subscriber)
        val context = contextRef
        if (context == null) {
            innerSubscriber.onCompleted()
            return
        }

        val adView = PublisherAdView(context)
        adView.setAdSizes(*adSizes)
        adView.adUnitId = adUnitId

        val internalAdView = AdViewReference(adView)
        // Runs on any unsubscribe, including the one SafeSubscriber performs after onCompleted;
        // consume returns null then if the view was already emitted, so an emitted view is left
        // alive.
        innerSubscriber.add(Subscriptions.create {
            val ad = internalAdView.consume()
            if (ad != null) {
                ad.destroy()
            }
        })

        val adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                val adView = internalAdView.consume()
                if (adView == null) {
                    // Null here means unsubscription or an earlier callback already took the view,
                    // so the event is only logged.
                    Timber.e("onAdLoaded after adView was consumed (unsubscribed=%B)", innerSubscriber.isUnsubscribed)
                } else {
                    innerSubscriber.onNext(adView)
                    innerSubscriber.onCompleted()
                }
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                val adView = internalAdView.consume()
                if (adView != null) {
                    adView.destroy()
                }

                // Example: ERROR_CODE_NETWORK_ERROR yields "Network Error" and an error event,
                // while ERROR_CODE_NO_FILL yields null and the stream completes with no item.
                val error = when (errorCode) {
                    AdRequest.ERROR_CODE_INTERNAL_ERROR -> {
                        "Internal Error"
                    }
                    AdRequest.ERROR_CODE_NETWORK_ERROR -> {
                        "Network Error"
                    }
                    AdRequest.ERROR_CODE_INVALID_REQUEST -> {
                        "Invalid Request"
                    }
                    AdRequest.ERROR_CODE_NO_FILL -> {
                        null
                    }
                    else -> {
                        "Unknown error code $errorCode"
                    }
                }

                if (error != null) {
                    subscriber.onError(RuntimeException(error))
                } else {
                    subscriber.onCompleted()
                }
            }
        }
        adView.adListener = adListener
        adView.loadAd(adRequest)
    }

    private class AdViewReference(private var adView: PublisherAdView?) {

        /**
         * Returns the held view and clears it, so a second call yields null; this single hand-off
         * keeps the view from being both emitted and destroyed, or destroyed twice.
         */
        fun consume(): PublisherAdView? {
            val existing = adView
            adView = null
            return existing
        }
    }

    companion object {
        /**
         * @param adSizes List of ad sizes for this ad view.
         */
        fun create(context: Context,
                   adUnitId: String,
                   adSizes: List<AdSize>,
                   adRequest: PublisherAdRequest): Observable<PublisherAdView> {
            // subscribeOn runs call, and with it view creation and loadAd, on the main thread;
            // unsubscribeOn runs the destroying unsubscribe action there too.
            return Observable.unsafeCreate(DfpAdViewOnSubscribe(context, adUnitId, adSizes.toTypedArray(), adRequest))
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .unsubscribeOn(AndroidSchedulers.mainThread())
        }

    }

}
