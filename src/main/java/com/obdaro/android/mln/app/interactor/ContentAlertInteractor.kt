/*
 * Fetches the content alerts for a uri and delivers them sorted, leaving out any the user
 * dismissed. One request runs at a time, because a new request or cancelRequest unsubscribes the
 * previous one. The dismissed guids live in a string set in shared preferences that dismiss
 * rewrites. A request therefore filters against that set as it stood when the request started.
 * Failures and empty results both end in onNoAlertsVisible, so a receiver only ever gets a
 * non-empty list or that one call.
 */
package com.obdaro.android.mln.app.interactor

import android.content.SharedPreferences
import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Requests the alerts a uri names, newest first, leaving out those the user dismissed (their
 * guids are kept in the shared preferences).
 */
interface ContentAlertInteractor {
    fun requestAlerts(uri: MlnUri, receiver: Receiver)
    fun cancelRequest()
    fun dismiss(alert: ContentAlert)

    interface Receiver {
        fun onAlerts(alerts: List<@JvmSuppressWildcards ContentAlert>)
        fun onNoAlertsVisible()
    }

    class Impl(private val service: ContentAlertService, private val prefs: SharedPreferences) : ContentAlertInteractor {
        private var subscription: Subscription? = null

        private val dismissed: Set<String>
            get() = prefs.getStringSet(PREF_DISMISSED_ALERTS, null) ?: emptySet()

        override fun requestAlerts(uri: MlnUri, receiver: Receiver) {
            // The earlier request is cancelled first, so its results can no longer reach its
            // receiver.
            cancelRequest()
            // The set is read once, so an alert dismissed while this request is in flight still
            // passes this request's filter.
            val dismissedIds = dismissed
            subscription = service.getAlerts(uri)
                    .filter { it.article.guid !in dismissedIds }
                    .toSortedList { a, b -> Articles.compare(a.article, b.article) }
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ alerts ->
                        if (alerts.isEmpty()) receiver.onNoAlertsVisible() else receiver.onAlerts(alerts)
                    }, { throwable ->
                        Timber.w(throwable, "Unable to get alerts for %s", uri)
                        receiver.onNoAlertsVisible()
                    })
        }

        override fun cancelRequest() {
            subscription?.unsubscribe()
            subscription = null
        }

        override fun dismiss(alert: ContentAlert) {
            // A new set is built with plus instead of changing the one getStringSet returned, as
            // the SharedPreferences contract requires. Dismissing the same guid twice leaves the
            // set unchanged.
            prefs.edit().putStringSet(PREF_DISMISSED_ALERTS, dismissed + alert.article.guid).apply()
        }
    }

    companion object {
        const val PREF_DISMISSED_ALERTS = "ContentAlertInteractor.DISMISSED_ALERTS"
    }
}
