/*
 * Wraps a Facebook native ad request as an RxJava 1 Observable that emits at most one NativeAd and
 * then completes. requestNativeAd builds the Observable, subscribes on the Android main thread and
 * drops items under backpressure. Each subscription creates and loads a fresh NativeAd, and the
 * listener callbacks decide whether the subscriber receives the ad, an empty completion or an
 * error.
 */
package com.obdaro.android.mln.ads.networks.facebook

import android.content.Context

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

import timber.log.Timber

class FacebookNativeOnSubscribe(context: Context, private val placementId: String) : Observable.OnSubscribe<NativeAd> {
    /**
     * When the WeakRef delegate yields null, call completes the subscriber at once without
     * creating an ad.
     */
    private val context by WeakRef(context)

    companion object {
        // Facebook error code reported when no ad is available
        private const val NO_FILL = 1001

        @JvmStatic
        fun requestNativeAd(context: Context, placementId: String): Observable<NativeAd> {
            // unsafeCreate does not wrap the subscriber, which is why call wraps it in
            // SafeSubscriber itself. subscribeOn makes the NativeAd construction and loadAd run on
            // the main thread.
            return Observable.unsafeCreate(FacebookNativeOnSubscribe(context, placementId))
                .subscribeOn(AndroidSchedulers.mainThread())
                .onBackpressureDrop()
        }
    }

    override fun call(sub: Subscriber<in NativeAd>) {
        // SafeSubscriber drops events that arrive after the first onCompleted or onError, so a
        // late listener callback cannot reach the downstream subscriber.
        val subscriber = SafeSubscriber(sub)
        val nativeAd = (context ?: return subscriber.onCompleted()).run { NativeAd(this, placementId) }

        nativeAd.setAdListener(object : NativeAdListener {
            override fun onAdClicked(ad: Ad) {
                Timber.v("Facebook ad was clicked")
            }

            override fun onMediaDownloaded(ad: Ad?) {
                Timber.v("Facebook ad media downloaded")
            }

            // A NO_FILL code is treated as an empty result and only completes. Any other code
            // becomes onError with a RuntimeException that carries the SDK message.
            override fun onError(ad: Ad, error: AdError) {
                val noFill = error.errorCode == NO_FILL
                if (noFill) {
                    Timber.d("No facebook fill found")
                } else {
                    Timber.d("Failed to load ad: (code %s) %s", error.errorCode, error.errorMessage)
                }
                if (noFill) {
                    subscriber.onCompleted()
                } else {
                    subscriber.onError(RuntimeException(error.errorMessage))
                }
            }

            override fun onAdLoaded(ad: Ad) {
                // Emits only when the callback refers to the ad created for this subscription and
                // that ad is not invalidated. Otherwise the stream completes empty, so subscribers
                // never receive another ad or a stale one.
                if (ad == nativeAd && !ad.isAdInvalidated) {
                    Timber.d("Facebook ad loaded %s", ad)
                    subscriber.onNext(nativeAd)
                    subscriber.onCompleted()
                } else {
                    Timber.v("Ad loaded but unable to display because it wasn't the one requested or ad was invalid: %s", ad)
                    subscriber.onCompleted()
                }

            }

            override fun onLoggingImpression(ad: Ad?) {
                Timber.d("Facebook logging impression for %s", ad)
            }
        })
        // The listener is set before loadAd, so every load outcome reaches the subscriber.
        nativeAd.loadAd()
    }
}
