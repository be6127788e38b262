/*
 * Wraps one Nativo ad prefetch as an RxJava 1 Observable. requestAd moves to the Android main
 * thread, gets the shared SDK instance there, and creates an Observable whose subscription calls
 * prefetchAdForSection with an adapter bound to that subscriber. The adapter turns the SDK's
 * success or failure callback into one onNext followed by onCompleted. On failure it emits an
 * empty ad instead of an error.
 */
package com.obdaro.android.mln.ads.networks.nativo

import android.content.Context
import android.view.View

import kotlin.jvm.JvmStatic

import net.nativo.sdk.NativoSDK
import net.nativo.sdk.ntvadtype.NtvBaseInterface
import net.nativo.sdk.ntvcore.NtvAdData
import net.nativo.sdk.ntvcore.NtvSectionAdapter

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class NativoOnSubscribe private constructor(
    val sdk: NativoSDK,
    val sectionUrl: String
) : Observable.OnSubscribe<NtvAdData> {

    companion object {
        @JvmStatic
        fun requestAd(context: Context, sectionUrl: String): Observable<NtvAdData> =
            Observable.just(context)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap {
                    val sdk = NativoSDK.getInstance()
                    Observable.unsafeCreate(NativoOnSubscribe(sdk, sectionUrl))
                }
                .onBackpressureDrop()
    }

    override fun call(subscriber: Subscriber<in NtvAdData>) {
        sdk.prefetchAdForSection(sectionUrl, SubscribableNativoAdapter(subscriber), null)
    }

    private class SubscribableNativoAdapter(
        subscriber: Subscriber<in NtvAdData>
    ) : NtvSectionAdapter {

        /**
         * SafeSubscriber ignores anything sent after onCompleted, so a repeated SDK callback
         * cannot emit a second ad.
         */
        private val safeSub = SafeSubscriber<NtvAdData>(subscriber)

        override fun onReceiveAd(sectionUrl: String?, nativoAd: NtvAdData) {
            safeSub.onNext(nativoAd)
            safeSub.onCompleted()
        }

        override fun onFail(sectionUrl: String?) {
            // Emit an empty ad carrying the section so the stream still completes
            safeSub.onNext(NtvAdData.initWithAdContent(null).apply { this.sectionUrl = sectionUrl })
            safeSub.onCompleted()
        }

        override fun hasbuiltView(view: View, ntvBaseInterface: NtvBaseInterface, nativoAd: NtvAdData) {
            // no impl
        }

        override fun needsDisplayClickOutURL(sectionUrl: String?, clickOutUrl: String?) {
            // no impl
        }

        override fun needsDisplayLandingPage(sectionUrl: String?, adId: Int) {
            // no impl
        }

        /**
         * Returning true accepts any index the SDK asks about, and the null below registers no
         * layout class.
         */
        override fun shouldPlaceAdAtIndex(sectionUrl: String?, index: Int): Boolean = true

        override fun registerLayoutClassForIndex(index: Int, nativoAdTemplateType: NtvAdData.NtvAdTemplateType?): Class<*>? = null

    }

}
