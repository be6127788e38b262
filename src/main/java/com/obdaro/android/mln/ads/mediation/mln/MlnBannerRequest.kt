/*
 * Loads a banner from MlnAdService, then on the main thread builds an MlnBannerView, sets the ad
 * on it and emits a Response once that finishes. The Response hands the view to the mediation
 * layer as adView and forwards resume and pause to it. After onDestroy, the Response refuses to
 * give out the view again.
 */
package com.obdaro.android.mln.ads.mediation.mln

import android.content.Context
import android.view.View
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.mln.MlnAd
import com.obdaro.android.mln.ads.networks.mln.MlnAdService
import com.obdaro.android.mln.ads.networks.mln.MlnBannerView
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Observable
import rx.Single
import rx.android.schedulers.AndroidSchedulers

class MlnBannerRequest(override val timeOut: Int?,
                       private val service: MlnAdService,
                       private val rotationDelay: Int) : AdRequest.Banner() {
    override val name: String = ""

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.Banner> {
        // Hold the context weakly while the banner request is in flight
        val contextRef by CheckedWeakRef(context)
        // observeOn makes create, and with it the construction of the MlnBannerView, run on the
        // main thread.
        return service.requestBanner(targeting)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap { banner ->
                    MlnBannerRequest.Response.create(contextRef, banner, rotationDelay).toObservable()
                }
    }

    class Response(private val bannerView: MlnBannerView,
                   override val debugId: String,
                   override val bannerRotationDelay: Int) : AdResponse.Banner {

        companion object {
            /**
             * The Response is emitted only after setAd completes; an error from setAd fails the
             * Single instead.
             */
            fun create(context: Context,
                       bannerAd: MlnAd.Banner,
                       rotationDelay: Int): Single<Response> =
                    Response(MlnBannerView(context),
                            bannerAd.debugId, rotationDelay)
                            .let { response ->
                                response.bannerView.setAd(bannerAd).andThen(Single.just(response))
                            }
        }

        /**
         * Set only by onDestroy and never cleared, so a destroyed response stays unusable.
         */
        private var isDestroyed: Boolean = false

        override val adView: View
            get() {
                if (isDestroyed) throw IllegalStateException("Unable to get adview after its been destroyed")

                return bannerView
            }


        override fun onResume() = bannerView.onResume()

        override fun onPause() = bannerView.onPause()

        /**
         * The flag is set before the view is destroyed, so any later read of adView throws instead
         * of returning the dead view.
         */
        override fun onDestroy() {
            isDestroyed = true
            bannerView.destroy()
        }
    }
}
