/*
 * Wraps a SimplePlayer in a MediaSessionCompat, keeping a playlist and a user-intended UserState
 * apart from the player's own state. Every public control (play, pause, seek, skip, stop) and the
 * session Callback first tests the action bitmask last published to the session, then runs a
 * private *Player method that asserts the state, drives the player and calls updateSessionState.
 * updateSessionState derives the actions from userState and playlist position, maps player.state
 * to a session state, and republishes only on change. While playing with a known duration a
 * one-second tick keeps republishing the position, and the player reports back through
 * onPlayerStateChanged, which advances or stops at track end.
 */
package com.obdaro.android.mln.audio

import android.content.Context
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat

import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.players.SimplePlayer
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

import java.util.concurrent.TimeUnit

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * Registered as the player's listener in init, so every player state change reaches
 * onPlayerStateChanged and republishes the session state.
 */
class SimpleMediaSession(context: Context, private val player: SimplePlayer) : SimplePlayer.Listener {
    /**
     * The state the user asked for, not what the player reports: IDLE has no entry selected,
     * STOPPED has an entry chosen that the player has not loaded yet (playPlayer loads it first),
     * PLAYING and PAUSED have it loaded.
     */
    enum class UserState {
        IDLE, PLAYING, PAUSED, STOPPED
    }

    /**
     * Read as nullable through the WeakRef delegate; recordAudioPlayedMetric skips the event when
     * it yields null.
     */
    private val contextRef: Context? by WeakRef(context)
    /**
     * URL of the entry last reported as played, so pausing and resuming the same entry records
     * only one event.
     */
    private var lastAudioEventUrl: String? = null
    val mediaSession: MediaSessionCompat
    private val playlist = mutableListOf<PlayableAudioEntry>()
    private var positionUpdateSub: Subscription? = null
    /**
     * Set true by updateSessionState whenever the player reports a known position and reset to
     * false when a new entry is selected; it is passed as the second argument of player.load.
     */
    private var attemptResume = false
    /**
     * -1 means no entry; whenever the playlist is non-empty it is kept within 0 until size - 1.
     */
    private var playIndex = -1
    var userState: UserState = UserState.IDLE
        private set
    /**
     * Last published metadata and state; both are compared against to skip republishing unchanged
     * values, and sessionState's actions gate every public command.
     */
    private var metadata: MediaMetadataCompat = MediaMetadataCompat.Builder().build()
    /**
     * Starts with no actions, so supportsAction refuses every command until load publishes a
     * state.
     */
    private var sessionState: PlaybackStateCompat = PlaybackStateCompat.Builder().setState(
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN,
            1f).build()

    /**
     * An empty list is accepted with any startIndex and idles the session; otherwise the index
     * must be in range, e.g. load(three entries, 5) throws. userState is kept, so loading while
     * PLAYING makes setActiveEntry load the new URL into the player at once.
     */
    fun load(urls: List<PlayableAudioEntry>, startIndex: Int = 0) {
        Timber.v("Loading player with startIndex = $startIndex : $urls")
        if (urls.isNotEmpty() && (startIndex < 0 || startIndex >= urls.size)) {
            throw IllegalArgumentException("Invalid playlist starting index $startIndex (playlist size = ${urls.size})")
        }

        attemptResume = false
        playlist.clear()
        playlist.addAll(urls)

        if (playlist.isEmpty()) {
            setIdle()
        } else {
            setActiveEntry(startIndex)
        }
    }

    fun pause() {
        if (supportsAction(PlaybackStateCompat.ACTION_PAUSE)) {
            pausePlayer()
        } else {
            log("Unsupported action request to pause")
        }
    }

    fun play() {
        if (supportsAction(PlaybackStateCompat.ACTION_PLAY)) {
            playPlayer()
        } else {
            log("Unsupported action request to play")
        }
    }

    /**
     * Toggles on userState rather than the player's reported state.
     */
    fun playPause() {
        if (!supportsAction(PlaybackStateCompat.ACTION_PLAY_PAUSE)) {
            log("Unsupported action request to playPause")
        } else if (userState == UserState.PLAYING) {
            pausePlayer()
        } else {
            playPlayer()
        }
    }

    fun seek(position: Long) {
        if (supportsAction(PlaybackStateCompat.ACTION_SEEK_TO)) {
            seekPlayer(position)
        } else {
            log("Unsupported action request to seek to $position")
        }
    }

    /**
     * The target index is computed before the check, but SKIP_TO_NEXT is advertised only when
     * playIndex < size - 1 and SKIP_TO_PREVIOUS only when playIndex > 0, so a granted skip stays
     * in bounds; e.g. at index 2 of 3 a next skip is only logged.
     */
    fun skip(next: Boolean = true) {
        val (action, index) = if (next) PlaybackStateCompat.ACTION_SKIP_TO_NEXT to playIndex + 1
        else PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS to playIndex - 1

        if (supportsAction(action)) {
            setActiveEntry(index)
        } else {
            log("Unsupported action request to skip to $index, playlist size = ${playlist.size}")
        }
    }

    fun stop() {
        if (supportsAction(PlaybackStateCompat.ACTION_STOP)) {
            stopPlayer()
        } else {
            log("Unsupported action request to stop")
        }
    }

    /**
     * The position ticks stop first so they never touch released objects, and the session is
     * deactivated before the player and session are released.
     */
    fun release() {
        stopPositionUpdates()
        mediaSession.isActive = false
        player.release()
        mediaSession.release()
    }

    /**
     * At track end it advances when a next entry is advertised, otherwise stop; stop itself only
     * logs when STOP is not advertised.
     */
    override fun onPlayerStateChanged(state: SimplePlayer.State) {
        if (state == SimplePlayer.State.ENDED) {
            if (supportsAction(PlaybackStateCompat.ACTION_SKIP_TO_NEXT))
                skip(true)
            else
                stop()
        }
        updateSessionState()
    }

    /**
     * True only when every bit of action is in the actions last published to the session.
     */
    private fun supportsAction(action: Long): Boolean {
        return sessionState.actions and action == action
    }

    /**
     * Clears the selection; with playIndex at -1 getAvailableActions yields no actions until load
     * is called again.
     */
    private fun setIdle() {
        Timber.v("Setting session as idle")
        userState = UserState.IDLE
        player.stop()
        playIndex = -1

        updateMetadata()
        updateSessionState()
    }

    private fun setActiveEntry(index: Int) {
        Timber.v("Setting active Entry to $index (${playlist.size})")
        // Throws IllegalStateException for an empty playlist or an index outside it.
        check(!playlist.isEmpty() && !(index < 0 || index >= playlist.size)) {
            "Unable to set active entry outside playlist bounds (index=" +
                "$index, size=${playlist.size}"
        }
        attemptResume = false
        playIndex = index
        // From STOPPED or IDLE only the index is recorded and the load waits for playPlayer; from
        // PLAYING or PAUSED the new URL is loaded immediately with attemptResume false.
        when (userState) {
            SimpleMediaSession.UserState.STOPPED, SimpleMediaSession.UserState.IDLE ->
                userState =
                        SimpleMediaSession.UserState.STOPPED
            SimpleMediaSession.UserState.PLAYING, SimpleMediaSession.UserState.PAUSED -> player.load(
                    playlist[playIndex].audioUrl,
                    attemptResume)
        }

        updateMetadata()
        updateSessionState()
    }

    private fun pausePlayer() {
        // Matches the actions: PAUSE is advertised only while userState is PLAYING.
        check(userState == SimpleMediaSession.UserState.PLAYING) { "Unable to pause a player that is not running" }

        userState = SimpleMediaSession.UserState.PAUSED
        player.pause()

        updateSessionState()
    }

    private fun playPlayer() {
        Timber.v("Playing player")
        check(!(userState == SimpleMediaSession.UserState.IDLE || userState == SimpleMediaSession.UserState.PLAYING)) { "Unable to pause the session when the user state is $userState" }

        // A STOPPED session has an entry selected but not loaded, so it is loaded here; from
        // PAUSED the player just resumes.
        if (userState == SimpleMediaSession.UserState.STOPPED) {
            player.load(playlist[playIndex].audioUrl, attemptResume)
        }

        userState = SimpleMediaSession.UserState.PLAYING
        player.play()

        updateSessionState()
    }

    private fun seekPlayer(position: Long) {
        Timber.v("seeking player to position $position")
        // Requires a loaded entry and a seekable player, the same conditions under which SEEK_TO
        // is advertised.
        check(!(userState == SimpleMediaSession.UserState.IDLE || userState == SimpleMediaSession.UserState.STOPPED || !player.isSeekable)) { "Unable to seek player user=$userState, seekable=${player.isSeekable}" }

        player.seek(position)

        updateSessionState()
    }

    private fun stopPlayer() {
        Timber.v("stopping player")
        check(!(userState == SimpleMediaSession.UserState.IDLE || userState == SimpleMediaSession.UserState.STOPPED)) { "Unable to stop player when userState = $userState" }

        // playIndex is kept, so a later play reloads the same entry.
        player.stop()
        userState = SimpleMediaSession.UserState.STOPPED

        updateSessionState()
    }

    /**
     * Rebuilds only when the current URL differs from the mediaId of the published metadata; the
     * duration is read from the player at that moment, and startPositionUpdates calls this again
     * once a duration is known.
     */
    private fun updateMetadata() {
        val hasPlayEntry = !playlist.isEmpty()
        // Safe to index because a non-empty playlist always has playIndex set in range by
        // setActiveEntry.
        val playEntry = if (hasPlayEntry) playlist[playIndex] else null
        val playUrl = playEntry?.audioUrl

        if (playUrl != metadata.description.mediaId) {
            val builder = MediaMetadataCompat.Builder()
            playEntry?.let { entry ->
                builder.apply {
                    putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, entry.audioUrl)
                    putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, entry.imageUrl)
                    putString(MediaMetadataCompat.METADATA_KEY_AUTHOR, entry.author)
                    putString(MediaMetadataCompat.METADATA_KEY_TITLE, entry.title)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, entry.title)
                    putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, entry.author)
                    putLong(MediaMetadataCompat.METADATA_KEY_DURATION, player.durationMs)
                    // Stored under the class-scoped key from the companion object.
                    putString(METADATA_AUDIO_NAV_URL, entry.locationUri.asStringUrl())
                }
            }
            metadata = builder.build()
            Timber.d("setting metadata uri=%s icon=%s title=%s subtitle=%s duration=%s navuri=%s",
                    metadata.description.mediaUri,
                    metadata.description.iconUri,
                    metadata.description.title,
                    metadata.description.subtitle,
                    metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION),
                    metadata.getString(SimpleMediaSession.Companion.METADATA_AUDIO_NAV_URL))
            mediaSession.setMetadata(metadata)
        }
    }

    /**
     * Republishes only when the actions, position or state changed; while ticking the position
     * moves each second, so a new state goes out on every tick.
     */
    private fun updateSessionState() {
        val actions = getAvailableActions()
        val state = getPlaybackStateEvent()
        var position = player.positionMs
        Timber.d("updating session state player=${player.state} state=$state position=$position")

        // UNKNOWN_TIME from the player becomes the session's PLAYBACK_POSITION_UNKNOWN; any known
        // position marks attemptResume so a later reload passes true.
        if (position == SimplePlayer.UNKNOWN_TIME) {
            position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN
        } else {
            attemptResume = true
        }

        // Compared with the previously published state, so the metric fires only on the transition
        // into playing.
        if (state == PlaybackStateCompat.STATE_PLAYING && state != sessionState.state) {
            recordAudioPlayedMetric()
        }

        if (actions != sessionState.actions || position != sessionState.position || state != sessionState.state) {
            sessionState = PlaybackStateCompat.Builder().setState(state, position, 1f).setActions(
                    actions).build().also {
                mediaSession.setPlaybackState(it)
                // Ticks run only while playing with a known duration; any other published state
                // cancels them.
                if (state == PlaybackStateCompat.STATE_PLAYING
                        && player.durationMs != SimplePlayer.UNKNOWN_TIME) {
                    startPositionUpdates()
                } else {
                    stopPositionUpdates()
                }
            }
        }
    }

    private fun startPositionUpdates() {
        // Guarded so repeated calls while ticking never start a second interval.
        if (positionUpdateSub == null || positionUpdateSub!!.isUnsubscribed) {
            Timber.d("startingPosition updates with duration = ${player.durationMs}")
            updateMetadata()
            // The ticks drive updateSessionState once a second, on the main thread like the
            // controller calls, so that controllers see a moving position. Errors are logged and
            // end the subscription.
            positionUpdateSub = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe({
                updateSessionState()
            }, { error -> Timber.e(error, "position update observable failed") })
        }
    }

    private fun stopPositionUpdates() {
        // Leaves the Subscription in place; startPositionUpdates checks isUnsubscribed so it can
        // subscribe again.
        positionUpdateSub?.unsubscribe()
    }

    /**
     * Example: three entries, playIndex 0, PLAYING and seekable gives STOP, PAUSE, PLAY_PAUSE,
     * SKIP_TO_NEXT and SEEK_TO, without SKIP_TO_PREVIOUS.
     */
    private fun getAvailableActions(): Long {
        val canNext = if (playIndex < playlist.size - 1) PlaybackStateCompat.ACTION_SKIP_TO_NEXT else 0L
        val canPrevious = if (playIndex > 0) PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS else 0L
        val canSeek = if (player.isSeekable) PlaybackStateCompat.ACTION_SEEK_TO else 0L

        return when (userState) {
            UserState.IDLE ->
                // play and play/pause once an entry is selected
                if (playIndex in 0..(playlist.size - 1)) PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE
                else 0L
            UserState.STOPPED ->
                // play and play/pause
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE or canNext or canPrevious
            UserState.PLAYING ->
                // stop, pause and play/pause
                PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        canNext or canPrevious or canSeek
            UserState.PAUSED ->
                // stop, play and play/pause
                PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_PAUSE or
                        canNext or canPrevious or canSeek
        }
    }

    /**
     * ENDED is published as STATE_STOPPED; onPlayerStateChanged has already advanced or stopped by
     * then.
     */
    @PlaybackStateCompat.State private fun getPlaybackStateEvent(): Int {
        return when (player.state) {
            SimplePlayer.State.IDLE -> PlaybackStateCompat.STATE_NONE
            SimplePlayer.State.LOADING -> PlaybackStateCompat.STATE_CONNECTING
            SimplePlayer.State.PAUSED -> PlaybackStateCompat.STATE_PAUSED
            SimplePlayer.State.PLAYING -> PlaybackStateCompat.STATE_PLAYING
            SimplePlayer.State.ENDED -> PlaybackStateCompat.STATE_STOPPED
            SimplePlayer.State.ERROR -> PlaybackStateCompat.STATE_ERROR
        }
    }

    /**
     * Checks the index bounds itself, and records at most one event per distinct URL in a row; a
     * null title falls back to the audio URL.
     */
    fun recordAudioPlayedMetric() {
        val context = contextRef
        val currentEntry = if (!playlist.isEmpty() && playIndex >= 0 && playIndex < playlist.size)
            playlist[playIndex]
        else
            null

        if (context != null && currentEntry != null && currentEntry.audioUrl != lastAudioEventUrl) {
            MLNSession.getExistingInstance(context).let {
                it.recordEvent(it.eventFactory.createMediaViewEvent(currentEntry.categoryName,
                        currentEntry.subCatName,
                        currentEntry.title ?: currentEntry.audioUrl,
                        currentEntry.audioUrl,
                        MediaItem.MediaType.AUDIO))
            }
            lastAudioEventUrl = currentEntry.audioUrl
        }
    }

    /**
     * Prefixes each warning with the user state, player state, index and playlist size.
     */
    private fun log(msg: String) {
        Timber.w("[u=%s,p=%s,i=%s,l=%s] %s",
                userState, player.state, playIndex, playlist.size,
                msg)
    }

    /**
     * Forwards controller transport commands to the public methods, so they pass the same
     * supportsAction gate as direct calls.
     */
    private class Callback(val session: SimpleMediaSession) : MediaSessionCompat.Callback() {
        override fun onPause() {
            super.onPause()
            Timber.i("Callback is calling pause")
            session.pause()
        }

        override fun onPlay() {
            super.onPlay()
            session.play()
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos)
            session.seek(pos)
        }

        override fun onSkipToNext() {
            super.onSkipToNext()
            session.skip(true)
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious()
            session.skip(false)
        }

        override fun onStop() {
            super.onStop()
            session.stop()
        }
    }

    /**
     * Placed last, so it runs after every property initializer; the session is active, takes media
     * buttons and transport controls, and receives commands from construction on.
     */
    init {
        player.setListener(this)

        mediaSession = MediaSessionCompat(context, javaClass.simpleName).apply {
            isActive = true
            setCallback(Callback(this@SimpleMediaSession))
            setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS or MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS)
        }
    }

    /**
     * Prefixed with the class's canonical name to keep the custom metadata key distinct from the
     * standard ones.
     */
    companion object {
        @JvmStatic
        val METADATA_AUDIO_NAV_URL = SimpleMediaSession::class.java.canonicalName + ".METADATA_AUDIO_NAV_URL"
    }
}
