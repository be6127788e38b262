/*
 * Keeps a cached copy of the session's playback state, skip actions, position and metadata, and
 * pushes it to the attached View through publish. publish does nothing unless a view is attached
 * and showing is true. The showing property is the on/off switch: turning it on enables the
 * receiver, connects to the interactor and publishes, and turning it off undoes that in reverse.
 * The listener callbacks refresh the cache, and the button calls go straight to the interactor.
 * attach must come before showing is set, or the view gets nothing.
 */
package com.obdaro.android.mln.audio.notification

import android.support.v4.media.session.PlaybackStateCompat
import com.obdaro.android.mln.audio.MediaSessionInteractor
import com.obdaro.android.mln.audio.data.AudioMetadata
import com.obdaro.mlndata.content.uri.MlnUri

/**
 * Drives the audio notification from the media session: while showing it follows the session's
 * state and metadata, stays in the foreground while audio plays or loads, and sends its controls
 * to the session.
 */
class AudioNotificationPresenter(private val interactor: MediaSessionInteractor) : MediaSessionInteractor.Listener {

    interface View {
        fun setReceiverEnabled(enable: Boolean)
        fun setLoading(isLoading: Boolean)
        fun setActions(hasPrevious: Boolean, hasNext: Boolean, isPlaying: Boolean)
        fun setMetadata(icon: String?, title: String?, description: String?, navUri: MlnUri?)
        fun setPosition(position: Long?)
        fun setForeground(foreground: Boolean)
        fun updateNotification()
        fun clearNotification(stopForeground: Boolean)
    }

    private var view: View? = null
    private var isPlaying = false
    private var isLoading = false
    private var hasNext = false
    private var hasPrevious = false
    private var position = -1L
    private var metadata: AudioMetadata? = null
    private var isForeground = false

    /** Showing connects to the session and posts the notification; hiding stops playback and removes it. */
    var showing = false
        set(value) {
            // Setting the same value again does nothing, so the interactor is never connected
            // twice in a row.
            if (field == value) return
            field = value
            if (value) {
                view?.setReceiverEnabled(true)
                interactor.connect(this)
                // The field is already true here, so publish passes its showing check.
                publish()
            } else {
                // Playback is stopped only when it is running or loading.
                if (isPlaying || isLoading) interactor.stop()
                interactor.disconnect()
                view?.setReceiverEnabled(false)
                // Passing isForeground lets the view leave the foreground only when it had entered
                // it. The flag is then reset so the next show enters it again.
                view?.clearNotification(isForeground)
                isForeground = false
            }
        }

    fun attach(view: View) {
        this.view = view
    }

    fun detach() {
        // Hidden while the view is still set, so the notification is cleared before the reference
        // goes.
        showing = false
        view = null
    }

    fun previous() = interactor.skipToPrevious()

    fun next() = interactor.skipToNext()

    /**
     * Loading counts as not playing, so the button calls play while buffering.
     */
    fun playPause() = if (isPlaying) interactor.pause() else interactor.play()

    override fun onStateChanged(state: Int, actions: Long) {
        isPlaying = state == PlaybackStateCompat.STATE_PLAYING
        isLoading = state == PlaybackStateCompat.STATE_BUFFERING || state == PlaybackStateCompat.STATE_CONNECTING
        // Example: actions holding ACTION_SKIP_TO_NEXT but not ACTION_SKIP_TO_PREVIOUS enable next
        // only.
        hasNext = actions and PlaybackStateCompat.ACTION_SKIP_TO_NEXT != 0L
        hasPrevious = actions and PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS != 0L
        publish()
    }

    override fun onPositionChanged(position: Long) {
        // Stored without publishing; the next state or metadata change carries it to the view.
        this.position = position
    }

    override fun onMetaDataChanged(metadata: AudioMetadata?) {
        this.metadata = metadata
        publish()
    }

    override fun onSessionDied() {
        // Goes through the showing setter, so playback is stopped if active, the interactor
        // disconnected and the notification removed.
        showing = false
    }

    private fun publish() {
        val view = view ?: return
        if (!showing) return
        view.setLoading(isLoading)
        view.setActions(hasPrevious, hasNext, isPlaying)
        metadata.let { view.setMetadata(it?.iconUrl, it?.title, it?.description, it?.navUri) }
        // Position is shown only while playing and known: the initial -1, or any position while
        // paused, gives null.
        view.setPosition(position.takeIf { isPlaying && it >= 0 })
        val foreground = isPlaying || isLoading
        // Example: a paused session starts buffering, so foreground becomes true against false and
        // setForeground(true) is sent instead of an update. When it then plays, foreground stays
        // true and updateNotification follows.
        if (foreground != isForeground) {
            isForeground = foreground
            view.setForeground(foreground)
        } else {
            view.updateNotification()
        }
    }
}
