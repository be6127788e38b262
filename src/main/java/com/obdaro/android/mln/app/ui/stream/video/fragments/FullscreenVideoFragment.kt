/*
 * Shows a video player in a fullscreen view and drives its on-screen controls, error state, ad
 * overlay and a timed jump to the next video when playback ends. A host hands in a PlayerContainer
 * with setPlayer, plus optional size, title and share data, and the views are wired to that
 * container in onCreateView, or at once if a container was already attached. Player events then
 * move the UI between buffering, error and ended states, and the ended state starts a countdown
 * that calls back into the hosting PlayerActivity. The enable, disable and remove methods for
 * previous and next set the flags that the countdown and ad handling read later. onDestroyView
 * undoes the wiring and restores the activity's action bar and ads.
 */
package com.obdaro.android.mln.app.ui.stream.video.fragments

import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AdEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.impl.Shareable
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Player.EventListener
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide

import java.util.Formatter
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

class FullscreenVideoFragment : Fragment() {
    /**
     * Passed to PlayerActivity.returnToStream when exit is tapped, so it must be assigned before
     * that button can be used.
     */
    lateinit var TAG: String

    private var title: String? = null
    private lateinit var controller: PlayerControlView
    private lateinit var durationView: TextView
    private lateinit var spinner: ProgressBar
    private lateinit var titleView: TextView
    private lateinit var videoFrame: AspectRatioFrameLayout
    private lateinit var subtitleView: SubtitleView
    private lateinit var countdownView: TextView
    private lateinit var playAgainButton: ImageButton
    private lateinit var pausePlayFrame: FrameLayout
    private lateinit var ccButton: ImageButton
    private lateinit var exitButton: ImageButton
    private lateinit var shareButton: ImageButton
    private lateinit var bottomInfoGroup: Group
    private var topInfoGroup: Group? = null
    private lateinit var errorGroup: Group
    private lateinit var previousButton: ImageButton
    private lateinit var nextButton: ImageButton
    private lateinit var errorSurface: GifImageView
    private lateinit var adOverlayContainer: ConstraintLayout

    /**
     * Null until setPlayer is first called; most UI methods use safe calls, so they do nothing to
     * the player while it is null.
     */
    private var playerContainer: PlayerContainer? = null
    /**
     * Stays at -1 unless setPlayerSize gives a value; only positive height and width together fix
     * the frame size in setPlayerInternal.
     */
    private var videoHeight = -1
    private var videoWidth = -1
    private var adViewBits: ExoUtils.AdViewBits? = null

    /**
     * hasX means the button is shown at all, canX means tapping it navigates; enable sets both,
     * disable keeps the button but blocks navigation, and remove clears both.
     */
    private var hasPrevious = true
    private var canNext = true
    private var hasNext = true

    /**
     * Set when the player first reports STATE_ENDED, so repeated ENDED reports do not restart the
     * countdown.
     */
    private var ended = false
    private val defaultCountdown = 3
    /**
     * Seconds left before next() runs; -1 marks playback that has left the ended state, so a
     * pending countdown tick clears its text instead of advancing.
     */
    private var count = defaultCountdown

    private var shareData: Shareable.Share? = null
    private var canPrevious = true

    /**
     * Shared buffer and formatter reused on each duration refresh instead of being rebuilt every
     * second.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    private val videoListener: VideoListener = object : VideoListener {
        // Pixel ratio corrects for non-square pixels; for example 1920 x 1080 at ratio 1.0 gives
        // about 1.778. A height of 0 falls back to 1.0 to avoid dividing by zero.
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            var aspectRatio = 1.0f
            if (height != 0) {
                aspectRatio = width * pixelWidthHeightRatio / height
            }

            videoFrame.setAspectRatio(aspectRatio)
        }

        override fun onRenderedFirstFrame() {}
    }
    /**
     * A tapped ad brings the controls up, while a skipped ad hides them.
     */
    private val adTappedListener = object : PlayerContainer.OnAdTappedListener {
        override fun onAdTapped() {
            showController(true)
        }

        override fun onAdSkipped() {
            showController(false)
        }
    }

    private val listener: EventListener = object : EventListener {
        // Buffering shows the spinner and every other state hides it. Only the first move into
        // ENDED shows replay and starts the countdown, and any other state cancels it by setting
        // count to -1.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            if (playbackState == Player.STATE_BUFFERING) {
                showSpinner()
            } else {
                hideSpinner()
            }

            if (playbackState == Player.STATE_ENDED) {
                if (!ended) {
                    ended = true
                    showPlayAgain()
                    count = defaultCountdown
                    nextCountdown()
                }
            } else {
                hidePlayAgain()
                ended = false
                count = -1
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Marking the container as errored lets a later setPlayerInternal show the error again
            // on a freshly created view.
            playerContainer?.errored = true
            showError()
        }
    }
    /**
     * Kept as fields so the same Runnable instances are posted again on every tick.
     */
    private val updateDurationAction = Runnable { updateDuration() }
    private val updateCountdownAction = Runnable { nextCountdown() }

    /**
     * Refreshes once a second for as long as the controller stays visible; the first tick after it
     * hides ends the loop, and showController(true) starts it again.
     */
    private fun updateDuration() {
        if (controller.visibility != VISIBLE) {
            return
        }

        durationView.text = remainingTime()

        durationView.postDelayed(
            updateDurationAction,
            1000
        )
    }

    /**
     * Worked case: count starts at 3, so the text reads 3, 2 and 1 one second apart, and the tick
     * that finds count at 0 calls next(). If navigation is blocked, the text shows end of playlist
     * while the next button is visible (disabled) and is blank when it is gone. The count also
     * resets so a later enable starts at 3 again.
     */
    private fun nextCountdown() {
        if (!canNext) {
            if (activity == null) {
                return
            }

            if (nextButton.visibility == VISIBLE) {
                countdownView.text = getString(R.string.end_of_playlist)
            } else {
                countdownView.text = ""
            }

            count = defaultCountdown

            return
        }

        // A count of -1 set by a non-ended state only clears the text; only exactly 0 advances.
        if (count <= 0) {
            if (count == 0) {
                next()
            }

            countdownView.text = ""
        } else {
            // Guards getString, which needs an attached context, against a tick that arrives after
            // the fragment has left its activity.
            if (activity == null) {
                return
            }

            countdownView.text = getString(R.string.next_video_msg) + " " + count.toString() +
                    getString(R.string.ellipses)

            // Decremented after it is shown, so the message counts down from defaultCountdown to
            // 1, not to 0.
            count--

            countdownView.postDelayed(
                updateCountdownAction,
                1000
            )
        }
    }

    /**
     * Without a player, both values fall back to 0 and 0 is formatted. For example, duration
     * 90,000 ms and position 30,000 ms leave 60,000 ms, shown as one minute.
     */
    private fun remainingTime(): String {
        val position = playerContainer?.player?.currentPosition ?: 0L
        val duration = playerContainer?.player?.duration ?: 0L

        val time = duration - position

        return Util.getStringForTime(formatBuilder, formatter, time)
    }

    private fun showSpinner() {
        spinner.visibility = VISIBLE
    }

    private fun hideSpinner() {
        spinner.visibility = GONE
    }

    /**
     * Before showing, the controller layout is adjusted for whether an ad is playing, and the
     * remaining-time loop is started.
     */
    private fun showController(shouldShow: Boolean) {
        if (shouldShow) {
            val isPlayingAd = playerContainer?.player?.isPlayingAd ?: false
            configureControllerForAds(isPlayingAd)

            controller.show()
            updateDuration()
        } else {
            controller.hide()
        }
    }

    /**
     * Does nothing if the error is already shown. Otherwise it hides the video surface behind the
     * error image, and a tap on the error brings up the controls.
     */
    private fun showError() {
        if (errorGroup.visibility == VISIBLE) {
            return
        }

        errorSurface.setImageResource(R.drawable.video_error_bg)

        errorGroup.visibility = VISIBLE

        playerContainer?.textureView?.visibility = INVISIBLE

        errorGroup.setOnClickListener {
            showController(true)
        }
    }

    private fun hideError() {
        errorSurface.visibility = GONE

        errorGroup.visibility = GONE

        playerContainer?.textureView?.visibility = VISIBLE

        errorGroup.setOnClickListener(null)
    }

    /**
     * A showTimeoutMs of 0 stops PlayerControlView from hiding on its own timeout, so the replay
     * button and countdown stay on screen.
     */
    private fun showPlayAgain() {
        playAgainButton.visibility = VISIBLE

        pausePlayFrame.visibility = GONE

        controller.showTimeoutMs = 0

        showController(true)
    }

    /**
     * Clearing the text removes any countdown or end-of-playlist message that was left over.
     */
    private fun hidePlayAgain() {
        pausePlayFrame.visibility = VISIBLE

        playAgainButton.visibility = INVISIBLE

        countdownView.text = ""
    }

    /**
     * Detaches subtitles, controller, player listener, video listener and tap handler from the
     * current container before dropping the reference. It then resets the views that were bound to
     * it, so the next container starts from a clean controller.
     */
    private fun removePlayerContainer() {
        playerContainer?.removeTextOutput(subtitleView)
        playerContainer?.setController(null, null)
        playerContainer?.removeListener(listener)
        playerContainer?.player?.removeVideoListener(videoListener)
        playerContainer?.textureView?.setOnClickListener(null)
        playerContainer = null

        controller.player = null
        // Explicit cleanup
        subtitleView.setCues(null)

        if (errorGroup.visibility == VISIBLE) {
            hideError()
        }

        ccButton.setOnClickListener(null)
        exitButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)
    }

    /**
     * Binds the given container to this view. setPlayer calls it with the view already built, and
     * onCreateView calls it once a container is already held. The video listener is added first so
     * aspect changes apply, then removed again if the host fixed an explicit size.
     */
    private fun setPlayerInternal(playerContainer: PlayerContainer) {
        this.playerContainer = playerContainer

        playerContainer.player?.addVideoListener(videoListener)
        this.playerContainer?.addListener(listener)

        titleView.bindOrHide(title) {
            text = this@FullscreenVideoFragment.title
        }

        // With a fixed size, both dimensions must be positive. The frame then keeps that size, and
        // later size reports from the player no longer change its aspect ratio.
        if (videoHeight > 0 && videoWidth > 0) {
            var videoLp = videoFrame.layoutParams
            videoLp.height = videoHeight
            videoLp.width = videoWidth

            videoFrame.layoutParams = videoLp

            videoLp = videoFrame.layoutParams

            videoLp?.height = videoHeight

            videoLp?.width = videoWidth

            videoFrame.layoutParams = videoLp

            // no need for listener anymore
            playerContainer.player.removeVideoListener(videoListener)
        }

        // The texture is moved into this fragment's frame, and subtitles and controls are routed
        // here, before the controller gets the player.
        this.playerContainer?.setTextureParent(videoFrame)
        this.playerContainer?.setTextOutput(subtitleView)
        this.playerContainer?.setController(controller, adTappedListener)

        controller.player = this.playerContainer?.player

        // A container that failed earlier shows the error right away; otherwise controls show only
        // when the container is not playing.
        if (this.playerContainer?.errored == true) {
            showError()
        } else {
            showController(this.playerContainer?.playing() != true)
        }

        playerContainer.textureView.setOnClickListener {
            showController(true)
        }

        // Share data set after this point takes effect only on the next call of this method.
        if (shareData == null) {
            shareButton.visibility = GONE
        } else {
            shareButton.visibility = VISIBLE
            shareButton.setOnClickListener {
                share(shareData!!)
            }
        }
        configureCCButtons()

        exitButton.setOnClickListener {
            returnToStream()
        }
    }

    /**
     * Throws if the activity does not implement PlayerActivity; the TAG lets the activity tell
     * which fragment is returning.
     */
    private fun returnToStream() {
        (activity as PlayerActivity).returnToStream(TAG)
    }

    /**
     * Blocked while disabled or removed. The spinner is shown at once and hidden by the next
     * non-buffering state change.
     */
    private fun previous() {
        if (!canPrevious) return

        (activity as PlayerActivity).previous()
        showSpinner()
    }

    private fun next() {
        if (!canNext) return

        (activity as PlayerActivity).next()
        showSpinner()
    }

    /**
     * The button is hidden unless ccIndex is above 0: a missing container maps to -1, and index 0
     * also hides it. Each tap toggles captions and sets the icon to white for on and grey for off.
     */
    private fun configureCCButtons() {
        if (playerContainer?.ccOn == true) {
            ccButton.setImageResource(R.drawable.ic_closed_caption_white)
        }

        if ((playerContainer?.ccIndex ?: -1) > 0) {
            ccButton.setOnClickListener {
                playerContainer?.toggleCC()

                if (playerContainer?.ccOn == true) {
                    ccButton.setImageResource(R.drawable.ic_closed_caption_white)
                } else {
                    ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
                }
            }
        } else {
            ccButton.visibility = GONE
        }
    }

    /**
     * While an ad plays, the info groups and any navigation buttons that exist are hidden. Buttons
     * removed through removePrev or removeNext are left GONE when the ad ends.
     */
    private fun configureControllerForAds(isPlayingAd: Boolean) {
        val visibility = if (isPlayingAd) {
            GONE
        } else {
            VISIBLE
        }

        topInfoGroup?.visibility = visibility
        bottomInfoGroup.visibility = visibility

        if (hasPrevious) {
            previousButton.visibility = visibility
        }

        if (hasNext) {
            nextButton.visibility = visibility
        }

        configureCCButtons()
    }

    /**
     * Each of these six methods calls requireContext or touches button views, so they must run
     * while the fragment's view exists.
     */
    fun enablePrev() {
        canPrevious = true
        hasPrevious = true
        previousButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_previous_white
            )
        )
        previousButton.visibility = VISIBLE
    }

    fun disablePrev() {
        canPrevious = false
        hasPrevious = true
        previousButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_previous_grey
            )
        )
        previousButton.visibility = VISIBLE
    }

    fun removePrev() {
        canPrevious = false
        hasPrevious = false
        previousButton.visibility = GONE
    }

    fun enableNext() {
        canNext = true
        hasNext = true
        nextButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_next_white
            )
        )
        nextButton.visibility = VISIBLE
    }

    fun disableNext() {
        canNext = false
        hasNext = true
        nextButton.setImageDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.ic_skip_next_grey
            )
        )
        nextButton.visibility = VISIBLE
    }

    fun removeNext() {
        canNext = false
        hasNext = false
        nextButton.visibility = GONE
    }

    /**
     * The first container is only stored, with audio enabled, and it is wired when onCreateView
     * runs. A later container replaces the current one, which is unbound first.
     */
    fun setPlayer(playerContainer: PlayerContainer) {
        if (this.playerContainer == null) {
            playerContainer.enableAudio()
            this.playerContainer = playerContainer
        } else {
            removePlayerContainer()
            setPlayerInternal(playerContainer)
        }
    }

    /**
     * Note the argument order: height comes before width. The values are read only by the next
     * setPlayerInternal.
     */
    fun setPlayerSize(height: Int, width: Int) {
        this.videoHeight = height
        this.videoWidth = width
    }

    fun setTitle(title: String?) {
        this.title = title
    }

    fun setShareData(data: Shareable.Share?) {
        shareData = data
    }

    fun share(data: Shareable.Share) {
        val shareIntent = MlnUriIntents.shareIntent(requireContext(), data)
        requireContext().startActivity(shareIntent)
    }

    /**
     * The same bits passed again are ignored. New bits send the old ones home first, and are
     * placed in the overlay container now if the view exists, or later by onCreateView.
     */
    fun setAdViewBits(bits: ExoUtils.AdViewBits) {
        if (bits != this.adViewBits) {
            this.adViewBits?.returnToHomeParent()
            this.adViewBits = bits

            if (::adOverlayContainer.isInitialized && ::controller.isInitialized) {
                reparentAdOverlay(adOverlayContainer, controller)
            }
        }
    }

    fun removeAdViewBits() {
        adViewBits?.returnToHomeParent()
        adViewBits = null
    }

    /**
     * Passes the controller's current child index within the container; indexOfChild gives -1 if
     * the controller is not a direct child.
     */
    private fun reparentAdOverlay(
        constraintContainer: ConstraintLayout,
        controller: PlayerControlView
    ) {
        adViewBits?.setNewParent(
            R.id.video_frame,
            constraintContainer,
            constraintContainer.indexOfChild(controller)
        )
    }

    /**
     * Each required view is looked up and cast. A missing view or one of the wrong type throws
     * IllegalStateException naming its resource entry, so a layout change fails at creation rather
     * than later.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // bullet-proofing
        if (activity is AppCompatActivity) {
            (activity as AppCompatActivity?)?.supportActionBar?.hide()
        }

        // Ads are turned off here and turned back on in onDestroyView.
        if (activity is AdEnabledActivity) {
            (activity as AdEnabledActivity?)?.setAdsEnabled(false)
        }

        // Separate layouts are used for landscape and portrait; both must supply every id looked
        // up below.
        val root: View = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.layout.fragment_video_landscape, container, false)
        } else {
            inflater.inflate(R.layout.fragment_video_portrait, container, false)
        }

        videoFrame = root.findViewById<View>(R.id.video_frame) as? AspectRatioFrameLayout
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.video_frame)} and type ${AspectRatioFrameLayout::class.java.simpleName}")

        spinner = (root.findViewById<View>(R.id.loading_spinner) as? ProgressBar
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.loading_spinner)} and type ${ProgressBar::class.java.simpleName}")).also {
                // Tints the spinner's indeterminate drawable with the app theme's tint filter.
                val drawable: Drawable = it.indeterminateDrawable
                drawable.setColorFilter(
                    MobileLocalNews.getAppThemeTinter().tintFilter()
                )
            }
        videoFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT)

        errorGroup = root.findViewById<View>(R.id.error_group) as? Group
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.error_group)} and type ${Group::class.java.simpleName}")
        errorSurface = root.findViewById<View>(R.id.error_gif_surface) as? GifImageView
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.error_gif_surface)} and type ${GifImageView::class.java.simpleName}")

        titleView = root.findViewById<View>(R.id.title) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.title)} and type ${TextView::class.java.simpleName}")

        subtitleView = root.findViewById<View>(R.id.subtitle_view) as? SubtitleView
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.subtitle_view)} and type ${SubtitleView::class.java.simpleName}")
        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()

        controller = root.findViewById<View>(R.id.controller) as? PlayerControlView
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.controller)} and type ${PlayerControlView::class.java.simpleName}")
        // Only this lookup may come back null; configureControllerForAds uses a safe call when the
        // group is absent.
        topInfoGroup = controller.findViewById(R.id.top_info_group)
        bottomInfoGroup = controller.findViewById<View>(R.id.bottom_info_group) as? Group
            ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.bottom_info_group)} and type ${Group::class.java.simpleName}")

        val constraintContainer = root.findViewById<View>(R.id.constraint_container) as? ConstraintLayout
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.constraint_container)} and type ${ConstraintLayout::class.java.simpleName}")
        // This runs here because setAdViewBits skips reparenting until the container and
        // controller fields are set.
        reparentAdOverlay(constraintContainer, controller)
        this.adOverlayContainer = constraintContainer

        countdownView = controller.findViewById<View>(R.id.next_countdown) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.next_countdown)} and type ${TextView::class.java.simpleName}")
        pausePlayFrame = controller.findViewById(R.id.pause_play_frame)
        playAgainButton = (controller.findViewById<View>(R.id.play_again) as? ImageButton)?.also {
            // Seeks to the start and leaves the ended state in the UI; the state change that
            // follows also resets ended and count.
            it.setOnClickListener {
                playerContainer?.player?.apply {
                    seekTo(0)
                }
                hidePlayAgain()
            }
        } ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.play_again)} and type ${ImageButton::class.java.simpleName}")
        durationView = controller.findViewById<View>(R.id.duration) as? TextView
            ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.duration)} and type ${TextView::class.java.simpleName}")
        ccButton = controller.findViewById<View>(R.id.closed_caption) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.closed_caption)} and type ${ImageButton::class.java.simpleName}")
        previousButton = (controller.findViewById<View>(R.id.previous) as? ImageButton)?.also {
            it.setOnClickListener {
                previous()
            }
        } ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.previous)} and type ${ImageButton::class.java.simpleName}")
        nextButton = (controller.findViewById<View>(R.id.next) as? ImageButton)?.also {
            it.setOnClickListener {
                next()
            }
        } ?: throw IllegalStateException("Unable to find view with id ${controller.resources.getResourceEntryName(R.id.next)} and type ${ImageButton::class.java.simpleName}")
        shareButton = root.findViewById<View>(R.id.share) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.share)} and type ${ImageButton::class.java.simpleName}")
        if (shareData == null) {
            shareButton.visibility = GONE
        }

        exitButton = root.findViewById<View>(R.id.exit_fullscreen) as? ImageButton
            ?: throw IllegalStateException("Unable to find view with id ${root.resources.getResourceEntryName(R.id.exit_fullscreen)} and type ${ImageButton::class.java.simpleName}")

        // Without a container the error is shown, so the screen is never left blank.
        playerContainer?.let {
            setPlayerInternal(it)
        } ?: showError()

        return root
    }

    /**
     * Restores the action bar and ads that onCreateView turned off, then unbinds the container
     * before the views go away.
     */
    override fun onDestroyView() {
        // revert bullet-proofing
        (activity as AppCompatActivity).supportActionBar?.show()
        (activity as? AdEnabledActivity)?.setAdsEnabled(true)

        removePlayerContainer()

        controller.player = null
        // Explicit cleanup
        subtitleView.setCues(null)

        if (errorGroup.visibility == VISIBLE) {
            hideError()
        }

        ccButton.setOnClickListener(null)
        exitButton.setOnClickListener(null)
        shareButton.setOnClickListener(null)

        super.onDestroyView()
    }

    override fun onDetach() {
        // keeps a pending countdown from advancing to the next video
        canNext = false
        super.onDetach()
    }
}
