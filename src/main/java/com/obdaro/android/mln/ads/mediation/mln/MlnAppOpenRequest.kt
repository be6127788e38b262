/*
 * Requests an app-open ad from MlnAdService and wraps it in a Response. The Response is emitted
 * only after its image has been fetched through Picasso, so the image is already loaded when the
 * ad is shown. The Response forwards impressions and clicks to the underlying MlnAd.Open.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import rx.Completable
import rx.Observable

class MlnAppOpenRequest(override val timeOut: Int?, private val adService: MlnAdService) : AdRequest.AppOpen() {
    override val name: String = ""

    /**
     * flatMap holds back the response until the image fetch completes; if the fetch fails, its
     * error is emitted instead of the response.
     */
    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.AppOpen> = adService.requestOpen(targeting)
            .map<Response> { MlnAppOpenRequest.Response(it) }
            .flatMap { response ->
                CompletablePicassoFetch.fetch(response.imageUrl).andThen(Observable.just(response))
            }

    /**
     * callToAction and imageUrl are copied from the ad once, when the Response is built.
     */
    class Response(private val openAd: MlnAd.Open) : AdResponse.AppOpen {
        override fun onPrefetchAdContent(): Completable = CompletablePicassoFetch.fetch(imageUrl)

        override fun recordImpression(context: Context) = openAd.onImpression()

        /**
         * clickedComponent is not used; every click is passed to the ad the same way.
         */
        override fun handleClick(context: Context, clickedComponent: String) {
            openAd.onClick(context)
        }

        override val callToAction: String = openAd.callToAction

        override val imageUrl: String = openAd.imageUrl
    }
}
