/*
 * Fetches app-wide alerts from AppAlertService for the live tile banner and shows the one the
 * Articles order puts first, or clears the banner. Only one request is live at a time, since each
 * new request cancels the last one.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.mlndata.alerts.AppAlertService
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/** The newest app-wide alert (the live tile). */
class LiveTilePresenter(
        private val data: LiveTileStreamData,
        private val service: AppAlertService,
        refreshes: Observable<String>
) : AlertPresenter(refreshes) {
    private var subscription: Subscription? = null

    override fun requestAlert() {
        cancelRequest()
        // toSortedList emits once, after the source completes, as the whole list sorted by
        // Articles.compare. Results are delivered on the main thread because they update the view.
        subscription = service.alerts
                .toSortedList { a, b -> Articles.compare(a.article, b.article) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ alerts ->
                    if (alerts.isEmpty()) onNoAlert() else onAlert(alerts[0])
                }, { throwable ->
                    Timber.w(throwable, "Unable to get the live tile")
                    // An error is treated like an empty list.
                    onNoAlert()
                })
    }

    override fun cancelRequest() {
        subscription?.unsubscribe()
        // Clearing the field makes a second cancel a no-op.
        subscription = null
    }

    override fun remove() = data.remover.remove(data)

    class Factory(
            private val service: AppAlertService,
            private val refreshes: Observable<String>
    ) : StreamAdapter.PresenterFactory<LiveTileStreamData, View, AlertPresenter> {
        override fun createPresenter(data: LiveTileStreamData): AlertPresenter = LiveTilePresenter(data, service, refreshes)

        override fun canCreate(data: LiveTileStreamData): Boolean = true
    }
}
