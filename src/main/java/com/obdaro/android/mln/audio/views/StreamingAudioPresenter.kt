/*
 * Tracks the playback state for one audio URL and decides whether a tap should pause or resume the
 * current media session or ask the view to start a new playlist. The interactor is connected only
 * while a view is attached, and setInteractor swaps interactors and reconnects during that time.
 * Session callbacks keep playingUrl and isPlaying up to date, and the view hears about play
 * changes only for this presenter's URL.
 */
package com.obdaro.android.mln.audio.views

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

class StreamingAudioPresenter(val audioUrl: String) : MediaSessionInteractor.Listener {

    private var sessionInteractor: MediaSessionInteractor? = null

    private var isPlaying = false
    private var isConnected = false
    private var playingUrl: String? = null

    private var viewRef: View? by WeakRef(null)

    fun attach(view: View) {
        viewRef = view
        view.setPlaying(isPlaying)
        // Setting the flag makes a later setInteractor connect the new interactor right away.
        isConnected = true
        sessionInteractor?.connect(this)
    }

    fun detach() {
        viewRef = null
        isConnected = false
        sessionInteractor?.disconnect()
    }

    fun setInteractor(interactor: MediaSessionInteractor?) {
        val oldInteractor = sessionInteractor
        sessionInteractor = interactor
        if(isConnected) {
            oldInteractor?.disconnect()
            sessionInteractor?.connect(this)
        }
    }

    fun togglePlayPause() {
        val sInteractor = sessionInteractor
        // For example, if this URL is loaded and playing, the tap pauses. If it is loaded, paused,
        // and an interactor exists, the tap plays. For another URL, no metadata yet, or a paused
        // state with no interactor, the tap starts new audio.
        if (audioUrl == playingUrl && (isPlaying || sInteractor != null)) {
            if (isPlaying) sInteractor?.pause()
            else sInteractor?.play()
        } else {
            viewRef?.startAudio()
        }
    }

    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        playingUrl = metadata?.url
    }

    override fun onStateChanged(state: Int, actions: Long) {
        val new = state == PlaybackStateCompat.STATE_PLAYING
        val old = isPlaying

        // isPlaying is recorded even when another URL is playing, but the view is only told when
        // this URL's state flips.
        val playingState = (playingUrl == audioUrl) && new != old
        isPlaying = new

        if(playingState) viewRef?.setPlaying(this.isPlaying)
    }

    override fun onSessionDied() {
        // A dead session resets the state and notifies the view whatever URL was playing.
        isPlaying = false
        viewRef?.setPlaying(isPlaying)
    }

    override fun onPositionChanged(position: Long) {
        // no-op
    }

    interface View {
        fun setPlaying(isPlaying: Boolean)
        fun startAudio()
    }
}
