package com.obdaro.android.mln.session.comscore

import android.content.Context
import com.google.android.exoplayer2.Player
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.BaseEventRecorder
import com.obdaro.android.mln.session.events.Event
import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.impl.MediaEntry
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Receives the Comscore video start and stop events. No Comscore SDK is built in, so they are
 * only logged.
 */
class ComscoreEventRecorder : BaseEventRecorder() {

    override fun onEvent(event: Event) {
        when (event) {
            is ComscoreVideoStartEvent -> Timber.d("Comscore video start %s %s", event.type, event.data)
            is ComscoreVideoStopEvent -> Timber.d("Comscore video stop")
        }
    }

    enum class ComscoreContentType { SHORT_FORM_ON_DEMAND, LONG_FORM_ON_DEMAND, LIVE }

    data class ComscoreVideoData(val id: String?, val title: String?) {
        companion object {
            @JvmStatic
            fun fromMediaEntry(entry: MediaEntry) = ComscoreVideoData((entry as? VideoFilter.VideoEntry)?.videoId, entry.title)
        }
    }

    /**
     * Records a video start when the player starts playing content and a stop when it leaves
     * playing (pause, buffering, end, or an ad taking over).
     */
    class ComscoreEventListener(context: Context,
                                private val player: Player,
                                private val data: ComscoreVideoData) : Player.EventListener {
        private val session = MLNSession.getExistingInstance(context)
        private var started = false

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val playing = playWhenReady && playbackState == Player.STATE_READY && !player.isPlayingAd
            if (playing == started) return
            started = playing
            val now = session.clock.instant()
            session.recordEvent(if (playing) ComscoreVideoStartEvent.Impl(now, contentType(), labels())
            else ComscoreVideoStopEvent.Impl(now))
        }

        private fun contentType() = when {
            player.isCurrentWindowLive -> ComscoreContentType.LIVE
            player.duration >= LONG_FORM_MS -> ComscoreContentType.LONG_FORM_ON_DEMAND
            else -> ComscoreContentType.SHORT_FORM_ON_DEMAND
        }

        private fun labels() = mapOf(
                "ns_st_ci" to (data.id ?: "0"),
                "ns_st_ep" to data.title.orEmpty(),
                "ns_st_cl" to player.duration.coerceAtLeast(0).toString())
    }

    companion object {
        private val LONG_FORM_MS = TimeUnit.MINUTES.toMillis(10)
    }
}
