/*
 * Drives MLNSession with a clock the test sets by hand and a recorder that logs each call it
 * receives, to check event delivery and the idle rule that starts a new session. now begins at the
 * epoch and is moved forward between pause and resume. Calls turns each callback into a string,
 * and its onEvent casts every event to PushSubscriptionEvent.
 */
package com.obdaro.android.mln.session

import android.app.Activity
import android.content.Context
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.session.events.generic.PushSubscriptionEvent
import com.obdaro.android.mln.session.firebase.FirebaseAnalyticsRecorder
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.threeten.bp.Clock
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZoneOffset

@RunWith(RobolectricTestRunner::class)
class MLNSessionTest {
    private var now = Instant.EPOCH
    /**
     * The clock's instant is whatever now holds, in UTC; withZone returns the same clock, so a
     * change of zone is ignored.
     */
    private val clock = object : Clock() {
        override fun getZone() = ZoneOffset.UTC
        override fun withZone(zone: ZoneId?) = this
        override fun instant() = now
    }

    private class Calls : BaseEventRecorder() {
        val seen = mutableListOf<String>()
        override fun attach(context: Context, appName: String, appVersion: String) { seen += "attach" }
        override fun startSession(context: Context, appName: String, appVersion: String, info: ReadableSessionInfo) { seen += "start" }
        override fun onActivityResumed(activity: Activity) { seen += "resumed" }
        override fun onEvent(event: Event) { seen += (event as PushSubscriptionEvent).eventLabel }
    }

    @Test
    fun eventAndLifecycleReachTheRecordersAndTenIdleMinutesStartANewSession() {
        val calls = Calls()
        // The Firebase recorder is passed alongside Calls, and Calls must still see every
        // callback.
        MLNSession.create(RuntimeEnvironment.getApplication(), clock, false, listOf(FirebaseAnalyticsRecorder(), calls))
        val activity = Robolectric.buildActivity(Activity::class.java).setup()

        val session = MLNSession.getExistingInstance(RuntimeEnvironment.getApplication())
        session.recordEvent(session.eventFactory.createPushSubscriptionEvent("weather", true))
        // 599 s idle is under ten minutes, so the resume stays in the same session; the following
        // 600 s gap starts a new session before the resume is delivered.
        activity.pause(); now = now.plusSeconds(599); activity.resume()
        activity.pause(); now = now.plusSeconds(600); activity.resume()

        // attach and start come from create, the first resumed comes from setup, and the push
        // event arrives as its label "weather : true".
        assertEquals(listOf("attach", "start", "resumed", "weather : true", "resumed", "start", "resumed"), calls.seen)
    }
}
