/*
 * Robolectric tests of SimpleMediaSession against a fake player that records its load, play, stop
 * and pause calls. One test checks that a stopped session drops the pause action, ignores pause,
 * and has playPause reload before playing. The other checks that position reads happen on the main
 * thread while playing and stop after release.
 */
package com.obdaro.android.mln.audio

import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.players.SimplePlayer
import com.obdaro.mlndata.content.uri.MlnNavUri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimpleMediaSessionTest {
    /**
     * The class is open so a test can override position, duration and state, while the defaults
     * report idle with unknown times of -1.
     */
    private open class Player : SimplePlayer {
        val calls = mutableListOf<String>()
        override fun setListener(listener: SimplePlayer.Listener) {}
        override fun load(uri: String, resume: Boolean) { calls += "load $uri" }
        override fun play() { calls += "play" }
        override fun stop() { calls += "stop" }
        override fun pause() { calls += "pause" }
        override fun duck(duck: Boolean) {}
        override fun release() {}
        override fun seek(pos: Long) {}
        override val positionMs get() = -1L
        override val durationMs get() = -1L
        override val isSeekable = false
        override val state get() = SimplePlayer.State.IDLE
    }

    private val entry = PlayableAudioEntry("https://radio.example/live.mp3", null, null, "Live", "Listen", "Radio",
            MlnNavUri("listen", "radio", "Live"))

    @Test
    fun aStoppedSessionOffersPlayButNotPause() {
        val player = Player()
        val session = SimpleMediaSession(RuntimeEnvironment.getApplication(), player)
        session.load(listOf(entry))
        session.play()
        session.stop()

        // After stop, the playback state must not offer ACTION_PAUSE, so that bit of the actions
        // is 0.
        assertEquals(0L, session.mediaSession.controller.playbackState.actions and PlaybackStateCompat.ACTION_PAUSE)
        session.pause()
        // The calls list shows that pause adds no call while stopped, and playPause reloads the
        // entry and plays it again after the first load, play and stop.
        session.playPause()

        assertEquals(listOf("load https://radio.example/live.mp3", "play", "stop", "load https://radio.example/live.mp3", "play"), player.calls)
    }

    @Test
    fun positionTicksRunOnTheMainThreadAndEndWithRelease() {
        val readers = mutableListOf<Thread>()
        val player = object : Player() {
            // Each position read records the thread it ran on.
            override val positionMs get() = 1000L.also { readers += Thread.currentThread() }
            override val durationMs get() = 60_000L
            override val state get() = SimplePlayer.State.PLAYING
        }
        val session = SimpleMediaSession(RuntimeEnvironment.getApplication(), player)
        session.load(listOf(entry))
        session.play()
        val main = Looper.getMainLooper()
        // During the 1500 ms sleep the ticks queue on the main looper, and idling runs them, which
        // must give more than two reads, all on the main thread.
        Thread.sleep(1500)
        shadowOf(main).idle()
        assertTrue(readers.size > 2 && readers.all { it == main.thread })

        session.release()
        // The count is taken after release, and a second sleep and idle must leave it unchanged,
        // so no tick outlives release.
        val read = readers.size
        Thread.sleep(1500)
        shadowOf(main).idle()
        assertEquals(read, readers.size)
    }
}
