/*
 * Loads stream ads from the ad network and chooses a native or display request from the optional
 * network parameter. requestAd picks the path. The native path builds a request with the builder
 * and subscribes for a unified native ad. It then logs and drops any ad that lacks a first image
 * URI and wraps the rest in Response. The display path maps the configured sizes to SDK sizes,
 * builds a request with A9 and emits display responses. Response keeps the image URL so
 * prefetching can fetch it before the stream data is built.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpAdViewOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpUnifiedNativeAdOnSubscribe
import com.obdaro.android.mln.ads.networks.dfp.stream.DfpAdStreamData
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import rx.Completable
import rx.Observable
import timber.log.Timber

class DfpStreamAdRequest(
    override val timeOut: Int?,
    private val adUnitId: String,
    private val builder: DfpAdNetwork.RequestBuilder,
    private val param: AdNetworkParameter.Dfp?
) : AdRequest.Stream() {

    override val name get() = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        val contextRef by CheckedWeakRef(context)

        // The smart cast of param to Display works because param is a private val; Native, null
        // and any other subtype all take the native path.
        return when (param) {
            is AdNetworkParameter.Dfp.Native -> nativeRequest(contextRef, targeting)
            is AdNetworkParameter.Dfp.Display -> displayRequest(contextRef, targeting, param.adSizes)
            // Without a parameter the request falls back to a native ad
            else -> nativeRequest(contextRef, targeting)
        }
    }

    private fun nativeRequest(context: Context, targeting: AdTargeting): Observable<AdResponse.Stream> {
        val contextRef by CheckedWeakRef(context)

        // The request is built asynchronously first, and only its result starts the native ad
        // load.
        return builder.createRequest(context, targeting)
            .flatMapObservable { request ->
                DfpUnifiedNativeAdOnSubscribe.create(contextRef, adUnitId, request)
            }
            .doOnNext { ad ->
                val image = ad.images.firstOrNull()
                // Logging runs before the filter, so it reports exactly the ads the filter then
                // drops.
                if (image?.uri == null) {
                    Timber.w("DFP Stream ad response has no images associated with it %s", ad)
                }
            }
            .filter { ad ->
                val image = ad.images.firstOrNull()
                // This filter keeps Response's init from throwing on an ad with no first image
                // URI.
                image?.uri != null
            }
            .map { ad ->
                Response(ad)
            }
    }

    private fun displayRequest(
        context: Context,
        targeting: AdTargeting,
        adSizes: List<AdNetworkParameter.Dfp.AdSize>
    ): Observable<AdResponse.Stream> {
        val contextRef by CheckedWeakRef(context)
        // The when is exhaustive over the size enum, so a new size constant needs a branch here;
        // [BANNER, RECTANGLE] becomes [AdSize.BANNER, AdSize.MEDIUM_RECTANGLE].
        val dfpAdSizes = adSizes.map { size ->
            when (size) {
                AdNetworkParameter.Dfp.AdSize.BANNER -> AdSize.BANNER
                AdNetworkParameter.Dfp.AdSize.RECTANGLE -> AdSize.MEDIUM_RECTANGLE
            }
        }

        return builder.createRequestWithA9(context, targeting, dfpAdSizes)
            .toObservable()
            .flatMap { request ->
                DfpAdViewOnSubscribe.create(contextRef, adUnitId, dfpAdSizes, request)
            }
            .map { adView ->
                DfpMixedAdRequest.Response.Display(adView)
            }
    }

    class Response(private val nativeAd: UnifiedNativeAd) : AdResponse.Stream, AdResponse.Prefetchable {
        private val imageUrl: String

        init {
            val uri = nativeAd.images.firstOrNull()?.uri
            // The constructor fails fast, so a Response always holds a usable imageUrl.
            imageUrl = uri?.toString() ?: throw IllegalStateException("Stream Ad must have valid image asset")
        }

        override fun getStreamData(wideLayout: Boolean): StreamData {
            return DfpAdStreamData.fromUnifiedNativeAd(nativeAd, wideLayout)
        }

        /**
         * Only the first image is prefetched, the same one that was checked in init.
         */
        override fun onPrefetchAdContent(): Completable {
            return CompletablePicassoFetch.fetch(imageUrl)
        }
    }
}
