/*
 * Defines a minimal media player that loads a URI, offers play, pause, seek and ducking controls
 * with times in milliseconds, and reports each State change to the single registered Listener.
 */
package com.obdaro.android.mln.audio.players

interface SimplePlayer {
    fun setListener(listener: Listener)

    fun load(uri: String, resume: Boolean)

    enum class State {
        IDLE,
        LOADING,
        PAUSED,
        PLAYING,
        ENDED,
        ERROR,
    }

    interface Listener {
        fun onPlayerStateChanged(state: State)
    }

    fun play()
    fun stop()
    fun pause()
    fun duck(duck: Boolean)
    fun release()

    /**
     * milliseconds
     */
    val positionMs: Long

    fun seek(pos: Long)

    /**
     * milliseconds.  -1 if unknown
     */
    val durationMs: Long

    val isSeekable: Boolean

    companion object Constants {
        /**
         * Sentinel for a time that is not known, matching the -1 noted on durationMs.
         */
        const val UNKNOWN_TIME = -1L
    }

    val state: State
}
