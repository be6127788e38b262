/*
 * Drives the app's media screens end to end under Robolectric. Each test opens a deep link through
 * AppRun, finds views or bound view holders with the companion helpers, clicks them and waits for
 * players, activities or notifications to reach an expected state. For the audio tests,
 * startAudioService builds AudioService from the intent the app queued, registers its binder for
 * later binds and returns a MediaControllerCompat on its session, and playback state is then read
 * through that controller. Backend.Rule is a class rule, so it spans every test in the class.
 */
package com.obdaro.android.mln.video

import android.app.Activity
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.exoplayer2.Player
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrotor.android.mln.views.picasso.BlurTransformation
import com.obdaro.android.mln.AppRun
import com.obdaro.android.mln.AppRun.waitFor
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.content.article.ArticleTeaseViewHolder
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryCellViewHolder
import com.obdaro.android.mln.app.ui.stream.gallery.activities.ImageViewerActivity
import com.obdaro.android.mln.app.ui.stream.video.VideoViewHolder
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.audio.views.AudioDashboardFragment
import com.obdaro.android.mln.audio.views.StreamingAudioView
import com.obdaro.android.mln.views.VideoPlayerView
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.ConscryptMode
import standin.Backend

/** The media screens from the start: gallery and image viewer, video playlist and fullscreen viewer, audio article and station. */
@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class MediaTest {
    companion object {
        @ClassRule @JvmField val backend = Backend.Rule()

        /**
         * Keeps only the views of type T among those AppRun.views returns for the given root, in
         * that order.
         */
        inline fun <reified T : Any> find(view: View): List<T> = AppRun.views(view).filterIsInstance<T>()

        /**
         * The block returns null until a shown RecyclerView has an attached child bound to a T.
         * Only attached children are looked at, so a holder scrolled off screen is never found.
         */
        inline fun <reified T : RecyclerView.ViewHolder> holder(activity: Activity): T = waitFor {
            find<RecyclerView>(activity.window.decorView).asSequence().filter { it.isShown }.flatMap { list ->
                (0 until list.childCount).asSequence().map { list.getChildViewHolder(list.getChildAt(it)) }
            }.filterIsInstance<T>().firstOrNull()
        }

        /** Runs the audio service as Android would for the intent the app started it with; binding to it now hands over its session. */
        fun startAudioService(from: Activity): Pair<AudioService, MediaControllerCompat> {
            // binding records a bare intent too; the start names its action
            val intent = waitFor { generateSequence { shadowOf(from).nextStartedService }.firstOrNull { it.action != null } }
            // This passes flags 0 and start id 1. The pause test later hands the service a second
            // command with start id 2.
            val service = Robolectric.buildService(AudioService::class.java, intent).create().startCommand(0, 1).get()
            // The binder from onBind is registered below for the service's component, so when the
            // app binds to AudioService it receives this same binder and session token.
            val binder = service.onBind(intent) as AudioService.TokenBinder
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                ComponentName(from, AudioService::class.java), binder)
            return service to MediaControllerCompat(from, binder.mediaSessionToken)
        }

        /**
         * Null while the session has published no playback state, so the waits below keep polling
         * rather than throw.
         */
        fun state(controller: MediaControllerCompat) = controller.playbackState?.state
    }

    @Test
    fun galleryImageOpensInTheViewerAndSharesTheImage() {
        // Robolectric ends each test's background threads, the app keeps the process's first image loader: a fresh one here
        Picasso::class.java.getDeclaredField("singleton").apply { isAccessible = true }.set(null, null)
        // The singleton field is cleared first because Picasso's setSingletonInstance refuses to
        // replace an instance that already exists.
        Picasso.setSingletonInstance(Picasso.Builder(RuntimeEnvironment.getApplication()).build())
        val gallery = AppRun.start("mln://nav/news/photos")
        val cell = holder<GalleryCellViewHolder>(gallery)
        cell.itemView.findViewById<View>(R.id.image).performClick()
        val viewer = AppRun.follow(gallery)
        assertTrue(viewer is ImageViewerActivity)
        val share = viewer.findViewById<View>(R.id.share)
        // The test waits for both the visible share button and a loaded image, so the layout
        // compared below is the final one.
        waitFor { share.takeIf { it.visibility == View.VISIBLE && viewer.findViewById<ImageView>(R.id.image).drawable != null } }
        assertTrue("Show more lies under the buttons", viewer.findViewById<View>(R.id.show_button).top >= share.bottom)
        share.performClick()
        // Sharing starts a chooser. The send intent it wraps sits in EXTRA_INTENT and must carry
        // an image type and a stream URI.
        val chooser = shadowOf(viewer).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", send.type)
        assertNotNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
    }

    @Test
    fun videoPlaylistPlaysFirstVideoPastItsPreRollThenGoesFullscreenAndOnToTheNext() {
        val activity = AppRun.start("mln://nav/news/video") as FragmentActivity
        val stream = activity.supportFragmentManager.fragments.filterIsInstance<VideoStreamFragment>().single()
        // The player is taken before the click, so the same reference is watched through
        // fullscreen and on to the next video.
        val player = stream.getPlayerContainer().player
        val first = holder<VideoViewHolder>(activity)
        val list = first.itemView.parent as RecyclerView
        assertTrue("the next video shows under the first", list.childCount > 1 && list.getChildAt(1).top < list.height)
        first.itemView.findViewById<View>(R.id.still_image).performClick()
        // isPlayingAd stays true while an ad plays, so the wait ends only once the player is ready
        // on the video itself, after its pre-roll.
        waitFor { player.takeIf { it.playbackState == Player.STATE_READY && it.playWhenReady && !it.isPlayingAd } }
        assertEquals("https://content.mln.example/media/clip.m3u8", player.currentMediaItem?.playbackProperties?.uri.toString())

        shadowOf(activity).clickMenuItem(R.id.fullscreen_button)
        // single() fails the test unless the menu click added exactly one FullscreenVideoFragment.
        val fullscreen = activity.supportFragmentManager.fragments.filterIsInstance<FullscreenVideoFragment>().single()
        val title = fullscreen.requireView().findViewById<TextView>(R.id.title)
        assertEquals("Watch: Crews restore power", title.text.toString())
        fullscreen.requireView().findViewById<View>(R.id.next).performClick()
        // The title changes first. The player is then awaited again because the next item needs
        // its own load before it is ready.
        waitFor { title.takeIf { it.text.toString() == "Watch: Park plans unveiled" } }
        waitFor { player.takeIf { it.playbackState == Player.STATE_READY && it.playWhenReady } }
    }

    @Test
    fun fullscreenViewerPlaysTheSubcategorysVideo() {
        // The video feed's v1 stays on display until 2099 (its endDisplay), so the viewer keeps it.
        val news = AppRun.start("mln://nav/news/top")
        holder<ArticleTeaseViewHolder.Video>(news).itemView.performClick()
        val viewer = AppRun.follow(news)
        assertTrue(viewer is FullscreenVideoViewerActivity)
        val playerView = viewer.findViewById<VideoPlayerView>(R.id.player_view)
        // The player view may have no player yet, so the block yields null until one exists and is
        // ready and playing.
        val player = waitFor { playerView.player?.takeIf { it.playbackState == Player.STATE_READY && it.playWhenReady } }
        assertEquals("https://content.mln.example/media/clip.m3u8", player.currentMediaItem?.playbackProperties?.uri.toString())
        assertEquals("Watch: Crews restore power", playerView.title)
    }

    @Test
    fun audioArticlePlaysWithItsNotificationControlsAndDashboard() {
        val stories = AppRun.start("mln://nav/listen/stories")
        holder<ArticleTeaseViewHolder.Audio>(stories).itemView.findViewById<View>(R.id.audio_play_frame).performClick()
        val (service, controller) = startAudioService(stories)
        waitFor { controller.takeIf { state(it) == PlaybackStateCompat.STATE_PLAYING } }

        // single() also checks that the playing audio posts exactly one notification.
        val notification = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertTrue(notification.actions.any { it.title == "PAUSE" })
        // the controls reach the service as its actions (Robolectric joins no framework controller to a session)
        AudioService.Control.pause(stories)
        // The pause call only queues a start intent. That intent is taken the same way as the
        // first one and fed to the service by hand, with start id 2 after the first command's 1.
        service.onStartCommand(waitFor { generateSequence { shadowOf(stories).nextStartedService }.firstOrNull { it.action != null } }, 0, 2)
        waitFor { controller.takeIf { state(it) == PlaybackStateCompat.STATE_PAUSED } }

        // A second instance of the screen, built from the same intent while audio is paused, has
        // to show an AudioDashboardFragment.
        val again = Robolectric.buildActivity(stories.javaClass, stories.intent).setup().get() as FragmentActivity
        waitFor { again.supportFragmentManager.fragments.filterIsInstance<AudioDashboardFragment>().firstOrNull() }
    }

    @Test
    fun stationPagePlaysItsStream() {
        val station = AppRun.start("mln://nav/listen/radio")
        // The play button is the one FloatingActionButton inside the single StreamingAudioView.
        find<StreamingAudioView>(station.window.decorView).single().let { find<FloatingActionButton>(it).single() }.performClick()
        val (_, controller) = startAudioService(station)
        // After playback starts, the check below scales a 200 by 120 bitmap by 0.1, so its width
        // must come out as 20; the height is not checked.
        waitFor { controller.takeIf { state(it) == PlaybackStateCompat.STATE_PLAYING } }
        // The page's blurred backdrop is its image at a tenth of the size.
        assertEquals(20, BlurTransformation(25f, 0.1f).transform(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)).width)
    }
}
