/*
 * Drives the weather location screen end to end under Robolectric. It starts the app, opens the
 * location search from the channel selection activity and waits until the suggestion adapter shows
 * the expected channels. It then presses Done twice and checks which channel ids the push module's
 * weather manager holds. The main looper is idled after setup and after the real pick, so that
 * work posted to it has run before anything is asserted.
 */
package com.obdaro.android.mln.weather

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.Toolbar
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.search.WeatherSearchCompleteView
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import standin.Backend

/**
 * ConscryptMode OFF keeps Robolectric from installing Conscrypt as the security provider. The
 * qualifier runs every test here on a 2000dp-tall configuration.
 */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h2000dp")
class WeatherSearchTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun searchAddsTheChannelFound() {
        WeatherApp.start()
        val manager = MobileLocalNews.getPushModule().pushManager.weatherManager
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // what that posted to the main looper, so the screen is settled before the click.
        val activity = Robolectric.buildActivity(ChannelSelectionActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // "Add location" opens the search with the nearest channels, "Find Nearby" first (at the default location).
        activity.findViewById<View>(R.id.button_add_location).performClick()
        // The search field is the action view of the toolbar's first menu item. The item is kept
        // so the last assertion can check that it collapsed.
        val item = activity.findViewById<Toolbar>(R.id.toolbar).menu.getItem(0)
        val field = item.actionView as WeatherSearchCompleteView
        // names() reads the adapter again on every call, so waitFor sees fresh results. It casts
        // each entry to WeatherContentChannel and fails if the adapter holds anything else.
        fun names() = (0 until field.adapter.count).map { (field.adapter.getItem(it) as WeatherContentChannel).name }
        // The list must match exactly and in this order, "Find Nearby" included; the wait ends
        // only once it does.
        AppRun.waitFor { names() == listOf("Find Nearby", "Springfield", "Shelbyville") }

        // Done on the "Find Nearby" entry (as its completion leaves it) adds no location.
        field.setText("Find Nearby", false)
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(emptyList<String>(), manager.allSubscriptions.map { it.channel.id })

        // Done on a search picks its first result.
        field.setText("shel")
        AppRun.waitFor { names() == listOf("Shelbyville") }
        field.onEditorAction(EditorInfo.IME_ACTION_DONE)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("wx-shelbyville"), manager.allSubscriptions.map { it.channel.id })
        // After a channel is picked, the search action view is collapsed again.
        assertFalse(item.isActionViewExpanded)
    }
}
