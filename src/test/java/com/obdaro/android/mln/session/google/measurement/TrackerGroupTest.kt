/*
 * Checks that a TrackerGroup built from JSON sends an event only for the trackers that pass
 * sampling. The test empties the hit store and swaps the static dispatcher of GoogleAnalytics for
 * one that posts to a MockWebServer. It then sets the trackers up and records one event. The first
 * batch the server receives must carry the kept tracker's id and not the dropped one.
 */
package com.obdaro.android.mln.session.google.measurement

import com.obdaro.android.tools.data.DataUtils
import com.ixrotor.android.mln.measurement.GoogleAnalytics
import com.ixrotor.android.mln.measurement.dispatcher.Dispatcher
import com.ixrotor.android.mln.measurement.dispatcher.GoogleAnalyticsService
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TrackerGroupTest {
    @Test
    fun samplingDropsTheHitOfATrackerBelowTheUsersValue() {
        val server = MockWebServer().apply { enqueue(MockResponse()); start() }
        val app = RuntimeEnvironment.getApplication()
        val ga = GoogleAnalytics.getInstance(app)
        // the store outlives earlier tests' applications in this JVM: their hits would crowd the first twenty
        GAHitsRegister.getInstance(app).clearAllTables()
        // The batches go to the local server instead of the fixed analytics host.
        val service = Retrofit.Builder().baseUrl(server.url("/")).addConverterFactory(ScalarsConverterFactory.create())
                .build().create(GoogleAnalyticsService::class.java)
        // The field is static, so it is set on null. It has to be swapped before trackEvent so
        // that the event's batch goes through this dispatcher.
        GoogleAnalytics::class.java.getDeclaredField("dispatcher").apply { isAccessible = true }
                .set(null, Dispatcher(service, GAHitsRegister.getInstance(app).hitDao()))

        val group = DataUtils.gson().fromJson("""{"trackers":[{"id":"UA-KEPT","sampling_rate":"50"},
            {"id":"UA-DROPPED","sampling_rate":"30"}]}""", TrackerGroup::class.java)
        // With 30 passed here, the tracker rated 50 must send and the one rated 30 must not, as
        // the asserts below check.
        group.setupTrackers(ga, "App", "1.0", 30, "client", false)
        group.trackEvent("Application", "Push Subscription", "weather : true", 0)

        // takeRequest returns null after ten seconds without a request, and the !! then fails the
        // test; the batch text is passed as the assert message so a failure shows what was sent.
        val batch = server.takeRequest(10, TimeUnit.SECONDS)!!.body.readUtf8()
        assertTrue(batch, batch.contains("tid=UA-KEPT"))
        assertFalse(batch, batch.contains("UA-DROPPED"))
        server.shutdown()
    }
}
