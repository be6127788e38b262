/*
 * Runs a waterfall of ad requests in order. Each request is subscribed only if every earlier one
 * emitted nothing, and the first real ad ends the chain. Placeholder results go to a bus for
 * observePlaceholder subscribers and are filtered out, so the waterfall keeps going. Unless
 * crashOnFailure is set, each request is wrapped so that its errors and timeouts turn into empty
 * results.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import kotlin.collections.map
import kotlin.lazy
import rx.Observable
import rx.subjects.PublishSubject
import timber.log.Timber

class AdMediator<AD>(
		val waterfall: List<AdRequest<AD>>,
		val targeting: AdTargeting,
		private val crashOnFailure: Boolean = false
) {

	interface Placeholder

	companion object {
		const val NO_SELECTION_WAIT_SECONDS = 25
		/**
		 * Per-request timeout, in milliseconds, given to each SafeAdRequest wrapper.
		 */
		const val DEFAULT_ADAPTER_TIMEOUT_MILLIS = 10000
	}

	/**
	 * Built once on first use, so each wrapper's failed flag lasts across later calls to request.
	 */
	private val shutoffOnErrorWaterfall: List<AdRequest<AD>> by lazy {
		waterfall.map { AdRequest.SafeAdRequest(it, DEFAULT_ADAPTER_TIMEOUT_MILLIS) }
	}

	/**
	 * A PublishSubject only delivers to current subscribers, so placeholders fired before anyone
	 * subscribes are lost.
	 */
	internal val placeholderBus: PublishSubject<Placeholder> = PublishSubject.create()
	fun observePlaceholder() = placeholderBus.asObservable()!!

	fun request(context: Context): Observable<AD> {
		if (!targeting.enableAds) {
			Timber.i("No-Oping ad request because this spot is disabled %s", targeting.toLoggable())
			return Observable.empty()
		}

		// Starting from empty, each request is chained with switchIfEmpty. For requests A and B, B
		// is subscribed only if A completes after emitting only placeholders or nothing at all.
		val requests = with(if (crashOnFailure) {
			waterfall
		} else {
			shutoffOnErrorWaterfall
		}, {
			var observable: Observable<AD> = Observable.empty()
			forEach { request ->
				observable = observable.switchIfEmpty(Observable.defer {
					Timber.v("Requesting %s - %s", request.toLoggable(), targeting.toLoggable())
					request.requestAd(context, targeting)
							.doOnNext {
								Timber.d("Filled %s with ad %s", request.toLoggable(), it)
								if (it is Placeholder) {
									Timber.d("Filled ad was Placeholder, firing to bus. Will continue waterfall.")
									placeholderBus.onNext(it)
								}
							}
							.filter { it !is Placeholder }
				})
			}
			observable
		})

		return requests.doOnCompleted { Timber.v("AdMediation chain completed") }
	}

}
