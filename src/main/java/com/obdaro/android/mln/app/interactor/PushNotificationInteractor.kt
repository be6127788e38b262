/*
 * Forwards each push from the given observable to a single receiver on the main thread until
 * monitoring ends.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.android.mln.content.data.PushMessage
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/** Passes each push that arrives while monitoring to one receiver, on the main thread. */
interface PushNotificationInteractor {
    fun monitorAlerts(receiver: Receiver)
    fun endMonitoring()

    interface Receiver {
        fun onNewPush(message: PushMessage)
    }

    class Impl(private val observable: Observable<PushMessage>) : PushNotificationInteractor {
        private var subscription: Subscription? = null

        override fun monitorAlerts(receiver: Receiver) {
            // A second call replaces the first receiver instead of adding to it.
            endMonitoring()
            subscription = observable
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ receiver.onNewPush(it) }, { Timber.w(it, "Push monitoring failed") })
        }

        override fun endMonitoring() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
