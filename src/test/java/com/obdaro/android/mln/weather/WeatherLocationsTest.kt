/*
 * Walks ChannelSelectionActivity through the saved weather locations: the default row, adding
 * channels, the temperature unit, alert toggles, and reordering and deleting. Each step acts on
 * the activity or fragment directly. It then checks both the rows on screen and the subscriptions
 * held by the push module's weatherManager and the weather module's state.
 */
package com.obdaro.android.mln.weather

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.weather.location.ChannelSelectionActivity
import com.obdaro.android.mln.weather.location.WeatherLocationListFragment
import com.obdaro.mlndata.weather.service.WeatherService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h2000dp") // every row on screen
class WeatherLocationsTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    @Test
    fun savedLocations() {
        WeatherApp.start()
        val discovery = MobileLocalNews.getWeatherModule().discovery
        val manager = MobileLocalNews.getPushModule().pushManager.weatherManager
        val state = MobileLocalNews.getWeatherModule().state
        val activity = Robolectric.buildActivity(ChannelSelectionActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.conditions_list)
        // Only attached children are searched, which is why the screen is made tall enough to hold
        // every row. The helper waits until a row with that name is bound, then returns it.
        fun row(name: String): View {
            AppRun.waitFor { (0 until list.childCount).any { list.getChildAt(it).findViewById<TextView>(R.id.location_name)?.text?.toString() == name } }
            return (0 until list.childCount).map(list::getChildAt).first { it.findViewById<TextView>(R.id.location_name)?.text?.toString() == name }
        }
        // Rows fill in after binding, so the text is awaited rather than read once.
        fun TextView.waitText(text: String) = AppRun.waitFor { this.text.toString() == text }

        // The default channel heads the list with its conditions.
        row("Springfield").findViewById<TextView>(R.id.temperature).waitText("72°")

        // Adding (what a search result does) lists the channel, with its alert, and makes it the shown one.
        activity.onChannelFound(discovery.lookupChannelById("wx-shelbyville").toBlocking().first())
        // Channels are listed in the order they are added. The last one added becomes the active
        // channel, as the asserts below expect.
        activity.onChannelFound(discovery.lookupChannelById("wx-springfield").toBlocking().first())
        val shelbyville = row("Shelbyville")
        shelbyville.findViewById<TextView>(R.id.condition_name).waitText("Flood Watch")
        assertEquals(listOf("wx-shelbyville", "wx-springfield"), manager.allSubscriptions.map { it.channel.id })
        assertEquals("wx-springfield", state.userActivatedChannelId.orNull())

        // Units: Celsius everywhere.
        activity.findViewById<View>(R.id.button_celsius).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WeatherService.Units.METRIC, state.temperatureUnit)
        // The row found earlier is checked again, so the unit change has to reach rows already on
        // screen.
        shelbyville.findViewById<TextView>(R.id.temperature).waitText("10°")

        // Alerts on, then off, for a channel.
        val bell = shelbyville.findViewById<View>(R.id.bell)
        assertEquals("Alerts off", bell.contentDescription)
        // Each click flips the channel's subscription and the bell's content description together.
        bell.performClick()
        assertTrue(manager.isSubscribed("wx-shelbyville"))
        assertEquals("Alerts on", bell.contentDescription)
        bell.performClick()
        assertFalse(manager.isSubscribed("wx-shelbyville"))

        // Reorder and delete, as the list's drag and swipe do.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.location_list) as WeatherLocationListFragment
        val first = list.getChildAdapterPosition(row("Shelbyville"))
        // move takes adapter positions, and moving the first row down one swaps the two
        // subscriptions.
        fragment.move(first, first + 1)
        assertEquals(listOf("wx-springfield", "wx-shelbyville"), manager.allSubscriptions.map { it.channel.id })
        // The position is looked up again because the move changed it. Idling lets the removal
        // finish before the subscriptions are read.
        fragment.delete(list.getChildAdapterPosition(row("Shelbyville")) )
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("wx-springfield"), manager.allSubscriptions.map { it.channel.id })
    }
}
