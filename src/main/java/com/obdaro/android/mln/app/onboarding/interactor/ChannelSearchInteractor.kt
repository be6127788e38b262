/*
 * Looks up weather content channels near a location and hands them to a caller's Receiver on the
 * main thread. Impl starts a search through WeatherModule and routes the outcome through its own
 * onSuccess and onError, keyed by the Receiver passed in; cancel stops the pending search.
 */
package com.obdaro.android.mln.app.onboarding.interactor

import android.content.Context
import android.location.Location

import com.obdaro.android.mln.app.injection.WeatherModule
import com.obdaro.android.tools.rx.KeyedSingleSubscriber
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

interface ChannelSearchInteractor {

    interface Receiver {
        fun onChannelsFound(channels: List<WeatherContentChannel>)
    }

    fun searchByGeo(location: Location, receiver: Receiver)
    fun cancel()

    class Impl(context: Context, private val weatherModule: WeatherModule) : ChannelSearchInteractor, KeyedSingleSubscriber.Receiver<Receiver, List<WeatherContentChannel>>{
        private var context: Context? by WeakRef(context)
        private var subscription: Subscription? = null

        override fun searchByGeo(location: Location, receiver: Receiver) {
            // When the context delegate yields null, no search starts and the receiver is never
            // called.
            context?.let {
                subscription = weatherModule.searchByGeo(location, it)
                        .observeOn(AndroidSchedulers.mainThread())
                        .toList()
                        .toSingle()
                        .subscribe(KeyedSingleSubscriber.create(this, receiver))
            }
        }

        override fun cancel() {
            subscription?.unsubscribe()
        }

        override fun onSuccess(key: Receiver?, value: List<WeatherContentChannel>?) {
            key?.onChannelsFound(value ?: listOf())
        }

        override fun onError(key: Receiver?, throwable: Throwable?) {
            Timber.w(throwable, "Failed to resolve nearby channels")
            // An error reports an empty list, so the receiver cannot tell failure from no channels
            // found.
            key?.onChannelsFound(listOf())
        }
    }
}
