/*
 * Fetches one device location from ObservableLocationService, passing it the time and unit given
 * at construction, and delivers it to a Receiver on the main thread. Errors are logged and
 * reported as a null location. Only one request is tracked at a time.
 */
package com.obdaro.android.mln.app.onboarding.interactor

import android.location.Location

import com.obdaro.android.mln.application.location.ObservableLocationService
import com.obdaro.android.tools.rx.KeyedSingleSubscriber

import java.util.concurrent.TimeUnit

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

interface LocationInteractor {
    interface Receiver {
        fun onLocation(location: Location?)
    }

    fun getLocation(receiver: Receiver)
    fun cancel()

    class Impl(private val service: ObservableLocationService, private val time: Int, private val unit: TimeUnit): LocationInteractor, KeyedSingleSubscriber.Receiver<Receiver, Location> {
        private var subscription: Subscription? = null

        override fun cancel() {
            subscription?.unsubscribe()
        }

        override fun getLocation(receiver: Receiver) {
            // Drops any earlier request so its receiver is not called once a new one starts.
            subscription?.unsubscribe()
            subscription = service.getLocation(time, unit)
                    .observeOn(AndroidSchedulers.mainThread())
                    .toSingle()
                    .subscribe(KeyedSingleSubscriber.create(this, receiver))
        }

        override fun onSuccess(key: Receiver?, value: Location?) {
            key?.onLocation(value)
        }

        override fun onError(key: Receiver?, throwable: Throwable?) {
            Timber.w(throwable, "Failed to resolve location")
            key?.onLocation(null)
        }

    }
}
