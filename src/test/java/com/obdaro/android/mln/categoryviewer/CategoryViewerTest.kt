/*
 * Robolectric tests of the category viewer's tabs, each opened by a deep link under the Backend
 * class rule: mixed stream, alerts history, toolbar contrast, live video, photo gallery, video
 * playlist, audio station, radar and the feed error state. open starts the app on a link and
 * returns the resumed page of the viewer's pager. cells waits until the tab's SwipeRefreshLayout
 * stops refreshing and then reads the data behind every adapter cell. field reads a private field
 * by reflection. Tests that expect video to play call onWifi before they open the tab.
 */
package com.obdaro.android.mln.categoryviewer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.material.tabs.TabLayout
import com.google.common.base.Optional
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.AppRun.waitFor
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.networks.mln.stream.MlnStreamData
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamData
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.content.image.GalleryTeaseStreamData
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryHeaderCellData
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryImageData
import com.obdaro.android.mln.app.ui.stream.pushtopic.DateTopperData
import com.obdaro.android.mln.app.ui.stream.video.VideoData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.views.StreamingAudioView
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.android.mln.weather.radar.RadarProvider
import com.obdaro.android.mln.weather.radar.barons.mvp.BaronsRadarFragment
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkInfo
import rx.functions.Func1
import standin.Backend

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class CategoryViewerTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()
    }

    /** The viewer's current tab: the pager's page that is resumed. */
    private fun tabOf(activity: ViewCategoryActivity): Fragment =
        activity.supportFragmentManager.fragments.first { it.isResumed && it.view?.parent == activity.findViewById(R.id.pager) }

    private fun open(link: String) = tabOf(AppRun.start(link) as ViewCategoryActivity)

    /** Videos start on their own on an unmetered network only: the device is on Wi-Fi. */
    private fun onWifi() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java))
        .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true))

    /**
     * Searches the fragment's views as AppRun.views lists them and returns the first of type T, so
     * when several match, the earliest one listed wins.
     */
    private inline fun <reified T : View> Fragment.find(): T = AppRun.views(requireView()).filterIsInstance<T>().first()

    /** The stream's cells once the feed is in. */
    private fun cells(tab: Fragment): List<Any> {
        val adapter = tab.find<RecyclerView>().adapter as StreamAdapter
        // The cells are read only once refreshing has stopped, so they are the cells after the
        // load rather than before it.
        waitFor { !tab.find<SwipeRefreshLayout>().isRefreshing }
        return List(adapter.itemCount) { adapter.getCell(it).data }
    }

    /**
     * Only the class's own declared fields are seen, not inherited ones; a wrong name throws
     * NoSuchFieldException.
     */
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun mixedStreamShowsTeasesAGalleryTeaseAnAdAndAMutedInlineVideoAndRefreshes() {
        onWifi()
        val tab = open("mln://nav/news/top")
        // Waits until the feed cell is in the list before reading it.
        waitFor { cells(tab).any { it is MlnStreamData.Feed } }
        val cells = cells(tab)
        // Content comes in the order v1, g1, a1, a2; the list's cell 1 is cast to the gallery
        // tease, so only the video cell may come before it.
        assertEquals(listOf("v1", "g1", "a1", "a2"), cells.filterIsInstance<ContentStreamData>().map { it.contentData.guid })
        assertEquals(3, (cells[1] as GalleryTeaseStreamData).images.size)
        assertEquals("Channel 7 on the go", cells.filterIsInstance<MlnStreamData.Feed>().single().title)

        // Adapter position 0 is the video cell; its holder gets a media source and a player later,
        // which is why the test waits for both.
        val video = tab.find<RecyclerView>().findViewHolderForAdapterPosition(0) as ArticleTeaseViewHolder.Video
        waitFor { video.mediaSourceObject != null && video.field("player") != null }
        val player = video.field("player") as SimpleExoPlayer
        // On Wi-Fi, the inline video must be muted (volume 0) and set to play.
        assertEquals(listOf(0f, true), listOf(player.volume, player.playWhenReady))

        val refresh = tab.find<SwipeRefreshLayout>()
        // Refreshing is set first so that cells waits for the reload to end; afterwards there are
        // still four content cells, with none added twice.
        refresh.isRefreshing = true
        (tab as MixedStreamFragment).onRefresh()
        assertEquals(4, cells(tab).count { it is ContentStreamData })
    }

    @Test
    fun alertsHistoryHasADateTopperPerDay() {
        val cells = cells(open("mln://nav/alerts/history"))
        // Two date toppers for the two pushes p1 and p2 means the pushes fall on different days.
        assertEquals(2, cells.count { it is DateTopperData })
        assertEquals(listOf("p1", "p2"), cells.filterIsInstance<ContentStreamData>().map { it.contentData.guid })
    }

    /**
     * NATIVE graphics mode makes Robolectric draw real pixels, so the decor view is drawn into a
     * bitmap and colours are read from it.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun toolbarIconsTitleAndTabsStandOutFromTheBar() {
        val window = AppRun.start("mln://nav/news/video").window.decorView
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888).also { window.draw(Canvas(it)) }
        // Collects the screen pixels inside the view's visible rectangle; a view that is off
        // screen has an empty rectangle and gives no pixels.
        fun View.pixels() = Rect().also { getGlobalVisibleRect(it) }.let { r -> (r.left until r.right).flatMap { x -> (r.top until r.bottom).map { y -> screen.getPixel(x, y) } } }
        // what is drawn most in a view is its background
        fun View.background() = pixels().groupingBy { it }.eachCount().maxByOrNull { it.value }!!.key
        val bar = window.findViewById<View>(R.id.appbar).background()
        // A view's contrast is that of its most contrasting pixel against the colour behind it, so
        // an icon passes if any of its pixels stands out; icons must reach 3.0 and the title 4.5.
        fun View.contrast(behind: Int = bar) = pixels().maxOf { ColorUtils.calculateContrast(it, behind) }
        val shown = AppRun.views(window.findViewById(R.id.appbar)).filter { it.isShown }
        assertTrue("up", shown.filterIsInstance<ImageButton>().single().contrast() >= 3.0)
        assertTrue("full screen", shown.filterIsInstance<ActionMenuItemView>().single().contrast() >= 3.0)
        assertTrue("title", ColorUtils.calculateContrast(shown.filterIsInstance<TextView>().single { it.text == "News" }.currentTextColor, bar) >= 4.5)
        // Only tabs with some visible area count, at least two must be visible, and each tab is
        // measured against its own most common colour rather than the bar's.
        val tabs = shown.filterIsInstance<TabLayout.TabView>().filter { it.getGlobalVisibleRect(Rect()) }
        assertTrue("tabs", tabs.size > 1 && tabs.all { it.contrast(it.background()) >= 3.0 })
    }

    @Test
    fun liveVideoPlaysTheStreamAfterAskingForItsPreRoll() {
        onWifi()
        // The cast fails unless the link opened the live tab.
        val tab = open("mln://nav/news/live") as LiveVideoFragment
        waitFor { tab.field("mediaSourceObject") != null }
        // Once the media source exists it must have an ad source, and the player view must hold a
        // player.
        assertTrue((tab.field("mediaSourceObject") as ExoUtils.MediaSourceObject).hasAdSource())
        assertTrue(tab.find<VideoPlayerView>().player != null)
    }

    @Test
    fun photoGalleryShowsEachGalleryAndItsImages() {
        val cells = cells(open("mln://nav/news/photos"))
        assertEquals(listOf("Photos: Spring parade", "Photos: Storm damage"), cells.filterIsInstance<GalleryHeaderCellData>().map { it.galleryTitle })
        assertEquals(4, cells.count { it is GalleryImageData })
    }

    @Test
    fun videoPlaylistListsTheVideos() {
        val cells = cells(open("mln://nav/news/video"))
        assertEquals(listOf("Watch: Crews restore power", "Watch: Park plans unveiled"), cells.filterIsInstance<VideoData>().map { it.articleTitle })
    }

    @Test
    fun audioStationPagePlaysTheStation() {
        val tab = open("mln://nav/listen/radio")
        // The control click listener is invoked directly with false; all started services are then
        // drained and only the last one is checked.
        tab.find<StreamingAudioView>().onControlClickListener!!.invoke(false)
        val intent = generateSequence { shadowOf(tab.requireActivity()).nextStartedService }.last()
        assertEquals(AudioService::class.java.name, intent.component!!.className)
        // The entry travels as the only ArrayList extra and holds exactly one PlayableAudioEntry;
        // either single() fails if there are more.
        val entry = intent.extras!!.keySet().mapNotNull { intent.extras!!.get(it) as? ArrayList<*> }.single().single() as PlayableAudioEntry
        assertEquals("https://content.mln.example/media/station.mp3", entry.audioUrl)
    }

    @Test
    fun baronRadarTabShowsItsControlsWhole() {
        // The app is started first so that MobileLocalNews's modules exist before the radar
        // provider is replaced.
        AppRun.start()
        val settings = object : SettingRetriever {
            // Every key is answered from the app's own settings except WEATHER_PROVIDER_CONFIG,
            // which gets a BARON config, so only the radar provider changes.
            override fun getSettingForKey(key: String): Optional<String> = if (key != "WEATHER_PROVIDER_CONFIG") MobileLocalNews.getSettingRetriever().getSettingForKey(key)
                else Optional.of("""{"provider": "BARON", "providerData": {"accessKey": "sample-baron-key", "secretKey": "s"}}""")

            override fun <T> getSettingForKey(key: String, converter: Func1<String, T>): Optional<T> = getSettingForKey(key).transform { converter.call(it!!) }
        }
        // Loads the provider from these settings, blocks for its single result and applies it with
        // a null argument, all before the radar tab opens.
        RadarProvider.Loader.loadProvider(MobileLocalNews.getNetworkService(), settings, MobileLocalNews.getWeatherModule()).toBlocking().single().apply(null)
        val tab = open("mln://nav/weather/radar")
        assertTrue(tab is BaronsRadarFragment)
        // The toolbar stays over a map (nothing scrolls it away), so the tab ends where the screen does.
        for (id in listOf(R.id.action_button, R.id.layer_button)) {
            val button = tab.requireView().findViewById<View>(id)
            val shown = Rect()
            // The visible rectangle must be as tall as the button, so no part of the button is
            // clipped off the screen or by a parent.
            assertTrue(button.getGlobalVisibleRect(shown) && shown.height() == button.height)
        }
    }

    @Test
    fun aFeedThatFailsShowsTheErrorState() {
        AppRun.start()
        // after() stops the class rule's backend so the tab's feed request fails; before() in
        // finally restores it for the later tests, even when the assertion fails.
        backend.after()
        try {
            // The app was started while the backend was up, and the viewer is then built directly
            // from a news/photos intent, so only the feed request meets the stopped backend.
            val activity = Robolectric.buildActivity(ViewCategoryActivity::class.java,
                ViewCategoryActivity.newIntent(RuntimeEnvironment.getApplication(), MlnNavUri("news", "photos"))).setup().get()
            val tab = tabOf(activity)
            cells(tab)
            // The failure message lists the tab's texts, so a failed run shows what was on screen
            // instead.
            assertTrue(AppRun.texts(tab.requireView()).toString(), "Something went wrong" in AppRun.texts(tab.requireView()))
        } finally {
            backend.before()
        }
    }
}
