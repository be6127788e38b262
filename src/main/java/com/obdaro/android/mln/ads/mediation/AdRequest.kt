/*
 * Base type for one source in an ad waterfall. The private constructor lets only the nested
 * classes extend it directly, and each format subclass fixes the type label used in logs.
 * SafeAdRequest wraps another request so that a failure becomes an empty result and the wrapped
 * request is skipped from then on.
 */
package com.obdaro.android.mln.ads.mediation

import android.content.Context
import com.ixrotor.android.mln.kotlin.extensions.CheckedWeakRef
import java.util.concurrent.TimeUnit
import rx.Observable
import timber.log.Timber

abstract class AdRequest<AD>
private constructor(val type: String) {
	fun toLoggable(): String {
		// Unwraps a safe wrapper so the log shows the inner class, for example "<Safe[Banner] -
		// X(name)>".
		val req = if (this is SafeAdRequest<*>) request else this
		return "<$type - ${req.javaClass.simpleName}($name)>"
	}

	/* Really just to make logs easier to read */
	abstract val name: String

	abstract fun requestAd(context: Context, targeting: AdTargeting): Observable<AD>
	abstract val timeOut: Int?

	class SafeAdRequest<AD>(val request: AdRequest<AD>, private val requestTimeOut: Int) :
			AdRequest<AD>("Safe[${request.type}]") {

		@Volatile
		var failed = false

		override fun requestAd(context: Context, targeting: AdTargeting): Observable<AD> {
			val contextRef: Context by CheckedWeakRef(context)
			// The failed flag is checked at subscription time, not at call time, so a request that
			// failed in an earlier waterfall is skipped.
			return Observable.defer {
				if (failed) {
					Timber.d("Skipping request %s because it has failed before", request.toLoggable())
					Observable.empty()
				} else {
					request.requestAd(contextRef, targeting)
							.timeout(timeOut!!.toLong(), TimeUnit.MILLISECONDS)
							.doOnError { error ->
								Timber.w(error, "Failure while attempting to request ad from %s", request.toLoggable())
								// Never reset here, so a request that fails once stays skipped for
								// the life of this wrapper. The field is volatile so other threads
								// see the change.
								failed = true
						}
							.onErrorResumeNext(Observable.empty())
				}
			}
		}

		override val timeOut: Int?
			get() = requestTimeOut
		override val name: String
			get() = request.name
	}

	abstract class Related : AdRequest<AdResponse.Related>("Related")

	abstract class Stream : AdRequest<AdResponse.Stream>("Stream")

	abstract class Video : AdRequest<AdResponse.Video>("Video")

	abstract class AppOpen : AdRequest<AdResponse.AppOpen>("AppOpen")

	abstract class MixedMode : AdRequest<AdResponse.Mixed>("MixedMode")

	abstract class Banner : AdRequest<AdResponse.Banner>("Banner")
}
