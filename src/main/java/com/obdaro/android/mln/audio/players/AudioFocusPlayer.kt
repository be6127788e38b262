/*
 * Wraps a SimplePlayer by delegation and overrides only play, pause, stop and release to request
 * and abandon focus; everything else goes straight to the wrapped player. hasFocus tracks whether
 * a request was granted and not yet abandoned, and resumeOnGain remembers a pause caused by a
 * short loss.
 */
package com.obdaro.android.mln.audio.players

import android.media.AudioManager
import timber.log.Timber

/**
 * A player that holds audio focus while it plays: it asks for focus before playing, gives it up on
 * pause and stop, pauses for a short loss (resuming on regain), ducks when asked, and reports a
 * lasting loss while playing to the listener.
 */
class AudioFocusPlayer(private val audioManager: AudioManager,
                       private val player: SimplePlayer,
                       private val listener: OnFocusChangeListener) : SimplePlayer by player {

    interface OnFocusChangeListener {
        fun onFocusChanged(hasFocus: Boolean)
        fun onFocusLost()
    }

    private var hasFocus = false
    private var resumeOnGain = false

    private val focusListener = AudioManager.OnAudioFocusChangeListener { change ->
        Timber.d("Audio focus change %d", change)
        when (change) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                player.duck(false)
                if (resumeOnGain) player.play()
                resumeOnGain = false
            }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> player.duck(true)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                // Loading counts as active, so a stream still buffering also resumes on regain.
                resumeOnGain = isActive()
                // Pauses the wrapped player, not this one, because this.pause would abandon focus
                // and clear resumeOnGain, and a regain would then not resume.
                player.pause()
            }
            AudioManager.AUDIOFOCUS_LOSS -> {
                // Read before abandonFocus. The player itself is not paused here; only onFocusLost
                // tells of the loss.
                val wasActive = isActive()
                abandonFocus()
                if (wasActive) listener.onFocusLost()
            }
        }
    }

    private fun isActive() = player.state == SimplePlayer.State.PLAYING || player.state == SimplePlayer.State.LOADING

    @Suppress("DEPRECATION")
    override fun play() {
        if (!hasFocus) {
            // Focus is requested only when not held. A refusal returns without playing and without
            // telling the listener.
            if (audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                Timber.w("Audio focus refused, not playing")
                return
            }
            hasFocus = true
            listener.onFocusChanged(true)
        }
        player.play()
    }

    override fun pause() {
        player.pause()
        abandonFocus()
    }

    override fun stop() {
        player.stop()
        abandonFocus()
    }

    override fun release() {
        abandonFocus()
        player.release()
    }

    @Suppress("DEPRECATION")
    private fun abandonFocus() {
        resumeOnGain = false
        // Abandoning and notifying happen only while focus is held, so pause followed by stop
        // reports false just once.
        if (hasFocus) {
            hasFocus = false
            audioManager.abandonAudioFocus(focusListener)
            listener.onFocusChanged(false)
        }
    }
}
