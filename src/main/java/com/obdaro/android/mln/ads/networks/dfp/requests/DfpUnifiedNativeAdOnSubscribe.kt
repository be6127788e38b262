/*
 * Loads one unified native ad through the SDK's AdLoader and exposes it as an Observable that
 * emits the ad and completes. Each subscription builds a fresh loader on the main thread, with
 * video set to start muted and multiple images requested, and starts loading at once. Failures are
 * mapped by DFPAdRequestException.fromCode, so no-fill completes with no item and other codes end
 * in an error.
 */
package com.obdaro.android.mln.ads.networks.dfp.requests

import android.content.Context
import com.obdaro.android.mln.ads.networks.dfp.DFPAdRequestException
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber

class DfpUnifiedNativeAdOnSubscribe(
		context: Context,
		private val adUnitId: String,
		private val adRequest: PublisherAdRequest) : Observable.OnSubscribe<UnifiedNativeAd> {

	/**
	 * Read once per subscription; a null value ends that subscription with onCompleted before any
	 * request is made.
	 */
	private val contextRef: Context? by WeakRef(context)

	override fun call(subscriber: Subscriber<in UnifiedNativeAd>) {
		// Callbacks go through this wrapper, so a late second event after completion or error is
		// ignored.
		val innerSubscriber = SafeSubscriber<UnifiedNativeAd>(subscriber)
		val context = contextRef
		if (context == null) {
			innerSubscriber.onCompleted()
			return
		}

		// This listener is registered for the native ad and as the loader's ad listener.
		val emittingListener = EmittingListener(innerSubscriber)
		val videoOptions = VideoOptions.Builder().setStartMuted(true).build()
		AdLoader.Builder(context, adUnitId)
				.forUnifiedNativeAd(emittingListener)
				.withAdListener(emittingListener)
				.withNativeAdOptions(NativeAdOptions.Builder()
						.setVideoOptions(videoOptions)
						.setMediaAspectRatio(2)
						.setRequestMultipleImages(true)
						.build())
				.build()
				.loadAd(adRequest)
	}

	private class EmittingListener(val subscriber: Subscriber<UnifiedNativeAd>) : AdListener(), UnifiedNativeAd.OnUnifiedNativeAdLoadedListener {
		override fun onUnifiedNativeAdLoaded(ad: UnifiedNativeAd) {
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
		/**
		 * unsafeCreate adds no subscriber guard, which is why call wraps the subscriber; the two
		 * schedulers put loader creation and loadAd on the main thread.
		 */
		fun create(
				context: Context,
				adUnitId: String,
				adRequest: PublisherAdRequest): Observable<UnifiedNativeAd>
				= Observable.unsafeCreate(DfpUnifiedNativeAdOnSubscribe(context, adUnitId, adRequest))
				.subscribeOn(AndroidSchedulers.mainThread())
				.unsubscribeOn(AndroidSchedulers.mainThread())
	}

}
