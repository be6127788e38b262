/*
 * Gives one location fix as an RxJava Observable that reads the providers at subscription time. A
 * stored fix is emitted at once; otherwise a single update is requested from every enabled
 * provider on the main looper. The first answer wins and the listener is removed on completion or
 * unsubscription, including when the timeout fires.
 */
package com.obdaro.android.mln.application.location

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.Subscriptions
import java.util.concurrent.TimeUnit

/** The device's location as one emission: the newest last-known fix, else the next update within the time given. */
class ObservableLocationService(context: Context) {
    private val manager = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    @SuppressLint("MissingPermission")
    fun getLocation(time: Int, unit: TimeUnit): Observable<Location> = Observable.defer {
        val providers = manager.getProviders(true)
        // Takes the stored fix with the greatest time, so fixes at times 5 and 9 give the one at
        // 9.
        val known = providers.mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        if (known != null) Observable.just(known)
        else Observable.create<Location> { subscriber ->
            val listener = object : LocationListener {
                override fun onLocationChanged(location: Location) {
                    // Removing the listener first stops a later provider's answer from emitting
                    // after completion.
                    manager.removeUpdates(this)
                    subscriber.onNext(location)
                    subscriber.onCompleted()
                }
                override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
                override fun onProviderEnabled(provider: String) {}
                override fun onProviderDisabled(provider: String) {}
            }
            // Any unsubscription, the timeout's included, withdraws the outstanding requests.
            subscriber.add(Subscriptions.create { manager.removeUpdates(listener) })
            if (providers.isEmpty()) subscriber.onError(IllegalStateException("No location provider enabled"))
            else providers.forEach { manager.requestSingleUpdate(it, listener, Looper.getMainLooper()) }
        }.subscribeOn(AndroidSchedulers.mainThread())
    }.timeout(time.toLong(), unit)
}
