/*
 * Wraps an ExoPlayer SimpleExoPlayer in a FrameLayout with a custom PlayerControlView, subtitles,
 * a still image, an error frame, a spinner, a shutter, a mute button and an ad overlay. setPlayer
 * attaches the player to the texture surface, subtitle view and controller, and prepare then hands
 * it a MediaSourceObject and either plays or shows the still. The player's callbacks drive
 * spinner, controller, replay, caption button and aspect ratio state through playerEventListener
 * and videoListener. setViewConfiguration rearranges the controls for live, VOD, ad and fullscreen
 * modes. setPlayer must come before prepare, and the controller stays hidden until the first frame
 * has rendered.
 */
package com.obdaro.android.mln.views

import android.content.Context
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.obdaro.android.mln.R
import com.obdaro.android.mln.video.ExoUtils
import com.google.android.exoplayer2.ControlDispatcher
import com.google.android.exoplayer2.DefaultControlDispatcher
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.squareup.picasso.Picasso

import java.util.Formatter
import java.util.Locale

import kotlin.properties.Delegates

import pl.droidsonroids.gif.GifImageView

import timber.log.Timber

/**
 * JvmOverloads generates the one-, two- and three-argument constructors that layout inflation and
 * code need.
 */
class VideoPlayerView @JvmOverloads constructor(context: Context,
                                                attrs: AttributeSet? = null,
                                                defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Set only by setMute; the controller visibility listener reads it to keep the mute button on
     * screen while audio is off.
     */
    private var isMuted: Boolean = false

    /**
     * Needed to switch text tracks on and off for captions; removePlayer sets it back to null.
     */
    var trackSelector: DefaultTrackSelector? = null
        private set

    /**
     * Assigned only by setPlayer and cleared by removePlayer, so every use goes through a null
     * check.
     */
    var player: SimpleExoPlayer? = null
        private set

    private val constraintLayout: ConstraintLayout
    private val aspectRatioFrame: AspectRatioFrameLayout
    private val shutter: FrameLayout
    private val videoSurface: TextureView
    private val subtitleView: SubtitleView
    private val controller: PlayerControlView
    private val prevButton: ImageButton
    private val pausePlayFrame: FrameLayout
    private val playAgainButton: ImageButton
    private val countdownView: TextView
    private val nextButton: ImageButton
    private val bottomContainer: ConstraintLayout
    /**
     * Both paddings are captured from the inflated layout so setViewConfiguration can halve,
     * restore or zero them later.
     */
    private val bottomContainerBottomPadding: Int
    private val bottomContainerTopPadding: Int
    private val durationView: TextView
    private val ccButton: ImageButton
    private val exitButton: ImageButton
    private val shareButton: ImageButton
    private val topInfoGroup: Group
    private val titleView: TextView
    private val seekGroup: View
    /**
     * These three are assigned in init after the controller visibility listener that reads them
     * has been registered.
     */
    private lateinit var liveGroup: Group
    private lateinit var muteButtonReserveSpace: ImageButton
    private lateinit var muteButton: ImageButton
    private val spinner: ProgressBar
    private val errorLayout: Group
    private val errorGifSurface: GifImageView
    private val stillImageView: ImageView
    private val stillPlayIcon: ImageView

    /**
     * Bundles the ad overlay, its id, the container, the video frame id and the overlay's child
     * index for ExoUtils ad handling.
     */
    val adViewBits: ExoUtils.AdViewBits

    /**
     * Remembered by prepare even when no player is attached, and released in destroy.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null

    private var ccOn: Boolean = false
    /**
     * -1 means no closed caption track was found; onTracksChanged recomputes it and hides the
     * caption button in that case.
     */
    private var ccIndex = -1

    /**
     * These gate the previous and next click handlers, so a greyed button sends nothing to the
     * listener.
     */
    private var canPrevious: Boolean = false
    private var canNext: Boolean = false

    /**
     * Milliseconds before the controller hides itself while playing.
     */
    private val defaultTimeout = 4000

    /**
     * Guards showPlayAgain and hidePlayAgain so each acts only on a real transition, because both
     * run on every player state change.
     */
    private var playAgain: Boolean = false

    /**
     * Records listeners added through addListener so removeAddedListeners can detach them before
     * the player is dropped.
     */
    private val listenerList = mutableListOf<Player.EventListener>()

    /**
     * The click lambdas read this at tap time, so they always forward to the listener that is
     * current then.
     */
    private var controlListener by WeakRef<OnControlClick?>()

    private val stillClickListener: OnClickListener

    /**
     * Together with isConfigured, lets setViewConfiguration skip a call that repeats the mode
     * already applied.
     */
    private var currentConfiguration: Configuration = Configuration.VOD

    private var isConfigured: Boolean = false

    /**
     * Stays false until onRenderedFirstFrame, so showController does nothing before video is
     * visible.
     */
    private var allowController: Boolean = false

    init {
        // The layout is attached directly to this view, so every lookup below searches its
        // children.
        LayoutInflater.from(context)
                .inflate(R.layout.video_player_layout, this, true)

        this.constraintLayout = findViewOrThrow(R.id.constraint_container)
        // A tap anywhere on the container brings the controls back, provided showController allows
        // it.
        this.constraintLayout.setOnClickListener { showController() }
        this.aspectRatioFrame = findViewOrThrow(R.id.video_frame)

        // Until the video reports its size, the frame uses the display's ratio in zoom mode; for
        // example, a 1080 by 1920 display gives 1080 / 1920 = 0.5625.
        val dm = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
                .defaultDisplay.getMetrics(dm)
        this.aspectRatioFrame.setAspectRatio(dm.widthPixels.toFloat() / dm.heightPixels)
        this.aspectRatioFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        this.shutter = findViewOrThrow(R.id.shutter)
        this.videoSurface = findViewOrThrow(R.id.video_surface)
        this.subtitleView = findViewOrThrow(R.id.subtitle_view)
        this.subtitleView.setUserDefaultStyle()
        this.subtitleView.setUserDefaultTextSize()
        this.controller = findViewOrThrow(R.id.playback_controller)
        // The reserve-space button is always INVISIBLE so it holds layout room without being
        // drawn. The real mute button is hidden whenever the live group is GONE. Otherwise it
        // stays shown while muted or while the controls are visible, and hides along with the
        // controls in all other cases.
        this.controller.addVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                muteButtonReserveSpace.visibility = View.INVISIBLE
                when {
                    liveGroup.visibility == View.GONE -> muteButton.visibility = View.GONE
                    isMuted || visibility == View.VISIBLE -> muteButton.visibility = View.VISIBLE
                    else -> muteButton.visibility = visibility
                }
            }
        })
        this.prevButton = this.controller.findViewOrThrow(R.id.previous)
        this.pausePlayFrame = this.controller.findViewById(R.id.pause_play_frame)
        this.playAgainButton = this.controller.findViewOrThrow(R.id.play_again)
        // Replay seeks to the start, and hidePlayAgain then restores the play/pause frame and
        // resumes playback.
        this.playAgainButton.setOnClickListener {
            player?.seekTo(0)
            this.hidePlayAgain()
        }
        this.countdownView = this.controller.findViewOrThrow(R.id.next_countdown)
        this.nextButton = this.controller.findViewOrThrow(R.id.next)
        this.bottomContainer = controller.findViewOrThrow(R.id.control_container)
        this.bottomContainerBottomPadding = this.bottomContainer.paddingBottom
        this.bottomContainerTopPadding = this.bottomContainer.paddingTop
        this.durationView = this.controller.findViewOrThrow(R.id.duration)
        this.ccButton = this.controller.findViewOrThrow(R.id.closed_caption)
        this.ccButton.setOnClickListener { toggleCC() }
        exitButton = controller.findViewOrThrow(R.id.exit_fullscreen)
        shareButton = controller.findViewOrThrow(R.id.share)
        topInfoGroup = controller.findViewOrThrow(R.id.top_info_group)
        titleView = controller.findViewOrThrow(R.id.title)
        seekGroup = controller.findViewOrThrow(R.id.seek_group)
        liveGroup = controller.findViewOrThrow(R.id.live_group)
        muteButtonReserveSpace = controller.findViewOrThrow(R.id.mute_button_reserve_space)
        // Looked up on this view rather than the controller, so it can stay visible after the
        // controls hide.
        this.muteButton = findViewOrThrow(R.id.mute_button)

        this.spinner = findViewOrThrow(R.id.progress_spinner)

        this.errorLayout = findViewOrThrow(R.id.error_frame)
        this.errorGifSurface = findViewOrThrow(R.id.error_gif_surface)

        this.stillImageView = findViewOrThrow(R.id.still_image)
        this.stillImageView.visibility = GONE
        this.stillPlayIcon = findViewOrThrow(R.id.still_play_icon)
        this.stillPlayIcon.visibility = GONE

        val overlay: FrameLayout = findViewOrThrow(R.id.ad_overlay)
        // The overlay's position among the container's children, passed on so ad code can keep the
        // same stacking order.
        val overlayIndex = this.constraintLayout.indexOfChild(findViewOrThrow<View>(R.id.ad_overlay))
        this.adViewBits = ExoUtils.AdViewBits(
                overlay,
                R.id.ad_overlay,
                constraintLayout,
                R.id.video_frame,
                overlayIndex,
                constraintLayout
        )

        // A tap on the still unmutes and starts playback; prepare installs this only when playback
        // does not start at once.
        this.stillClickListener = OnClickListener {
            setMute(false)
            play()
        }
    }

    // Looks up a child view of the expected type, failing with a descriptive message otherwise
    private inline fun <reified T : View> View.findViewOrThrow(id: Int): T =
            findViewById<View>(id) as? T
                    ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

    /**
     * Each branch first sets the bottom container and mute button padding, then toggles seek,
     * share, top info, skip and live views. The Unit-returning with and run chain only orders
     * these steps; the inner calls still act on this view. LIVE halves the captured padding, for
     * example 48 becomes 24. Both fullscreen modes restore it, and VOD and AD zero it. The
     * shareable flag matters only in the two VOD modes.
     */
    fun setViewConfiguration(
            configuration: Configuration,
            shareable: Boolean = false
    ) {
        // isConfigured is checked because currentConfiguration starts as VOD, so a first VOD call
        // must still apply its settings.
        if (isConfigured && configuration == currentConfiguration) {
            Timber.d("View already configured for ${configuration.name}. Ignoring call.")
            return
        }
        when (configuration) {
            Configuration.LIVE -> with(bottomContainer) {
                setPadding(
                        0,
                        bottomContainerTopPadding / 2,
                        0,
                        bottomContainerBottomPadding / 2
                )
            }.run { muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding / 2) }
                    .run {
                        isSeekShowing = false
                        isShareShowing = false
                        // Only the non-fullscreen live mode clears the title.
                        clearTitle()
                        showTopInfo()
                        hideSkip()
                        showLive()
                    }
            Configuration.LIVE_FULLSCREEN -> with(bottomContainer) {
                setPadding(0, bottomContainerTopPadding, 0, bottomContainerBottomPadding)
            }.run { muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding) }
                    .run {
                        isSeekShowing = false
                        isShareShowing = false
                        showTopInfo()
                        hideSkip()
                        showLive()
                    }
            Configuration.VOD -> with(bottomContainer) { setPadding(0, 0, 0, 0) }
                    .run { muteButton.setPadding(0, 0, 0, 0) }.run {
                        isSeekShowing = true
                        isShareShowing = shareable
                        hideTopInfo()
                        hideSkip()
                        hideLive()
                    }
            Configuration.VOD_FULLSCREEN -> with(bottomContainer) {
                setPadding(0, bottomContainerTopPadding, 0, bottomContainerBottomPadding)
            }.run { muteButton.setPadding(0, 0, 0, bottomContainerBottomPadding) }
                    .run {
                        isSeekShowing = true
                        isShareShowing = shareable
                        showTopInfo()
                        showSkip()
                        hideLive()
                    }
            Configuration.AD -> with(bottomContainer) { setPadding(0, 0, 0, 0) }
                    .run { muteButton.setPadding(0, 0, 0, 0) }.run {
                        isSeekShowing = false
                        isShareShowing = false
                        hideTopInfo()
                        hideSkip()
                        hideLive()
                    }
        }
        currentConfiguration = configuration
        isConfigured = true
    }

    /**
     * The view is touched only when the value changes, so setting the starting value true leaves
     * seekGroup as inflated.
     */
    var isSeekShowing: Boolean by Delegates.observable(true) { property, old, new ->
        if (old != new) seekGroup.visibility = if (new) View.VISIBLE else View.GONE
    }

    /**
     * Works the same way as isSeekShowing, for the share button.
     */
    var isShareShowing: Boolean by Delegates.observable(true) { property, old, new ->
        if (old != new) shareButton.visibility = if (new) View.VISIBLE else View.GONE
    }

    /**
     * The live group's visibility also decides, in the controller visibility listener, whether the
     * mute button may appear.
     */
    fun showLive() {
        liveGroup.visibility = View.VISIBLE
    }

    fun hideLive() {
        liveGroup.visibility = View.GONE
    }

    /**
     * Runs when playback reaches STATE_ENDED. The flag is set before pause() so that a state
     * callback raised by pausing returns early here.
     */
    private fun showPlayAgain() {
        if (playAgain) return
        playAgain = true
        playAgainButton.visibility = View.VISIBLE
        pausePlayFrame.visibility = View.GONE
        pause()
        showController()
    }

    /**
     * Runs on every state change other than ENDED, and returns at once unless the replay button is
     * showing. The flag is cleared before play() so a state change raised by playing cannot
     * re-enter.
     */
    private fun hidePlayAgain() {
        if (!playAgain) return
        playAgain = false
        pausePlayFrame.visibility = View.VISIBLE
        playAgainButton.visibility = View.GONE
        play()
        clearCountdownText()
    }

    private fun clearCountdownText() {
        countdownView.text = ""
    }

    fun hideCC() {
        ccButton.visibility = View.GONE
    }

    fun showCC() {
        ccButton.visibility = View.VISIBLE
    }

    private fun toggleCC() {
        if (ccOn) disableCC() else enableCC()
    }

    /**
     * The elvis return leaves ccOn unchanged when no track selector is attached.
     */
    private fun clearCC() {
        ccOn = !ExoUtils.enableTextTrack(trackSelector ?: return, ccIndex, false)
    }

    /**
     * Without a track selector the function returns before the icon changes, so the button keeps
     * its grey look.
     */
    private fun enableCC() {
        clearCC()
        ccOn = ExoUtils.enableTextTrack(trackSelector ?: return, ccIndex, true)

        this.ccButton.setImageResource(R.drawable.ic_closed_caption_white)
    }

    /**
     * ccOn is forced false and the icon turned grey even if clearing the track could not happen.
     */
    private fun disableCC() {
        clearCC()
        this.ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
        this.ccOn = false
    }

    /**
     * The white and grey icons mirror canPrevious and canNext, which the click handlers check.
     */
    fun enablePrev() {
        canPrevious = true
        prevButton.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_white)
        )
    }

    fun disablePrev() {
        canPrevious = false
        prevButton.setImageDrawable(
                ContextCompat.getDrawable(context, R.drawable.ic_skip_previous_grey)
        )
    }

    fun enableNext() {
        canNext = true
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_white))
    }

    fun disableNext() {
        canNext = false
        nextButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_skip_next_grey))
    }

    fun hideSkip() {
        prevButton.visibility = View.GONE
        nextButton.visibility = View.GONE
    }

    fun showSkip() {
        prevButton.visibility = View.VISIBLE
        nextButton.visibility = View.VISIBLE
    }

    /**
     * A single Runnable instance is reused for each one-second repost.
     */
    private val updateDurationAction = Runnable { updateDuration() }

    /**
     * Ticks once a second while the controller is visible and stops by itself once it is not;
     * showController restarts it.
     */
    private fun updateDuration() {
        if (controller.visibility != View.VISIBLE) return

        durationView.text = remainingTime()
        durationView.postDelayed(updateDurationAction, 1000)
    }

    /**
     * Shows the time left, not the elapsed time. For example, a duration of 90000 ms at position
     * 30000 ms gives 60000 ms, formatted as 1:00; with no player both values are 0.
     */
    private fun remainingTime(): String {
        val position = player?.currentPosition
            ?: 0
        val time = (player?.duration ?: 0) - position
        val builder = StringBuilder()
        return Util.getStringForTime(builder, Formatter(builder,
            Locale.getDefault()), time)
    }

    /**
     * Mute taps only report MUTE, and the listener decides whether to call toggleMute. Passing
     * null removes every handler this method installs.
     */
    fun setControlClickListener(newListener: OnControlClick?) {
        controlListener = newListener
        if (newListener != null) {
            shareButton.setOnClickListener {
                controlListener?.onControlClick(OnControlClick.Control.SHARE)
            }
            prevButton.setOnClickListener {
                if (canPrevious) controlListener?.onControlClick(OnControlClick.Control.PREVIOUS)
            }
            nextButton.setOnClickListener {
                if (canNext) controlListener?.onControlClick(OnControlClick.Control.NEXT)
            }
            exitButton.setOnClickListener {
                controlListener?.onControlClick(OnControlClick.Control.EXIT_FULLSCREEN)
            }
            muteButton.setOnClickListener {
                controlListener?.onControlClick(OnControlClick.Control.MUTE)
            }
        } else {
            shareButton.setOnClickListener(null)
            prevButton.setOnClickListener(null)
            nextButton.setOnClickListener(null)
            exitButton.setOnClickListener(null)
            muteButton.setOnClickListener(null)
        }
    }

    /**
     * The same listener goes on the image and on the play icon drawn over it.
     */
    fun setStillClickListener(listener: OnClickListener?) {
        stillImageView.setOnClickListener(listener)
        stillPlayIcon.setOnClickListener(listener)
    }

    var title: CharSequence
        get() = titleView.text
        set(value) {
            titleView.text = value
        }

    fun clearTitle() {
        titleView.text = ""
    }

    var exitDrawable: Drawable?
        get() = exitButton.drawable
        set(value) = exitButton.setImageDrawable(value)

    fun hideExitDrawable() {
        exitButton.visibility = View.GONE
    }

    fun showExitDrawable() {
        exitButton.visibility = View.VISIBLE
    }

    fun hideTopInfo() {
        topInfoGroup.visibility = View.GONE
    }

    fun showTopInfo() {
        topInfoGroup.visibility = View.VISIBLE
    }

    fun setSpinnerColor(colorFilter: ColorFilter) {
        spinner.indeterminateDrawable.colorFilter = colorFilter
    }

    fun showSpinner() {
        spinner.visibility = View.VISIBLE
    }

    fun hideSpinner() {
        spinner.visibility = View.GONE
    }

    /**
     * INVISIBLE keeps the play/pause frame's space so the controls do not shift while the error is
     * shown.
     */
    fun showError() {
        errorLayout.visibility = View.VISIBLE
        pausePlayFrame.visibility = INVISIBLE
        showController()
    }

    fun hideError() {
        errorLayout.visibility = View.GONE
        pausePlayFrame.visibility = View.VISIBLE
    }

    /**
     * The dispatcher carries out the media key events that play, pause and playPause send, and
     * null falls back to the default one.
     */
    fun setControlDispatcher(controlDispatcher: ControlDispatcher?) {
        controller.setControlDispatcher(controlDispatcher ?: DefaultControlDispatcher())
    }

    /**
     * Any previous player is detached and released first. The new one is then wired to the
     * surface, subtitles and controller with the default timeout. Controls are hidden if it is
     * about to play and shown if it is not.
     */
    fun setPlayer(player: SimpleExoPlayer, trackSelector: DefaultTrackSelector) {
        when {
            this.player != null -> {
                Timber.i("VideoPlayerView about to release previously attached player")
                removePlayer(true)
            }
        }

        this.trackSelector = trackSelector
        this.player = player
        this.player?.addListener(playerEventListener)
        this.player?.addVideoListener(videoListener)

        this.player?.setVideoTextureView(videoSurface)
        this.player?.addTextOutput(subtitleView)
        controller.setPlayer(this.player)
        setTimeoutMs(defaultTimeout)
        if (player.getPlayWhenReady()) {
            hideController()
        } else {
            showController()
        }
    }

    fun setControllerVisibilityListener(listener: ControllerVisibilityListener?) {
        controllerVisibilityListener = listener
    }

    /**
     * Does nothing when the controls are already visible or before the first frame; otherwise it
     * notifies the listener, then shows them and starts the countdown.
     */
    fun showController() {
        if (!controller.isVisible && allowController) {
            controllerVisibilityListener?.onShowController()
            controller.show()
            updateDuration()
        }
    }

    /**
     * Notifies the listener even if the controls were already hidden.
     */
    fun hideController() {
        controller.hide()
        controllerVisibilityListener?.onHideController()
    }

    /**
     * Re-showing a visible controller restarts its hide timer with the new value; 0 keeps it from
     * hiding on its own.
     */
    fun setTimeoutMs(timeOutMs: Int) {
        controller.showTimeoutMs = timeOutMs
        if (controller.isShown) {
            controller.show()
        }
    }

    /**
     * Muting sets volume 0 and shows the controls; unmuting sets volume 1 and hides the mute
     * button unless the controls are shown. The icon and description describe the tap's effect,
     * for example "unmute" while muted, and the reserve-space button gets the same icon so both
     * take the same room.
     */
    fun setMute(shouldBeMuted: Boolean) {
        isMuted = shouldBeMuted
        val (resId, descriptionId) = when {
            shouldBeMuted -> {
                setVolume(0f)
                setTimeoutMs(defaultTimeout)
                showController()
                R.drawable.ic_volume_off_white_24dp to R.string.cd_unmute_audio
            }
            else -> {
                setVolume(1f)
                setTimeoutMs(defaultTimeout)
                when {
                    !controller.isShown -> muteButton.visibility = View.GONE
                }
                R.drawable.ic_volume_up_white_24dp to R.string.cd_mute_audio
            }
        }
        muteButton.setImageResource(resId)
        muteButton.contentDescription = muteButton.resources.getString(descriptionId)
        muteButtonReserveSpace.setImageResource(resId)
    }

    fun toggleMute() = setMute(!isMuted)

    private fun setVolume(volume: Float) {
        player?.volume = volume
    }

    /**
     * Detaches the controller, outputs and listeners before stopping, shows the shutter over the
     * last frame, and releases only on request. Caller listeners are removed while this.player is
     * still set, since removeAddedListeners goes through it.
     */
    fun removePlayer(release: Boolean) {
        controller.player = null
        player?.removeTextOutput(subtitleView)
        player?.clearVideoTextureView(videoSurface)
        player?.removeListener(playerEventListener)
        player?.removeVideoListener(videoListener)
        removeAddedListeners()
        player?.stop()
        showShutter()
        if (release) {
            player?.release()
        }
        player = null
        removeTrackSelector()
    }

    /**
     * Without a player only the source is stored. A null source or media source shows the error
     * frame and stops there. Otherwise the player is handed to the source before preparing, and
     * then either plays or pauses behind the tappable still.
     */
    fun prepare(
            sourceObject: ExoUtils.MediaSourceObject?,
            playWhenReady: Boolean = true
    ) {
        mediaSourceObject = sourceObject

        val player = player
        if (player != null) {
            if (sourceObject?.mediaSource == null) {
                showError()
                return
            } else {
                hideError()
            }
            player.playWhenReady = playWhenReady
            sourceObject.setPlayer(player)
            player.prepare(sourceObject.mediaSource)
            if (playWhenReady) {
                setStillVisibility(View.GONE)
                play()
            } else {
                setStillVisibility(View.VISIBLE)
                setStillClickListener(stillClickListener)
                pause()
            }
        }
    }

    fun removeTrackSelector() {
        trackSelector = null
    }

    private var controllerVisibilityListener: ControllerVisibilityListener? = null

    /**
     * Recorded even when no player is attached, so removeAddedListeners can still see it later.
     */
    fun addListener(listener: Player.EventListener) {
        this.player?.addListener(listener)
        listenerList.add(listener)
    }

    fun removeListener(listener: Player.EventListener) {
        this.player?.removeListener(listener)
        listenerList.remove(listener)
    }

    fun removeAddedListeners() {
        listenerList.forEach { this.player?.removeListener(it) }
        listenerList.clear()
    }

    /**
     * The shutter hides the surface until onRenderedFirstFrame and covers it again in
     * removePlayer.
     */
    fun showShutter() {
        shutter.visibility = VISIBLE
    }

    fun hideShutter() {
        shutter.visibility = GONE
    }

    /**
     * Reports playWhenReady, so it is true while buffering and null with no player.
     */
    fun isPlaying() = this.player?.getPlayWhenReady()

    private val playerEventListener: Player.EventListener = object : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Non-empty track groups look up the caption track, which needs both a player and a
            // selector, or else give -1. Empty groups are treated as loading: any error is hidden
            // and the spinner shown.
            ccIndex = when {
                trackGroups.length > 0 -> player?.let { trackSelector?.let { trackSelector -> ExoUtils.findClosedCaptionsIndex(it, trackSelector) } } ?: -1
                else -> {
                    hideError()
                    showSpinner()
                    -1
                }
            }
            when {
                ccIndex == -1 -> hideCC()
                else -> showCC()
            }
        }

        // hideController notifies the listener, and showError then re-shows the controls if the
        // first frame has rendered, so the error appears with the controls.
        override fun onPlayerError(error: ExoPlaybackException) {
            Timber.e("Video Player Error: ${error.stackTrace}")
            hideController()
            setStillVisibility(View.GONE)
            hideSpinner()
            showError()
            pause()
        }

        // Paused playback shows the controls with timeout 0 so they stay up, for example after a
        // user pause in VOD. Playing restores the default timeout.
        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            if (playWhenReady) {
                setTimeoutMs(defaultTimeout)
            }
            when {
                !playWhenReady -> {
                    showController()
                    setTimeoutMs(0)
                }
            }
            when {
                // In the VOD modes the controls hide while buffering so the spinner stays in view;
                // every other state hides the spinner.
                state == Player.STATE_BUFFERING -> {
                    when (currentConfiguration) {
                        Configuration.VOD, Configuration.VOD_FULLSCREEN -> hideController()
                        else -> Unit
                    }
                    showSpinner()
                }
                state == Player.STATE_READY && playWhenReady -> hideSpinner()
                else -> hideSpinner()
            }
            // The ended state shows replay; every other state calls hidePlayAgain, which only acts
            // when replay is showing.
            when (state) {
                Player.STATE_ENDED -> showPlayAgain()
                else -> hidePlayAgain()
            }
        }
    }

    private val videoListener: VideoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int,
                                        pixelWidthHeightRatio: Float) {
            // A zero height gives ratio 1. Otherwise width is scaled by the pixel ratio: 1440 by
            // 1080 with ratio 1.333 gives about 1920 / 1080, or 1.78.
            val videoWidth = if (height == 0) 1f else width * pixelWidthHeightRatio
            val videoHeight = if (height == 0) 1f else height.toFloat()
            val aspectRatio = videoWidth / videoHeight

            // Switching from the initial zoom to fit keeps the whole picture visible at the real
            // ratio.
            this@VideoPlayerView.aspectRatioFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
            this@VideoPlayerView.aspectRatioFrame.setAspectRatio(aspectRatio)
        }

        override fun onRenderedFirstFrame() {
            // Once a frame is on screen the controls may appear and the shutter goes away.
            allowController = true
            hideShutter()
        }
    }

    /**
     * Keeps the current resize mode, and is replaced by the next size change the player reports.
     */
    fun setRatio(ratio: Float) {
        aspectRatioFrame.setAspectRatio(ratio)
    }

    /**
     * Only shows when the image view holds a drawable; otherwise both views are forced GONE
     * whatever was asked.
     */
    private fun setStillVisibility(visibility: Int) {
        val drawable = stillImageView.drawable
        if (drawable != null) {
            stillImageView.visibility = visibility
            stillPlayIcon.visibility = visibility
        } else {
            stillImageView.visibility = View.GONE
            stillPlayIcon.visibility = View.GONE
        }
    }

    fun setStillImage(drawable: Drawable) {
        stillImageView.setImageDrawable(drawable)
    }

    /**
     * A null url falls back to the default still string. The Picasso placeholder gives the view a
     * drawable at once, so the visibility call can show it while the image loads.
     */
    fun setStillImage(url: String?) {
        val theUrl = url ?: context.getString(R.string.default_video_still)
        Picasso.get().load(Uri.parse(theUrl)).placeholder(R.drawable.image_placeholder).into(stillImageView)
        setStillVisibility(View.VISIBLE)
    }

    fun clearStillImage() {
        // A black drawable rather than null, so setStillVisibility still counts a still as
        // present.
        stillImageView.setImageDrawable(ColorDrawable(Color.BLACK))
    }

    /**
     * Removes the player, releases the stored media source and drops both kinds of click handler.
     */
    fun destroy(releasePlayer: Boolean) {
        removePlayer(releasePlayer)
        mediaSourceObject?.release()
        mediaSourceObject = null
        setStillClickListener(null)
        setControlClickListener(null)
    }

    /**
     * Play, pause and playPause send media key events through the controller, so its control
     * dispatcher carries them out against the attached player.
     */
    fun play() {
        Timber.i("player play called $player")
        setStillVisibility(View.INVISIBLE)
        play(controller)
    }

    fun pause() {
        Timber.i("player pause called $player")
        pause(controller)
    }

    fun playPause() {
        Timber.i("player playPause called $player")
        playPause(controller)
    }

    private fun play(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY))
    }

    private fun pause(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))
    }

    private fun playPause(playerControlView: PlayerControlView) {
        playerControlView.dispatchMediaKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE))
    }

    /**
     * Called from showController and hideController only, not when the controller hides itself
     * after its timeout.
     */
    interface ControllerVisibilityListener {
        fun onShowController()
        fun onHideController()
    }

    /**
     * Each value selects one branch of setViewConfiguration.
     */
    enum class Configuration {
        LIVE, LIVE_FULLSCREEN, VOD, VOD_FULLSCREEN, AD
    }

    /**
     * The view reports these taps without acting on them; replay and caption taps are handled
     * inside the view instead.
     */
    interface OnControlClick {
        enum class Control {
            PREVIOUS, NEXT, SHARE, EXIT_FULLSCREEN, MUTE
        }

        fun onControlClick(control: Control)
    }
}
