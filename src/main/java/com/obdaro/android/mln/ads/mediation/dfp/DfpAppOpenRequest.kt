/*
 * Requests an app-open ad from the DFP network as a custom native template and wraps the result.
 * requestAd builds a publisher request through the injected builder and passes it to
 * DfpTemplateAdOnSubscribe with the ad unit and template ids. Each ad that stream emits is mapped
 * into a Response. Response.create reads two template assets and rejects the ad if either is
 * absent or blank. Response then prefetches the image and forwards impression and click calls to
 * the native ad.
 */
package com.obdaro.android.mln.ads.mediation.dfp

import android.content.Context
import com.obdaro.android.mln.ads.mediation.AdRequest
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.networks.dfp.requests.DfpTemplateAdOnSubscribe
import com.obdaro.android.tools.picasso.CompletablePicassoFetch
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import rx.Completable
import rx.Observable

class DfpAppOpenRequest(
    override val timeOut: Int?,
    private val adUnitId: String,
    private val requestBuilder: DfpAdNetwork.RequestBuilder,
    private val templateId: String
) : AdRequest.AppOpen() {

    override val name: String
        get() = adUnitId

    override fun requestAd(context: Context, targeting: AdTargeting): Observable<AdResponse.AppOpen> {
        // Each read of this delegated local calls the CheckedWeakRef getter at that moment, so the
        // value handed on below is fetched when the flatMap lambda runs, not when requestAd is
        // called.
        val contextRef by CheckedWeakRef(context)
        // Response.create is called inside map, so its IllegalArgumentException reaches
        // subscribers as onError instead of escaping requestAd.
        return requestBuilder.createRequest(context, targeting)
            .flatMapObservable {
                DfpTemplateAdOnSubscribe.create(
                    contextRef,
                    adUnitId,
                    templateId,
                    it
                )
            }
            .map(Response.Companion::create)

    }

    /**
     * Keeps the native ad so that impression and click reports go to the same ad instance that
     * supplied the text and image.
     */
    class Response(
        private val nativeAd: NativeCustomTemplateAd,
        override val callToAction: String,
        override val imageUrl: String
    ) : AdResponse.AppOpen {

        /**
         * Only the image URL is prefetched, because the call-to-action text is already held in
         * memory.
         */
        override fun onPrefetchAdContent(): Completable {
            return CompletablePicassoFetch.fetch(imageUrl)
        }

        override fun recordImpression(context: Context) {
            nativeAd.recordImpression()
        }

        /**
         * clickedComponent is passed through unchanged as the asset name for performClick.
         */
        override fun handleClick(context: Context, clickedComponent: String) {
            nativeAd.performClick(clickedComponent)
        }

        companion object {

            private const val CALL_TO_ACTION_ATTR = "CallToAction"
            private const val IMAGE_URL_ATTR = "PhoneImage"

            fun create(nativeAd: NativeCustomTemplateAd): Response {
                // Example: for assets CallToAction set to "  " plus PhoneImage, the text is blank,
                // takeUnless turns it into null, and the constructor call throws.
                val assetNames = nativeAd.availableAssetNames.toSet()

                val callToAction = when(CALL_TO_ACTION_ATTR in assetNames) {
                    // getText is called only for a listed asset, and null or blank text becomes
                    // null.
                    true -> nativeAd.getText(CALL_TO_ACTION_ATTR)?.takeUnless(CharSequence::isBlank)
                    else -> null
                }

                val imageUrl = when(IMAGE_URL_ATTR in assetNames) {
                    // Only the image's URI string is kept, and an empty string counts as missing.
                    true -> nativeAd.getImage(IMAGE_URL_ATTR).uri.toString().takeUnless(String::isBlank)
                    else -> null
                }

                // The elvis throws run in argument order, so an ad missing both assets reports the
                // call to action first.
                return Response(
                    nativeAd,
                    callToAction?.toString() ?: throw IllegalArgumentException("AppOpen ad is missing call to action attr"),
                    imageUrl ?: throw IllegalArgumentException("AppOpen ad is missing image Url")
                )
            }

        }
    }


}
