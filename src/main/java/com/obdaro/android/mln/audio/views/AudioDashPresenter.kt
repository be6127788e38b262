/*
 * Caches the playback state, capabilities and metadata that arrive through the
 * MediaSessionInteractor.Listener callbacks, and pushes them to a View. attachView connects the
 * interactor and immediately replays the cached values, so a newly attached view shows the last
 * known state. detachView clears the view and disconnects the interactor. User commands are
 * forwarded to the interactor only when the cached capability flags allow them; otherwise they are
 * just logged.
 */
package com.obdaro.android.mln.audio.views

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

class AudioDashPresenter(val sessionInteractor: MediaSessionInteractor) : MediaSessionInteractor.Listener {

    /**
     * Cached results of the latest callbacks, kept so that attachView can replay them; -1 for
     * position and duration means not yet known.
     */
    private var isLoading = false
    private var hasNext = false
    private var hasPrevious = false
    private var isSeekable = false
    private var isPlaying = false
    private var position = -1L
    private var duration = -1L
    private var hasTimeline = false
    private var metadata: AudioMetadata? = null
    /**
     * Every publish method goes through viewRef?., so after detachView sets it to null, updates
     * are dropped until a view is attached again.
     */
    private var viewRef: View? by WeakRef(null)


    fun attachView(view: View) {
        // The interactor is connected before the cached state is replayed, so callbacks that
        // arrive later update a view that already shows the last known values.
        sessionInteractor.connect(this)
        viewRef = view
        publishState()
        publishMetadata()
        publishTimeline()
        publishPosition()
    }

    fun detachView() {
        viewRef = null
        sessionInteractor.disconnect()
    }

    fun skipToPrevious() {
        // hasPrevious comes from the action bits of the last onStateChanged; before any state
        // arrives it is false, and the request is only logged.
        if (hasPrevious) {
            sessionInteractor.skipToPrevious()
        } else {
            Timber.w("Attempting to skip to previous without a previous")
        }
    }

    fun skipToNext() {
        if (hasNext) {
            sessionInteractor.skipToNext()
        } else {
            Timber.w("Attempting to skip to next without having a next")
        }
    }

    fun seekTo(positionMs: Long) {
        if (isSeekable) {
            sessionInteractor.seekTo(positionMs)
        } else {
            Timber.w("Attempting to seek while un-seekable")
        }
    }

    fun pausePlay() {
        // Buffering sets isPlaying to false, so a press while loading calls play rather than
        // pause.
        if (isPlaying) sessionInteractor.pause() else sessionInteractor.play()
    }

    fun stop() {
        sessionInteractor.stop()
    }

    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        this.metadata = metadata

        // Null metadata gives -1 and clears hasTimeline; a duration of 180000 sets hasTimeline and
        // republishes timeline and position. Metadata with an unchanged duration only republishes
        // the metadata.
        val duration = metadata?.duration ?: -1L
        if (duration != this.duration) {
            this.duration = duration
            hasTimeline = duration > 0L
            publishTimeline()
            publishPosition()
        }

        publishMetadata()
    }

    override fun onPositionChanged(position: Long) {
        this.position = position
        publishPosition()
    }

    override fun onStateChanged(state: Int, actions: Long) {
        isLoading = PlaybackStateCompat.STATE_BUFFERING == state
        isPlaying = PlaybackStateCompat.STATE_PLAYING == state
        // Each capability is a bit test on the actions mask, e.g. a mask containing ACTION_SEEK_TO
        // sets isSeekable. isSeekable reaches the view only through publishTimeline, which runs on
        // attach or on a duration change, not here.
        hasNext = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT > 0
        hasPrevious = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS > 0
        isSeekable = actions and PlaybackStateCompat.ACTION_SEEK_TO > 0

        publishState()
    }

    override fun onSessionDied() {
        viewRef?.releaseSession()
    }

    private fun publishState() {
        viewRef?.updateState(hasNext, hasPrevious, isLoading, isPlaying)
    }

    private fun publishMetadata() {
        viewRef?.setMetadata(metadata)
    }

    private fun publishTimeline() {
        viewRef?.setTimeline(hasTimeline, isSeekable)
    }

    private fun publishPosition() {
        // No position is sent until a positive duration is known; both millisecond values are
        // narrowed to Int for the view.
        if (hasTimeline) {
            viewRef?.setPosition(position.toInt(), duration.toInt())
        }
    }


    interface View {
        fun updateState(hasNext: Boolean, hasPrevious: Boolean, isLoading: Boolean, isPlaying: Boolean)
        fun setTimeline(isEnabled: Boolean, isSeekable: Boolean)
        fun setPosition(positionMs: Int, durationMs: Int)
        fun setMetadata(metadata: AudioMetadata?)
        fun releaseSession()
    }
}
