/*
 * Wraps a media session controller so callers can drive playback and learn about state, position
 * and metadata changes through a small listener interface. Impl sends each command to the
 * controller's transport controls and, as a controller callback, turns session events into
 * listener calls. connect pushes the current metadata and playback state at once, then registers
 * for callbacks; disconnect drops the listener and unregisters. NoOp accepts every call and does
 * nothing.
 */
package com.obdaro.android.mln.audio

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

interface MediaSessionInteractor {

    fun connect(listener: Listener)

    fun disconnect()

    fun skipToPrevious()

    fun skipToNext()

    fun seekTo(position: Long)

    fun pause()

    fun play()

    fun stop()

    interface Listener {

        fun onSessionDied()

        fun onStateChanged(state: Int, actions: Long)

        fun onPositionChanged(position: Long)

        fun onMetaDataChanged(metadata: AudioMetadata?)
    }

    class NoOp : MediaSessionInteractor {
        override fun connect(listener: Listener) {}

        override fun disconnect() {}

        override fun skipToPrevious() {}

        override fun skipToNext() {}

        override fun seekTo(position: Long) {}

        override fun pause() {}

        override fun play() {}

        override fun stop() {}
    }

    class Impl(context: Context, token: MediaSessionCompat.Token) :
            MediaControllerCompat.Callback(),
            MediaSessionInteractor {

        private val controller = MediaControllerCompat(context, token)

        /**
         * These three fields hold the values from the previous playback callback, so listeners
         * only hear about real changes.
         */
        private var lastAction: Long = 0
        private var lastState: Int = 0
        /**
         * -1 is the same value used when a playback state is null, so a null state that follows
         * another null one sends no repeated position update.
         */
        private var lastPosition: Long = -1

        /**
         * Held through WeakRef and read with ?. because it is null before connect and after
         * disconnect.
         */
        private var listener: MediaSessionInteractor.Listener? by WeakRef(null)

        override fun connect(listener: MediaSessionInteractor.Listener) {
            this.listener = listener
            listener.onMetaDataChanged(AudioMetadata.from(controller.metadata))
            controller.playbackState?.let {
                listener.onStateChanged(it.state, it.actions)
                listener.onPositionChanged(it.position)
            }
            // Registering after the initial push gives the listener the present state first; the
            // last-seen fields are not updated here, so a first callback with the state already
            // pushed, say 3, still differs from lastState 0 and is reported again.
            controller.registerCallback(this)
        }

        override fun disconnect() {
            this.listener = null
            controller.unregisterCallback(this)
        }

        override fun skipToPrevious() {
            controller.transportControls.skipToPrevious()
        }

        override fun skipToNext() {
            controller.transportControls.skipToNext()
        }

        override fun seekTo(position: Long) {
            controller.transportControls.seekTo(position)
        }

        override fun pause() {
            controller.transportControls.pause()
        }

        override fun play() {
            controller.transportControls.play()
        }

        override fun stop() {
            controller.transportControls.stop()
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            super.onMetadataChanged(metadata)
            listener?.onMetaDataChanged(AudioMetadata.from(metadata))
        }

        override fun onPlaybackStateChanged(newState: PlaybackStateCompat?) {
            super.onPlaybackStateChanged(newState)

            // A null state counts as state 0, no actions and position -1; for example, a callback
            // where only the position moves while state and actions stay the same fires
            // onPositionChanged alone.
            val state = newState?.state ?: 0
            val actions = newState?.actions ?: 0L
            val pos = newState?.position ?: -1L

            if (lastState != state || lastAction != actions) {
                listener?.onStateChanged(state, actions)
            }

            if (lastPosition != pos) {
                listener?.onPositionChanged(pos)
            }

            lastState = state
            lastAction = actions
            lastPosition = pos
        }

        override fun onSessionDestroyed() {
            super.onSessionDestroyed()
            listener?.onSessionDied()
        }
    }
}
