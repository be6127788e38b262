package com.obdaro.android.mln.app.ui.stream.video

import android.content.Context
import android.media.AudioManager
import android.view.Gravity
import android.view.TextureView
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.video.ExoUtils
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.TextOutput
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter

import java.util.Timer
import java.util.TimerTask

class PlayerContainer(
        val context: Context,
        val textureView: TextureView,
        val player: SimpleExoPlayer,
        internal val trackSelector: DefaultTrackSelector,
        val bandwidthMeter: DefaultBandwidthMeter) {

    companion object {
        @JvmStatic
        fun buildContainer(context: Context): PlayerContainer {
            val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
            val (player: SimpleExoPlayer, trackSelector: DefaultTrackSelector) = ExoUtils.buildPlayerBits(context, bandwidthMeter)
            return PlayerContainer(context,
                    TextureView(context),
                    player,
                    trackSelector,
                    bandwidthMeter)
        }
    }


    private var textureParent: ViewGroup? = null
    internal var timer = Timer()
    var controller: PlayerControlView? = null
        private set
    private var adTappedListener: OnAdTappedListener? = null
    var autoPlay = false
    var attached: Boolean = false
    var switchingVideo: Boolean = false
    var errored: Boolean = false
    var ccOn: Boolean = false
    var audioOn: Boolean = false
    var ccIndex = -1
    var currentPosition: Long = 0

    private fun disableCC() {
        // ccOn stays true only if disabling the text track did not succeed.
        ccOn = !ExoUtils.enableTextTrack(trackSelector, ccIndex, false)
    }

    internal fun enableCC() {
        // Turning the track off first makes enabling a clean switch, and ccOn ends up matching
        // what the selector actually accepted.
        disableCC()
        ccOn = ExoUtils.enableTextTrack(trackSelector, ccIndex, true)
    }

    fun previous() {
        val activity = context
        if (activity is PlayerActivity) {
            activity.previous()
            switchingVideo = true
        }
    }

    fun next() {
        // switchingVideo blocks a second next() while one switch is pending; it clears once
        // playback reaches STATE_READY or an error occurs.
        if (autoPlay && !switchingVideo) {
            errored = false
            val activity = context
            if (activity is PlayerActivity) {
                activity.next()
                switchingVideo = true
            }
        }
    }

    fun setController(controller: PlayerControlView?, adTappedListener: OnAdTappedListener?) {
        this.controller = controller
        this.adTappedListener = adTappedListener
    }

    fun addListener(listener: Player.EventListener) {
        player.addListener(listener)
    }

    fun removeListener(listener: Player.EventListener) {
        player.removeListener(listener)
    }

    fun setTextureParent(newParent: ViewGroup) {
        if (newParent != textureParent) {
            textureParent?.removeView(textureView)
            // Index 0 keeps the video beneath any overlay views the parent already holds.
            newParent.addView(textureView, 0)
            // Clearing and setting the surface again makes the player bind to the texture under
            // its new parent.
            player.setVideoTextureView(null)
            player.setVideoTextureView(textureView)
            textureParent = newParent
        }
    }

    fun setTextOutput(listener: TextOutput) {
        player.addTextOutput(listener)
    }

    fun removeTextOutput(listener: TextOutput) {
        player.removeTextOutput(listener)
    }

    fun cancelNext() {
        timer.cancel()
        timer.purge()
    }

    fun viewHolderDetached() {
        attached = false
        errored = false
    }

    fun viewHolderAttached() {
        attached = true
    }

    fun toggleCC() {
        if (ccIndex >= 0) {
            if (ccOn) {
                disableCC()
            } else {
                enableCC()
            }
        }
    }

    fun mute() {
        audioOn = false
        player.volume = 0f
    }

    fun enableAudio() {
        audioOn = true
        player.volume = 1f
    }

    fun releaseAudio() {
        // The context must be an AppCompatActivity, or this cast throws.
        val audioManager = (context as AppCompatActivity).getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.abandonAudioFocus(audioListener)
    }

    fun playing(): Boolean {
        return player.playWhenReady
    }

    internal val audioListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                player.volume = 1f
                player.playWhenReady = true
            }
            AudioManager.AUDIOFOCUS_LOSS -> player.playWhenReady = false
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> player.playWhenReady = false
            // Ducking halves the volume instead of pausing; a later AUDIOFOCUS_GAIN restores full
            // volume.
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.volume = 0.5f
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT -> player.playWhenReady = true
            AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK -> player.playWhenReady = true
        }
    }

    private val playerEventListener = object : Player.EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Reset first so a stale index from the previous video never drives toggleCC() against
            // the new track groups.
            ccIndex = -1
            if (trackGroups.length > 0) {
                ccIndex = ExoUtils.findClosedCaptionsIndex(player, trackSelector)
                // ccIndex is -1 when no caption track is found; captions are re-enabled on the new
                // tracks only if the user had them on.
                if (ccIndex >= 0 && ccOn) {
                    enableCC()
                }
            } else {
                errored = false
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playWhenReady) {
                // Controls hide after five seconds while playing; a zero timeout while paused
                // keeps them showing.
                controller?.setShowTimeoutMs(5000)
                // Audio focus is requested and volume set only once playback is ready, so a muted
                // item stays silent until enableAudio().
                if (playbackState == Player.STATE_READY) {
                    switchingVideo = false
                    if (audioOn) {
                        val audioManager = (context as AppCompatActivity).getSystemService(Context.AUDIO_SERVICE) as AudioManager
                        audioManager.requestAudioFocus(audioListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                        player.volume = 1f
                    } else {
                        player.volume = 0f
                    }
                }
            }
            if (!playWhenReady) {
                controller?.setShowTimeoutMs(0)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            if (attached) {
                errored = true
                switchingVideo = false
                try {
                    cancelNext()
                    // A cancelled Timer cannot take new tasks, so a fresh one is made after
                    // cancelNext() before scheduling.
                    timer = Timer()
                    // skip ahead to the next video shortly after a playback error
                    timer.schedule(object : TimerTask() {
                        override fun run() {
                            next()
                        }
                    }, 4000)
                } catch (e: Exception) {
                }
            }
        }

        override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}
    }

    val adEventListener = AdEvent.AdEventListener { event ->
        when (event.type) {
            AdEvent.AdEventType.TAPPED -> adTappedListener?.onAdTapped()
            AdEvent.AdEventType.SKIPPED -> adTappedListener?.onAdSkipped()
            AdEvent.AdEventType.LOG -> {
                val logs = event.adData
                val type = logs["type"]
                if (type == "adPlayError") {
                    // After an ad playback error, the player is pointed back at the texture so
                    // content video shows again.
                    player.setVideoTextureView(textureView)
                }
            }
            else -> {
            }
        }
    }

    init {
        val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        params.gravity = Gravity.CENTER
        textureView.elevation = 0f
        textureView.layoutParams = params
        player.setVideoTextureView(textureView)
        player.addListener(playerEventListener)
    }

    fun destroy() {
        cancelNext()
        adTappedListener = null
        controller = null
        // Listeners and views are let go before player.release(), since the player can't be used
        // after it.
        releaseAudio()
        player.removeListener(playerEventListener)
        textureParent?.removeView(textureView)
        textureParent = null
        player.clearVideoTextureView(textureView)
        player.release()
    }

    interface OnAdTappedListener {
        fun onAdTapped()
        fun onAdSkipped()
    }
}
