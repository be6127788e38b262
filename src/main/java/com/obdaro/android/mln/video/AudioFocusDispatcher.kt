/*
 * Routes a player's play and pause requests through audio focus. dispatchSetPlayWhenReady wraps
 * the given player in a SimpleFocusPlayer, clearing and replacing any earlier wrapper when a
 * different player arrives. Play starts at once if focus is already GAINED; otherwise it
 * subscribes a focus request, and onFocusChanged later sets playWhenReady and ducking as focus
 * events arrive. Pause drops the focus subscription. Once the context reads as null, each play or
 * pause request stops the player and clears the wrapper, and all other control calls go straight
 * to a DefaultControlDispatcher.
 */
package com.obdaro.android.mln.video

import android.content.Context
import android.media.AudioManager
import com.obdaro.android.mln.video.RxAudioManager.AudioFocus
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Subscription
import timber.log.Timber

/**
 * ControlDispatcher that requests audio focus before starting playback and pauses or ducks
 * the player when focus is lost. Not thread safe.
 */
class AudioFocusDispatcher(context: Context) : ControlDispatcher by DefaultControlDispatcher() {
    /**
     * This separate instance serves the explicit overrides below, while the class-level delegation
     * covers any other ControlDispatcher methods.
     */
    private val delegate = DefaultControlDispatcher()

    private var focusPlayer : SimpleFocusPlayer? = null
    private var contextRef by WeakRef(context)
    /**
     * Computed once, on first use; the hex hash tells the log lines of different instances apart.
     */
    private val id : String by lazy { "AudioFocusDispatcher(${hashCode().toString(16)})" }

    override fun dispatchSetPlayWhenReady(player: Player, playWhenReady: Boolean): Boolean {
        val context = contextRef
        if (context == null) {
            // The context is gone (released or collected), so playback is stopped instead.
            Timber.i("%s called after clear or contextCollected, playWhenReady=%B player=%s", id, playWhenReady, player)
            player.playWhenReady = false
            clear()
        } else {
            // Equality on the wrapped player decides reuse, so a new player gets a fresh wrapper
            // and never inherits the old focus state.
            if (focusPlayer == null || !focusPlayer!!.isSamePlayer(player)) {
                Timber.v("%s setting new player %s", id, player)
                // The old wrapper restores full volume and cancels its focus subscription before
                // it is dropped.
                focusPlayer?.clearAll()
                val newPlayer = SimpleFocusPlayer(player)
                focusPlayer = newPlayer
            }

            if (playWhenReady) {
                focusPlayer?.play(context)
            } else {
                focusPlayer?.pause()
            }
        }
        // Always reports the call as handled, even when playback was refused.
        return true
    }

    fun clear() {
        Timber.d("%s cleared", id)
        focusPlayer?.clearAll()
        focusPlayer = null
    }

    fun release() {
        Timber.d("%s released and will no longer be usable", id)
        clear()
        contextRef = null
    }

    override fun dispatchSeekTo(player: Player, windowIndex: Int, positionMs: Long): Boolean {
        return delegate.dispatchSeekTo(player, windowIndex, positionMs)
    }

    override fun dispatchSetRepeatMode(player: Player, repeatMode: Int): Boolean {
        return delegate.dispatchSetRepeatMode(player, repeatMode)
    }

    override fun dispatchSetShuffleModeEnabled(player: Player, shuffleModeEnabled: Boolean): Boolean {
        return delegate.dispatchSetShuffleModeEnabled(player, shuffleModeEnabled)
    }

    override fun dispatchStop(player: Player, reset: Boolean): Boolean {
        return delegate.dispatchStop(player, reset)
    }

    class SimpleFocusPlayer(val player: Player) {
        private var focusSub : Subscription? = null
        private var focus : AudioFocus? = null
        /**
         * Assigning this runs DuckingWatcher, which changes the player's volume.
         */
        private var isDucking by DuckingWatcher(false, this)

        fun isSamePlayer(player: Player) = this.player == player

        fun play(context: Context) {
            // Without held focus, playback begins only when GAINED arrives in onFocusChanged.
            if (focus == AudioFocus.GAINED) {
                player.playWhenReady = true
            } else {
                requestFocus(context)
            }
        }

        fun pause() {
            player.playWhenReady = false
            clearFocus()
        }

        fun clearAll() {
            isDucking = false
            clearFocus()
        }

        private fun requestFocus(context: Context) {
            // Cancelling an earlier pending request keeps a single subscription delivering focus
            // events.
            focusSub?.unsubscribe()
            focusSub = RxAudioManager.request(context, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN).
                        subscribe(FocusActionAdapter { onFocusChanged(it) })
        }

        private fun clearFocus() {
            // Forgetting the focus state makes the next play() request focus again.
            focus = null
            focusSub?.unsubscribe()
            focusSub = null
        }

        private fun onFocusChanged(focus: AudioFocus) {
            Timber.d("Audio Focus changed for player %s (%s -> %s)", player, this.focus, focus)
            this.focus = focus
            when(focus) {
                // The subscription is kept, so a later GAINED resumes playback.
                AudioFocus.LOST_TRANSIENT -> player.playWhenReady = false
                // After a permanent loss the subscription is dropped, and play() must request
                // focus anew.
                AudioFocus.LOST -> { player.playWhenReady = false; clearFocus() }
                AudioFocus.LOST_CAN_DUCK -> isDucking = true
                AudioFocus.GAINED -> {
                    player.playWhenReady = true
                    isDucking = false
                }
            }
        }
    }
}
