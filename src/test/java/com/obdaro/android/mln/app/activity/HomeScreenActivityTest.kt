package com.obdaro.android.mln.app.activity

import android.os.Looper
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.fragment.AlertIconOptionsFragment
import com.obdaro.android.mln.app.ui.stream.homescreen.CategoryTileViewHolder
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.push.NotificationCountDrawable
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.ConscryptMode
import org.robolectric.Shadows.shadowOf
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class HomeScreenActivityTest {
    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun startBackend() {
            backend = Backend.start()
        }

        @AfterClass @JvmStatic
        fun stopBackend() = backend.close()
    }

    private val home get() = AppRun.start() as HomeScreenActivity

    private fun HomeScreenActivity.tiles(): List<CategoryTileViewHolder> {
        val recycler = findViewById<RecyclerView>(R.id.recycler)
        return (0 until recycler.childCount).mapNotNull { recycler.getChildViewHolder(recycler.getChildAt(it)) as? CategoryTileViewHolder }
    }

    @Test
    fun listsTheSampleCategoriesAndATileOpensItsCategory() {
        val activity = home
        val tiles = activity.tiles()
        assertEquals(listOf("News", "Weather", "Listen", "Alerts"), tiles.map { it.itemView.findViewById<TextView>(R.id.title).text.toString() })

        tiles[0].itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(ViewCategoryActivity::class.java.name, opened.component!!.className)
    }

    @Test
    fun theAlertBellShowsNinePlusPastNine() {
        val activity = home
        val bell = activity.supportFragmentManager.findFragmentByTag(AlertIconOptionsFragment.TAG) as AlertIconOptionsFragment
        fun badge(count: Int): NotificationCountDrawable {
            bell.setAlertCount(count)
            shadowOf(Looper.getMainLooper()).idle()
            return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_notification_id).icon as NotificationCountDrawable
        }
        assertEquals("9", badge(9).text.get())
        assertEquals("9+", badge(10).text.get())
        assertFalse(badge(0).text.isPresent)
    }
}
