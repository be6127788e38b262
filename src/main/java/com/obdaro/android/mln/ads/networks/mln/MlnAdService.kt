/*
 * Turns a targeting request into at most one parsed ad, delivered as an Rx stream. Each public
 * method picks an ad type, and makeRequest fetches, parses and maps the response: no inventory
 * completes empty, a failure errors the stream, and a filled response becomes an ad with its own
 * tracker. castToAdType then narrows the result to the subtype the caller expects.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import rx.Observable
import timber.log.Timber

class MlnAdService(
    private val network: OkNetwork,
    private val requestUrl: String,
    private val impressionUrl: String,
    private val clickUrl: String) {

    fun requestBox(targeting: AdTargeting): Observable<MlnAd.Box> = requestAd(MlnAdType.MOBILE_FRONT_BOX, targeting)
        .castToAdType()

    fun requestFeed(targeting: AdTargeting): Observable<MlnAd.Feed> = requestAd(MlnAdType.FEED, targeting)
        .castToAdType()

    fun requestOpen(targeting: AdTargeting): Observable<MlnAd.Open> = requestAd(MlnAdType.MOBILE_OPEN, targeting)
        .castToAdType()

    fun requestBanner(targeting: AdTargeting): Observable<MlnAd.Banner> {
        // Front page targeting gets the front banner, everything else the retina banner
        val adType = if (targeting.categoryId != AdTargeting.FRONTPAGE.categoryId
            || targeting.subcategoryId != AdTargeting.FRONTPAGE.subcategoryId) {
            MlnAdType.RETINA_BANNER
        } else {
            MlnAdType.MOBILE_FRONT_BANNER
        }
        return requestAd(adType, targeting)
            .castToAdType()
    }

    // Fails the stream when the parsed ad is not of the requested subtype
    inline private fun <reified AD : MlnAd> Observable<MlnAd>.castToAdType(): Observable<AD> = map {
        // as? yields null on a mismatch, so the elvis throw reaches subscribers as onError instead
        // of as a ClassCastException.
        return@map it as? AD ?: throw IllegalStateException("Invalid Ad Type parsed, " +
            "expected ${AD::class.java.simpleName} and got ${it.javaClass.simpleName}")
    }

    private fun requestAd(adType: MlnAdType, targeting: AdTargeting): Observable<MlnAd> {
        val request = MlnAdRequest.create(targeting, adType)
        return makeRequest(request)
    }

    private fun makeRequest(request: MlnAdRequest): Observable<MlnAd> {
        val url = request.requestUrl(requestUrl)
        Timber.v("Requesting MLN ad (type ${request.adType})")
        val responseObservable = network.getUrl(url)
            .compose(OkUtil.responseAsType(MlnAdResponseData::class.java))
            .map(MlnAdResponse::from)
            .onErrorReturn { MlnAdResponse.Error("Network Failure when requesting ad", it) }
            .doOnNext(MlnAdResponse::log)

        return responseObservable
            .switchMap {
                when (it) {
                    // No inventory emits nothing and then completes, so subscribers get neither an
                    // ad nor an error.
                    MlnAdResponse.NoInventory -> Observable.empty()
                    is MlnAdResponse.Error -> Observable.error(RuntimeException(
                        "Failed MlnRequest - ${it.message}", it.throwable))
                    is MlnAdResponse.Filled -> {
                        // Each filled response gets its own tracker bound to its adId; createAd
                        // may still return null.
                        val ad = it.createAd(createTracker(it.adId, request))
                        if (ad != null) {
                            Observable.just(ad)
                        } else {
                            Observable.error(IllegalStateException("Failed to parse Ad from filled response"))
                        }
                    }
                }
            }
    }

    private fun createTracker(id: String, request: MlnAdRequest) = MlnAdTracker(network,
        request.impressionUrl(impressionUrl, id), request.clickUrl(clickUrl, id))
}
