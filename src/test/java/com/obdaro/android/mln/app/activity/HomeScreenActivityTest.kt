/*
 * Drives the home screen through the app. It checks the category tiles, how each selector style
 * lays out the stream, the content alert, the test-mode style picker and the alert badge. Two
 * helpers read the list in different ways: holders sees only the child views that are laid out,
 * while shape walks every adapter item. settle lets background work post its results to the main
 * looper before the next read.
 */
package com.obdaro.android.mln.app.activity

import android.os.Looper
import android.view.Window
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.BuildConfig
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.mln.app.fragment.AlertIconOptionsFragment
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.homescreen.AlertViewHolder
import com.obdaro.android.mln.app.ui.stream.homescreen.CategoryTileViewHolder
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.push.NotificationCountDrawable
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h2000dp")
class HomeScreenActivityTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /**
     * Each read starts the app again, so every test takes it once into a local.
     */
    private val home get() = AppRun.start() as HomeScreenActivity

    /**
     * Ten rounds of idling the main looper and sleeping 50 ms, about half a second, so work from
     * other threads can post back and then be run.
     */
    private fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50) }

    /**
     * Child views whose holder is not a T are dropped, so the result can be empty.
     */
    private inline fun <reified T> HomeScreenActivity.holders(): List<T> {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        return (0 until recycler.childCount).mapNotNull { recycler.getChildViewHolder(recycler.getChildAt(it)) as? T }
    }

    /** A content alert, L live tile, N news list, W weather, S topic scroller, T tile, H highlighted tile, B front-page box ad. */
    private fun HomeScreenActivity.shape(): String {
        // Unlike holders, this covers every adapter position, including cells off screen.
        val adapter = findViewById<RecyclerView>(R.id.recycler).adapter as StreamAdapter
        return (0 until adapter.itemCount).joinToString(" ") {
            // Any cell type not listed shows as "?", which makes an unexpected cell fail the
            // comparisons.
            when (val data = adapter.getCell(it).data) {
                is ContentAlertStreamData -> "A"
                is LiveTileStreamData -> "L"
                is NewsListData -> "N"
                is WeatherStreamData -> "W"
                is ScrollableData -> "S"
                is CategoryTileData -> if (data.highlighted) "H" else "T"
                is MlnStreamData.Box -> "B"
                else -> "?"
            }
        }
    }

    @Test
    fun listsTheSampleCategoriesAndATileOpensItsCategory() {
        val activity = home
        val tiles = activity.holders<CategoryTileViewHolder>()
        // Only the three tiles laid out on screen are read, in their list order.
        assertEquals(listOf("Weather", "Listen", "Alerts"), tiles.map { it.itemView.findViewById<TextView>(R.id.title).text.toString() })

        // The first tile opens ViewCategoryActivity, as the started intent's component shows.
        tiles[0].itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ViewCategoryActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun eachStyleBuildsItsStream() {
        val activity = home
        // The default stream: the alert, a live tile, then news lists, tiles, the box ad, weather
        // and the topic scroller.
        assertEquals("A L N T B W S T N T", activity.shape())
        // The styles are applied in their declaration order, on the same activity, each followed
        // by settle. The last shape equals the default.
        val shapes = SelectorStyleType.values().map {
            activity.getPresenter().setStyle(it.name, activity)
            settle()
            activity.shape()
        }
        assertEquals(listOf("A L T T T B W S T", "A L H H W H S H", "A L H T B W S T T", "A L N T B W S T N T"), shapes)
    }

    @Test
    fun theContentAlertIsShownAndOpeningDismissesIt() {
        val activity = home
        val alert = activity.holders<AlertViewHolder>().first()
        assertEquals("Breaking: Storm warning for the county", alert.itemView.findViewById<TextView>(R.id.alert_text).text.toString())

        // Opening the alert starts an activity and removes the alert from the stream.
        alert.itemView.performClick()
        settle()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.shape().contains("A"))
        // Rebuilding the stream in another style must not bring the dismissed alert back.
        activity.getPresenter().setStyle(SelectorStyleType.TILES.name, activity)
        settle()
        assertFalse(activity.shape().contains("A"))
    }

    @Test
    fun theStylePickerShowsInTestModeOnly() {
        val activity = home
        val picker = activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.style_group)
        assertEquals(BuildConfig.TEST_MODE, picker != null)
        // Without test mode there is no picker, and the equality above has already covered that
        // case.
        if (picker == null) return
        val items = picker.subMenu!!.let { menu -> (0 until menu.size()).map { menu.getItem(it) } }
        assertEquals(listOf("Default style", "Tiles", "Power Strip", "The Highlighter", "Featured Stories"), items.map { it.title.toString() })
        // The third item, Power Strip, gives the same shape as the second entry of the style list.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, items[2])
        settle()
        assertEquals("A L H H W H S H", activity.shape())
    }

    @Test
    fun theAlertBellShowsNinePlusPastNine() {
        val activity = home
        val bell = activity.supportFragmentManager.findFragmentByTag(AlertIconOptionsFragment.TAG) as AlertIconOptionsFragment
        // Sets the count, then idles the looper so the menu icon is updated before it is read.
        fun badge(count: Int): NotificationCountDrawable {
            bell.setAlertCount(count)
            shadowOf(Looper.getMainLooper()).idle()
            return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_notification_id).icon as NotificationCountDrawable
        }
        assertEquals("9", badge(9).text.get())
        // Counts past nine are shown as "9+".
        assertEquals("9+", badge(10).text.get())
        // A count of zero leaves the badge text absent.
        assertFalse(badge(0).text.isPresent)
    }
}
