/*
 * Opens the app on an article link, flips the push subscription switch and shares, then waits
 * until every expected measurement parameter appears in the bodies of the /batch posts that the
 * Backend rule recorded. freshProcess clears the measurement client's static singletons before
 * each test, so this test's hits come from a newly created client.
 */
package com.obdaro.android.mln.session

import android.os.Looper
import android.view.Window
import androidx.appcompat.widget.SwitchCompat
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.measurement.GoogleAnalytics
import com.ixrotor.android.mln.measurement.register.GAHitsRegister
import org.junit.Before
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.fakes.RoboMenuItem
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class AnalyticsRunTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /**
     * Each name must match a static field declared on that class, or getDeclaredField throws and
     * the test stops before it runs.
     */
    @Before
    fun freshProcess() {
        // a device starts each run in a new process; here the measurement client's singletons outlive earlier test classes
        listOf(GoogleAnalytics::class.java to "googleAnalytics", GoogleAnalytics::class.java to "dispatcher", GAHitsRegister::class.java to "INSTANCE")
            .forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    }

    @Test
    fun articleViewSubscriptionAndShareReachTheMeasurementBatches() {
        val activity = AppRun.start("mln://nav/news/local/a1")
        activity.findViewById<SwitchCompat>(R.id.deally_bop).performClick()
        // The share menu item is passed to onMenuItemSelected directly as a RoboMenuItem.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(R.id.share))
        shadowOf(Looper.getMainLooper()).idle()

        // The expected fragments are URL-encoded as they appear in the hits: %20 is a space, %3A a
        // colon and %2F a slash.
        val wanted = listOf("sc=start", "cd=News%20-%20Local%20-%20Article%20Screen&", "t=pageview",
            "ea=Push%20Subscription&ec=Application&el=local-news%20%3A%20true", "ea=Share&ec=Application&el=https%3A%2F%2Fwww.channel7.example%2Fnews%2Fa1")
        // The list is copied while holding its lock, and each body is cloned so that reading it
        // does not use up the recorded buffer for later checks.
        fun hits() = synchronized(backend.posts) { backend.posts.filter { it.path == "/batch" }.joinToString("\n") { it.body.clone().readUtf8() } }
        AppRun.waitFor { wanted.all { it in hits() } }
    }
}
