/*
 * Builds a mixed-mode ad request for one DFP ad unit, choosing a native or a display path from the
 * configured parameter. The native path builds a request, subscribes for a unified native ad,
 * drops ads whose first image has no URI, and inflates the stream ad layout into a view holder.
 * The display path maps the configured sizes to SDK sizes, builds a request with A9, and
 * subscribes for a publisher ad view. Either result is wrapped in a Response subclass, which the
 * caller drives through the resume, pause and destroy callbacks.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import android.view.LayoutInflater
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpAdViewOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpUnifiedNativeAdOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamDisplayData
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpStreamAdViewHolder
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Observable
import timber.log.Timber

class DfpMixedAdRequest(
    override val timeOut: Int?,
    private val adUnitId: String,
    private val builder: DfpAdNetwork.RequestBuilder,
    private val param: AdNetworkParameter.Dfp?
) : AdRequest.MixedMode() {

    override val name = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        // The when covers both sealed subtypes plus null, so no else branch is needed; a missing
        // parameter falls back to a single medium rectangle.
        return when (param) {
            is AdNetworkParameter.Dfp.Native -> nativeRequest(context, targeting)
            is AdNetworkParameter.Dfp.Display -> displayRequest(context, targeting, param.adSizes)
            null -> displayRequest(context, targeting, listOf(AdNetworkParameter.Dfp.AdSize.RECTANGLE)) // default
        }
    }

    private fun nativeRequest(context: Context, targeting: AdTargeting): Observable<AdResponse.Mixed> {
        // The lambdas below read contextRef rather than the context parameter, so the stream
        // captures the delegate instead of holding the context itself.
        val contextRef by CheckedWeakRef(context)
        return builder.createRequest(context, targeting)
            .flatMapObservable { DfpUnifiedNativeAdOnSubscribe.create(contextRef, this.adUnitId, it) }
            .doOnNext { ad ->
                val image = ad.images.firstOrNull()
                // The URI check is repeated in the filter below, so an ad without an image is
                // first logged and then dropped; the stream just emits nothing for it instead of
                // failing.
                if (image?.uri == null) {
                    Timber.w("DFP Stream ad response has no images associated with it %s", ad)
                }
            }
            .filter { ad ->
                val image = ad.images.firstOrNull()
                image?.uri != null
            }
            .map<AdResponse.Mixed> { nativeAd ->
                val view = LayoutInflater.from(contextRef)
                    .inflate(R.layout.stream_ad_view_dfp, null, false)
                val holder = DfpStreamAdViewHolder(view, false)
                Response.Native(holder, nativeAd)
            }
    }

    private fun displayRequest(context: Context, targeting: AdTargeting, adSizes: List<AdNetworkParameter.Dfp.AdSize>): Observable<AdResponse.Mixed> {
        val contextRef by CheckedWeakRef(context)
        // Each configured size maps one-to-one, in order; for example, [BANNER, RECTANGLE] becomes
        // [AdSize.BANNER, AdSize.MEDIUM_RECTANGLE].
        val dfpAdSizes = adSizes.map {
            when (it) {
                AdNetworkParameter.Dfp.AdSize.BANNER -> AdSize.BANNER
                AdNetworkParameter.Dfp.AdSize.RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            }
        }
        // The same size list goes to both the request builder and the view subscription. The
        // single request is turned into an Observable so that flatMap can merge in the view
        // stream.
        return builder.createRequestWithA9(context, targeting, dfpAdSizes)
            .toObservable()
            .flatMap { DfpAdViewOnSubscribe.create(contextRef, adUnitId, dfpAdSizes, it) }
            .map<AdResponse.Mixed> { Response.Display(it) }
    }

    sealed class Response : AdResponse.Mixed {
        class Native(private val holder: DfpStreamAdViewHolder, private val nativeAd: UnifiedNativeAd) : Response() {
            override val adView get() = holder.itemView

            override fun setTint(tint: Int) {
                holder.setTint(tint)
            }

            override fun onResume() {
                // Binding copies the headline, body, call to action and advertiser before handing
                // the ad itself to the holder.
                if (isBound) {
                    return
                }
                holder.setHeadline(nativeAd.headline)
                holder.setBody(nativeAd.body)
                holder.setCallToAction(nativeAd.callToAction)
                holder.setAdvertiser(nativeAd.advertiser)
                holder.setNativeAd(nativeAd)
            }

            override fun onPause() {
            }

            override fun onDestroy() {
                // This releases the native ad, so the response must not be resumed or asked for
                // stream data afterwards.
                nativeAd.destroy()
            }

            /**
             * The stream data is built from the native ad on every call and reflects the requested
             * layout width.
             */
            override fun getStreamData(wideLayout: Boolean): StreamData = DfpAdStreamData.fromUnifiedNativeAd(nativeAd, wideLayout)

            private var isBound: Boolean = false
            /**
             * Native responses can be resized and need no disclaimer; Display responses set both
             * the other way.
             */
            override val isResizeable = true
            override val requiresDisclaimer = false
        }

        class Display(override val adView: PublisherAdView) : Response() {
            override val requiresDisclaimer = true

            /**
             * Every lifecycle callback is passed straight to the PublisherAdView.
             */
            override fun onResume() {
                adView.resume()
            }

            override fun onPause() {
                adView.pause()
            }

            override fun onDestroy() {
                adView.destroy()
            }

            override fun setTint(tint: Int) {
                // no-op, we don't do this for DFP ads
            }

            /**
             * The stream data wraps the live view together with its own ad unit id.
             */
            override fun getStreamData(wideLayout: Boolean) = DfpAdStreamDisplayData(adView, adView.adUnitId, wideLayout)

            override val isResizeable: Boolean = false
        }
    }
}
