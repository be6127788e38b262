/*
 * Plays audio through ExoPlayer behind the SimplePlayer interface. A uri goes to the
 * PlaylistResolver, its urls are collected on the main thread, and they become progressive or HLS
 * media sources prepared in the player. ExoPlayer callbacks and the internal isResolving and
 * isCleared flags are merged by updateState into one SimplePlayer.State, which is pushed to the
 * registered listener. load, stop and release each cancel any resolution still in flight before
 * touching the player.
 */
package com.obdaro.android.mln.audio.players

import android.content.Context
import android.net.Uri

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.BaseMediaSource
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * Registers itself as the ExoPlayer event listener, so every state-relevant callback funnels into
 * updateState.
 */
class ExoAudioPlayer(context: Context, private val resolver: PlaylistResolver) : Player.EventListener, SimplePlayer {
    val exoplayer: SimpleExoPlayer
    private val dataSourceFactory: DefaultHttpDataSourceFactory
    /**
     * Kept so that a later load, stop or release can unsubscribe a resolution that has not
     * finished.
     */
    private var resolverSubscription: Subscription? = null

    /**
     * True from the start of load until loadUrls prepares a source, or until clearPlayer runs;
     * while true, position and duration read as unknown and state reports LOADING.
     */
    private var isResolving = false
    /**
     * Starts true and is set false only by loadUrls; until then positions read as unknown and
     * updateState reports IDLE.
     */
    private var isCleared = true
    var stateListener: SimplePlayer.Listener? = null
        private set
    /**
     * One Window object, created on first use, is refilled by getWindow on every isSeekable read
     * instead of allocating a new one.
     */
    private val window: Timeline.Window by lazy { Timeline.Window() }
    private var playerState: SimplePlayer.State = SimplePlayer.State.IDLE

    init {
        val bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        val trackSelectionFactory = AdaptiveTrackSelection.Factory()
        val trackSelector = DefaultTrackSelector(trackSelectionFactory)
        // Extension renderer mode off means only ExoPlayer's built-in renderers decode audio.
        val renderers = DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF)
        val loadControl = DefaultLoadControl()

        exoplayer = SimpleExoPlayer.Builder(context, renderers).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build()
        exoplayer.addListener(this)

        val userAgent = "ExoAudioPlayer-user-agent"
        // The final argument allows redirects that cross between http and https.
        dataSourceFactory = DefaultHttpDataSourceFactory(userAgent, null, DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true)
    }

    override fun setListener(listener: SimplePlayer.Listener) {
        stateListener = listener
    }

    override fun load(uri: String, resume: Boolean) {
        // cancel any pending resolution before resolving the new uri
        clearPlayer()
        isResolving = true
        // All urls emitted by the resolver are gathered into one list; the filter turns an empty
        // result into an empty stream, so toSingle fails and the error branch reports ERROR
        // instead of preparing nothing.
        resolverSubscription = resolver.getPlayableUrls(uri).toList().filter { it.isNotEmpty() }.toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    loadUrls(it, resume)
                }, {
                    Timber.e(it, "Failed to resolve playlist for uri %s", uri)
                    // isResolving stays true here, but updateState checks the error flag first, so
                    // ERROR is still reported.
                    updateState(error = true)
                })
    }

    override fun play() {
        exoplayer.playWhenReady = true
    }

    override fun pause() {
        exoplayer.playWhenReady = false
    }

    override fun stop() {
        clearPlayer()
        // Clearing playWhenReady means a later load stays silent until play is called.
        exoplayer.playWhenReady = false
        exoplayer.stop()
    }

    override fun seek(pos: Long) {
        exoplayer.seekTo(pos)
    }

    override fun duck(duck: Boolean) {
        // Ducking lowers the volume to 30 percent rather than pausing, and passing false restores
        // full volume.
        exoplayer.volume = if (duck) 0.3f else 1f
    }

    override fun release() {
        Timber.i("ExoPlayer released, warnings about sending a message to a Handler on a dead thread can be ignored")
        // Cancels resolution first, so a late result cannot call loadUrls on a released player.
        clearPlayer()
        exoplayer.release()
    }

    /**
     * Seekable only once a source is prepared and the last window of the current timeline reports
     * it can seek.
     */
    override val isSeekable: Boolean get() = !isCleared && !isResolving && getCurrentWindow()?.isSeekable == true

    override val durationMs: Long get() {
        val durationMs = exoplayer.duration
        // ExoPlayer reports C.TIME_UNSET when the length is not known, for example before
        // preparation; that case maps to UNKNOWN_TIME like the cleared and resolving cases.
        return if (isCleared || isResolving || durationMs == C.TIME_UNSET) {
            SimplePlayer.UNKNOWN_TIME
        } else durationMs
    }

    override val positionMs: Long get() {
        val currentPos = exoplayer.currentPosition
        return if (isCleared || isResolving || currentPos == C.TIME_UNSET) {
            SimplePlayer.UNKNOWN_TIME
        } else currentPos
    }

    override val state: SimplePlayer.State
        get() = playerState

    override fun onLoadingChanged(isLoading: Boolean) {
        Timber.v("onLoadingchanged(%s)", isLoading)
        // isLoading is only logged by updateState; it does not influence the computed state.
        updateState(isLoading = isLoading)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Timber.v("onPlayerError(%s)", error)
        updateState(error = true)
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
    }

    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        Timber.v("onPlayerStateChanged(%s, %d)", playWhenReady, playbackState)
        updateState(state = playbackState, playWhenReady = playWhenReady)
    }

    override fun onPositionDiscontinuity(reason: Int) {
        Timber.v("onPositionDiscontinuity(%d)", reason)
        updateState()
    }

    override fun onRepeatModeChanged(repeatMode: Int) {
        
    }

    override fun onSeekProcessed() {
        
    }

    override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
        
    }

    override fun onTimelineChanged(timeline: Timeline, manifest: Any?, reason: Int) {
        Timber.v("onTimelineChanged(%s, %s)", timeline, manifest)
        updateState()
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        
    }

    /**
     * Reads the last window of the timeline, not the one currently playing, so for a concatenated
     * playlist it describes the final item.
     */
    private fun getCurrentWindow(): Timeline.Window? = exoplayer.currentTimeline?.run {
        if (!isEmpty) {
            getWindow(windowCount - 1, window)
        } else {
            null
        }
    }

    /**
     * Leaves isCleared untouched, so a player that has been loaded once keeps reporting real
     * positions after stop.
     */
    private fun clearPlayer() {
        resolverSubscription?.unsubscribe()
        isResolving = false
    }

    private fun loadUrls(urls: List<String>, resume: Boolean) {
        // load filters out empty url lists beforehand, so this guard only trips if loadUrls is
        // called from elsewhere.
        require(urls.isNotEmpty()) { "Unable to load an empty list of uris" }
        Timber.d("Loading audio for %s", urls)

        val source: MediaSource
        val uris = urls.map { Uri.parse(it) }
        val sources: List<BaseMediaSource> = uris.mapNotNull {
            // The content type is inferred from the uri, e.g. a path ending in .m3u8 gives
            // TYPE_HLS and one ending in .mp3 gives TYPE_OTHER; other types such as DASH are
            // logged and dropped by mapNotNull.
            when(val type: Int = Util.inferContentType(it)) {
                C.TYPE_OTHER -> {
                    Timber.v("Creating Extractor source for $it")
                    ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(it)
                }
                C.TYPE_HLS -> {
                    Timber.v("Creating HLS media source for $it")
                    HlsMediaSource.Factory(dataSourceFactory).createMediaSource(it)
                }
                else -> {
                    Timber.e("Unsupported media type: %s", type)
                    null
                }
            }
        }

        // a single source is used directly, anything else is concatenated
        source = if (sources.size == 1) {
            sources[0]
        } else {
            ConcatenatingMediaSource(*sources.toTypedArray())
        }

        Timber.i("Preparing exoplayer with media source %s", source)

        // The flags are updated before prepare, so the state callbacks that prepare triggers see a
        // loaded player rather than a resolving or cleared one.
        isResolving = false
        isCleared = false
        // With resume true, neither position nor state is reset, so playback continues from where
        // it was; with false both are reset to the start.
        exoplayer.prepare(source, !resume, !resume)
    }

    /**
     * Defaults read live values from the player, so each callback passes only what it received.
     * The branches are checked in order: e.g. STATE_READY with playWhenReady false gives PAUSED,
     * and STATE_READY while still resolving gives LOADING.
     */
    private fun updateState(isLoading: Boolean = exoplayer.isLoading,
                            state: Int = exoplayer.playbackState,
                            playWhenReady: Boolean = exoplayer.playWhenReady,
                            error: Boolean = false) {
        // this is a "best effort" state group to combine all exoplayer states with internal state into
        // an easily manageable state for the fragment to check.
        playerState = when {
        // if something horrible happens
            error -> SimplePlayer.State.ERROR
        // in case we've changed settings mid load
            isCleared -> SimplePlayer.State.IDLE
        // fresh player
            state == Player.STATE_IDLE -> SimplePlayer.State.IDLE
        // buffering or resolving
            state == Player.STATE_BUFFERING || isResolving -> SimplePlayer.State.LOADING
        // we can assume after previous criteria are met that load is finished and not in error
            state == Player.STATE_READY -> if (playWhenReady) SimplePlayer.State.PLAYING else SimplePlayer.State.PAUSED
        // we can assume if ended, after previous criteria are met
            state == Player.STATE_ENDED -> SimplePlayer.State.ENDED
        // unreachable, but just in case
            else -> SimplePlayer.State.IDLE
        }.also { Timber.d("Updated state to %s (isLoading=%s state=%s playWhenReady=%s error=%s)", it, isLoading, state, playWhenReady, error) }

        // The listener is called on every update, even when the computed state has not changed.
        stateListener?.onPlayerStateChanged(playerState)
    }
}
