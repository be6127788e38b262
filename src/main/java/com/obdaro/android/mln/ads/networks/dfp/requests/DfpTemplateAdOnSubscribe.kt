/*
 * Loads one native custom template ad for a given template id as an Observable, using the SDK's
 * AdLoader instead of a view. Subscribing builds a loader on the main thread with a single
 * EmittingAdListener acting as both the template-loaded listener and the loader's ad listener,
 * then calls loadAd. Success emits the ad and completes; failures go through
 * DFPAdRequestException.fromCode, so no-fill completes empty and other codes become errors.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class DfpTemplateAdOnSubscribe(
        context: Context,
        private val adUnitId: String,
        private val templateId: String,
        private val adRequest: PublisherAdRequest) : Observable.OnSubscribe<NativeCustomTemplateAd> {

    /**
     * A null from this delegate at subscription time completes the stream at once, without
     * building a loader.
     */
    private val contextRef: Context? by WeakRef(context)

    override fun call(subscriber: Subscriber<in NativeCustomTemplateAd>) {
        val innerSubscriber = SafeSubscriber<NativeCustomTemplateAd>(subscriber)
        val context = contextRef
        if (context == null) {
            innerSubscriber.onCompleted()
            return
        }

        // The listener gets the SafeSubscriber, so callbacks that arrive after the stream has
        // ended are dropped instead of reaching the caller's subscriber.
        val emittingAdListener = EmittingAdListener(innerSubscriber)
        // The same listener instance is passed twice so that both success and failure reach the
        // one subscriber; no click listener is given for the template.
        val adLoader = AdLoader.Builder(context, adUnitId)
                .forCustomTemplateAd(
                        templateId,
                        emittingAdListener,
                        null)
                .withAdListener(emittingAdListener)
                .withNativeAdOptions(NativeAdOptions.Builder()
                        .setMediaAspectRatio(2)
                        .setRequestMultipleImages(true)
                        .build()
                ).build()

        adLoader.loadAd(adRequest)
    }

    /**
     * Forwards the loaded template ad or the load failure to the subscriber.
     */
    private class EmittingAdListener(private val subscriber: Subscriber<NativeCustomTemplateAd>) : AdListener(), NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener {
        override fun onCustomTemplateAdLoaded(ad: NativeCustomTemplateAd) {
            subscriber.onNext(ad)
            subscriber.onCompleted()
        }

        override fun onAdFailedToLoad(errorCode: Int) {
            super.onAdFailedToLoad(errorCode)
            val exception = DFPAdRequestException.fromCode(errorCode)
            if (exception != null) {
                subscriber.onError(exception)
            } else {
                subscriber.onCompleted()
            }
        }
    }

    companion object {

        fun create(
                context: Context,
                adUnitId: String,
                templateId: String,
                adRequest: PublisherAdRequest): Observable<NativeCustomTemplateAd> {
            // unsafeCreate adds no subscriber guard of its own, which is why call wraps the
            // subscriber; the schedulers keep loader creation and loadAd on the main thread.
            return Observable.unsafeCreate(DfpTemplateAdOnSubscribe(context, adUnitId, templateId
                    , adRequest)).subscribeOn(AndroidSchedulers.mainThread()).unsubscribeOn(AndroidSchedulers.mainThread())
        }
    }
}
