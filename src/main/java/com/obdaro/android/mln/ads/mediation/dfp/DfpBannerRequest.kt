/*
 * Requests a standard-size banner from the DFP network and exposes the loaded PublisherAdView as a
 * banner response. requestAd builds a publisher request with createRequestWithA9 for one size
 * list. It hands that request, the ad unit and the same sizes to DfpAdViewOnSubscribe, and wraps
 * each emitted view. Response forwards resume, pause and destroy to the view, so the host must
 * relay its lifecycle calls.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import android.view.View
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpAdViewOnSubscribe
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Observable

class DfpBannerRequest(
    override val timeOut: Int?,
    private val adUnitId: String,
    private val builder: DfpAdNetwork.RequestBuilder,
    private val rotationDelay: Int
) : AdRequest.Banner() {

    override val name: String
        get() = adUnitId

    override fun requestAd(
        context: Context,
        targeting: AdTargeting
    ): Observable<AdResponse.Banner> {

        // Each read of this delegated local goes through the CheckedWeakRef getter when the
        // flatMap lambda runs.
        val contextRef by CheckedWeakRef(context)

        // One list feeds both the request builder and the view subscription, so the request and
        // the view ask for the same size.
        val adSizes = listOf(AdSize.BANNER)

        return builder
            .createRequestWithA9(context, targeting, adSizes)
            .flatMapObservable { adRequest: PublisherAdRequest ->
                DfpAdViewOnSubscribe.create(
                    contextRef,
                    adUnitId,
                    adSizes,
                    adRequest
                )
            }
            .map { view -> Response(view, adUnitId, rotationDelay) }

    }

    /**
     * The adUnitId is reused as debugId, and rotationDelay passes through unchanged as
     * bannerRotationDelay.
     */
    class Response(
        private val publisherView: PublisherAdView,
        override val debugId: String,
        override val bannerRotationDelay: Int
    ) : AdResponse.Banner {

        /**
         * Every read returns the same view instance, so callers attach one view rather than a new
         * one each time.
         */
        override val adView: View
            get() = publisherView

        /**
         * Each lifecycle call maps one-to-one onto the PublisherAdView method of the same name.
         */
        override fun onResume() {
            publisherView.resume()
        }

        override fun onPause() {
            publisherView.pause()
        }

        override fun onDestroy() {
            publisherView.destroy()
        }

    }
}
