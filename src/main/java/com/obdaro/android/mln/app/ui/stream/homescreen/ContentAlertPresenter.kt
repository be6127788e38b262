/*
 * Feeds the content alert banner from a ContentAlertInteractor. requestAlert asks for the alerts
 * of the stream's URI with this presenter as receiver, and the receiver callbacks show the first
 * alert or clear the banner. Opening an alert also dismisses it through the interactor.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import android.content.SharedPreferences
import com.obdaro.android.mln.app.interactor.ContentAlertInteractor
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.alerts.ContentAlertService
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import rx.Observable

/** The newest alert the user has not dismissed; opening it dismisses it. */
class ContentAlertPresenter(
        private val data: ContentAlertStreamData,
        private val interactor: ContentAlertInteractor,
        refreshes: Observable<String>
) : AlertPresenter(refreshes), ContentAlertInteractor.Receiver {

    override fun requestAlert() = interactor.requestAlerts(data.uri, this)

    override fun cancelRequest() = interactor.cancelRequest()

    override fun remove() = data.remover.remove(data)

    override fun onAlerts(alerts: List<ContentAlert>) = onAlert(alerts.first())

    override fun onNoAlertsVisible() = onNoAlert()

    override fun openAlert() {
        // The alert is kept in a local before super.openAlert and onNoAlert run, so dismiss gets
        // the alert that was shown even if those calls change the field. With none shown, a tap
        // does nothing.
        val shown = alert ?: return
        super.openAlert()
        interactor.dismiss(shown)
        onNoAlert()
    }

    class Factory(
            private val service: ContentAlertService,
            private val refreshes: Observable<String>,
            private val prefs: SharedPreferences
    ) : StreamAdapter.PresenterFactory<ContentAlertStreamData, View, AlertPresenter> {
        /**
         * Each presenter gets its own interactor, built on the shared service and preferences.
         */
        override fun createPresenter(data: ContentAlertStreamData): AlertPresenter =
                ContentAlertPresenter(data, ContentAlertInteractor.Impl(service, prefs), refreshes)

        override fun canCreate(data: ContentAlertStreamData): Boolean = true
    }
}
