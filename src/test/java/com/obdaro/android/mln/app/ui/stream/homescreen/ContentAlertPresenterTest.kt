/*
 * Tests the content alert presenter against a fake service that returns two alerts, with pubEpoch
 * 1 and 2. The presenter prepares and shows the newest alert. Opening it navigates to the alert's
 * link and removes its stream data. The dismissal is kept in the shared preferences, so a new
 * presenter then shows the older alert.
 */
package com.obdaro.android.mln.app.ui.stream.homescreen

import android.content.Context
import android.os.Looper
import com.obdaro.android.mln.app.interactor.ContentAlertInteractor
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.mlndata.alerts.ContentAlert
import com.obdaro.mlndata.alerts.ContentAlertService
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.network.util.OkUtil
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import rx.Observable

@RunWith(RobolectricTestRunner::class)
class ContentAlertPresenterTest {
    /**
     * Both presenters in a test share these preferences; that is how the second one knows which
     * alert was dismissed.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("alerts", Context.MODE_PRIVATE)
    private val service = object : ContentAlertService(null, null, true) {
        override fun getAlerts(uri: MlnUri): Observable<ContentAlert> =
                Observable.from(listOf(alert("older", 1), alert("newer", 2)))
    }
    private val removed = mutableListOf<StreamData>()
    /**
     * Any removal through this data's remover is recorded so the test can check it.
     */
    private val data = ContentAlertStreamData(StreamData.Remover { removed += it }, "alert", MlnJumpUri(SubcategoryType.PUSH))

    private fun alert(guid: String, epoch: Long) = ContentAlert(OkUtil.gson().fromJson(
            """{"guid": "$guid", "title": "$guid title", "pubEpoch": $epoch, "link": "https://example.invalid/$guid"}""",
            Article::class.java))

    /**
     * Keeps the last title shown and the fallback URL passed to navigate.
     */
    private class View : AlertPresenter.View {
        var title: String? = null
        var opened: String? = null
        override fun setAlert(title: String?) { this.title = title }
        override fun navigate(clickAction: ClickAction?, fallbackUrl: String?) { opened = fallbackUrl }
    }

    private fun preparedPresenter(): Pair<ContentAlertPresenter, View> {
        // The third argument never emits.
        val presenter = ContentAlertPresenter(data, ContentAlertInteractor.Impl(service, prefs), Observable.never())
        var prepared = false
        presenter.prepare(object : Preparable.PrepListener {
            override fun onPrepComplete() { prepared = true }
            override fun onPrepBackgrounded() {}
        })
        // Preparation finishes only after the main looper has run, so prepared is checked after
        // idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(prepared)
        return presenter to View().also { presenter.attachView(it) }
    }

    @Test
    fun showsTheNewestAlertAndOpeningDismissesIt() {
        val (presenter, view) = preparedPresenter()
        // "newer" has the higher pubEpoch (2 against 1), so it is shown.
        assertEquals("newer title", view.title)

        presenter.openAlert()
        // The alert's link reaches the view as the fallback URL.
        assertEquals("https://example.invalid/newer", view.opened)
        assertEquals(listOf<StreamData>(data), removed)

        // The newer alert was dismissed and stored in the same preferences, so the next presenter
        // shows the older one.
        assertEquals("older title", preparedPresenter().second.title)
    }
}
