/*
 * Shows one video item in a RecyclerView stream: topic, title, description, date, share button,
 * still image and an inline player that is lent to it rather than owned. A shared PlayerContainer
 * arrives through setPlayerContainer, which hooks up the listeners, texture view, subtitles and
 * controller; removePlayer unhooks all of them again. The presenter pushes the URL and an optional
 * VAST URI through setVideo. playMedia first resolves the media type asynchronously in getMedia
 * and builds mediaSourceObject, then runs again to prepare, seek and start the player. pauseMedia
 * writes the position back to the presenter, and detach releases the source and the player before
 * the holder is recycled.
 */
package com.obdaro.android.mln.app.ui.stream.video

import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.Fade
import androidx.transition.TransitionManager

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.app.ui.stream.video.interfaces.Playable
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable.Share
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findNonNullViewById
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Formatter
import java.util.Locale

import kotlin.jvm.JvmStatic

import pl.droidsonroids.gif.GifImageView

import rx.Subscription

import timber.log.Timber

/**
 * Player state is held in playerContainer, prepared, mediaSourceObject and mediaTypeSubscription.
 * The other mutable fields cache what the presenter last pushed in.
 */
class VideoViewHolder(view: View) :
        PresentableViewHolder<VideoPresenter.VideoView, VideoPresenter>(view),
        VideoPresenter.VideoView, Playable, StreamTintHook.Tintable {
    private val videoFrame: AspectRatioFrameLayout = itemView.findNonNullViewById(R.id.video_frame)
    private val shutter: View = videoFrame.findNonNullViewById(R.id.shutter)
    private val errorGroup: Group = itemView.findNonNullViewById(R.id.error_group)
    private val errorGifView: GifImageView = itemView.findNonNullViewById(R.id.error_gif_surface)
    private val controller: PlayerControlView = itemView.findNonNullViewById(R.id.controller_topless)
    private val bottomInfoGroup: Group = controller.findNonNullViewById(R.id.bottom_info_group)
    private val durationView: TextView = controller.findNonNullViewById(R.id.duration)
    private val ccButton: ImageButton = controller.findNonNullViewById(R.id.closed_caption)
    /**
     * Next and previous are hidden at construction, and nothing in this class shows them again, so
     * the controller only acts on the current item.
     */
    private val nextButton: ImageButton = controller.findNonNullViewById<ImageButton>(R.id.next).apply {
        visibility = View.GONE
    }
    private val prevButton: ImageButton = controller.findNonNullViewById<ImageButton>(R.id.previous).apply {
        visibility = View.GONE
    }
    private val loadingSpinner: ProgressBar = itemView.findNonNullViewById(R.id.loading_spinner)
    private val topicNameView: TextView = itemView.findNonNullViewById(R.id.subcategory)
    private val titleView: TextView = itemView.findNonNullViewById(R.id.title)
    private val contentView: TextView = itemView.findNonNullViewById(R.id.content)
    private val showMore: TextView = itemView.findNonNullViewById(R.id.show_button)
    private val dateView: TextView = itemView.findNonNullViewById(R.id.pub_time)
    private val shareButton: ImageButton = itemView.findNonNullViewById<ImageButton>(R.id.share).apply {
        // Tints the share icon opaque white using SRC_IN, so only the icon's own pixels take the
        // color.
        setColorFilter(PorterDuffColorFilter(Color.parseColor("#ffFFFFFF"), PorterDuff.Mode.SRC_IN))
    }

    private val stillGroup: Group = itemView.findNonNullViewById(R.id.still_group)
    private val stillView: ImageView = itemView.findNonNullViewById(R.id.still_image)
    private val dimmerOverlay: View = itemView.findNonNullViewById(R.id.overlay)
    private val constraintLayout: ConstraintLayout = itemView.findNonNullViewById(R.id.constraint_container)
    private val subtitleView: SubtitleView = videoFrame.findNonNullViewById(R.id.subtitle_view)

    /**
     * Both sizes come from the still image, which setVideo gives the same layout params as the
     * video frame.
     */
    fun getVideoHeight() = stillView.height
    fun getVideoWidth() = stillView.width

    fun getTitle(): String? {
        return titleString
    }

    /**
     * Set to true once playMedia has prepared the player and reset by removePlayer. When the same
     * container is handed back, setPlayerContainer uses it to choose between resuming and playing
     * from scratch on a still tap.
     */
    private var prepared = false
    /**
     * Toggled only by contentExpander. detach collapses the text before recycling when this is
     * true.
     */
    private var isContentExpanded = false
    private var titleString: String? = null
    /**
     * Stored by setVideo and read later by getMedia, which may run long after setVideo returns.
     */
    private var contentUrl: String? = null
    private var adUri: Uri? = null
    /**
     * Stays null until the media type has been resolved. playMedia and resumeMedia treat null as
     * "not ready to play".
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null
    /**
     * Bundles the ad overlay frame, its id, the container, the video frame id and the overlay's
     * child index for ExoUtils.AdBuilder. The index is the overlay's position among the
     * container's children at construction time.
     */
    val adViewBits = ExoUtils.AdViewBits(
            view.findNonNullViewById<FrameLayout>(R.id.ad_overlay),
            R.id.ad_overlay,
            constraintLayout,
            R.id.video_frame,
            constraintLayout.indexOfChild(view.findNonNullViewById<View>(R.id.ad_overlay)),
            constraintLayout
    )

    /**
     * The builder and formatter are reused by every duration tick, so each update formats into the
     * same buffer.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())
    private var playerContainer: PlayerContainer? = null
    private var comscoreVideoData: ComscoreEventRecorder.ComscoreVideoData? = null
    private var comscoreListener: ComscoreEventRecorder.ComscoreEventListener? = null
    /**
     * Tracks the pending media-type resolution. playMedia checks it to decide between waiting and
     * showing the error. A new getMedia call and detach both unsubscribe it.
     */
    private var mediaTypeSubscription: Subscription? = null
    private var shareData: Share? = null

    /**
     * Registered in setPlayerContainer and removed in removePlayer, so it reacts only while this
     * holder owns the player.
     */
    private val playerEventListener: Player.EventListener = object : Player.EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // The ad overlay stays visible only while an ad is playing; the early return skips the
            // GONE below. With no player, or during content, the overlay is hidden.
            playerContainer?.player?.let {
                if (it.isPlayingAd) {
                    adViewBits.setOverlayVisibility(View.VISIBLE)
                    return
                }
            }
            adViewBits.setOverlayVisibility(View.GONE)
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Shows the error first, then logs. Each branch reads only the exception getter that
            // matches its type; any other type is not logged.
            showError()
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE -> {
                    Timber.e("TYPE_SOURCE: ${error.sourceException.message}")
                }
                ExoPlaybackException.TYPE_RENDERER ->
                    Timber.e("TYPE_RENDERER: ${error.rendererException.message}")
                ExoPlaybackException.TYPE_UNEXPECTED ->
                    Timber.e("TYPE_UNEXPECTED: ${error.unexpectedException.message}")
                ExoPlaybackException.TYPE_REMOTE ->
                    Timber.e("TYPE_REMOTE: ${error.message}")
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            //if buffering, show spinner
            if (playbackState == Player.STATE_BUFFERING &&
                    errorGroup.visibility != View.VISIBLE) {
                showSpinner()
            } else {
                hideSpinner()
            }

            //if playing, set controller timeout
            if (playWhenReady) {
                // During playback the controller hides itself after four seconds.
                controller.showTimeoutMs = 4000
            }

            //if end of stream, show controller
            if (playbackState == Player.STATE_ENDED) {
                showController()
            }

            // This runs after the 4000 ms assignment. For STATE_ENDED with playWhenReady still
            // true, the timeout ends up as 0 and the controller stays up.
            if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                controller.showTimeoutMs = 0
            }
        }
    }

    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int,
                                        height: Int,
                                        unappliedRotationDegrees: Int,
                                        pixelWidthHeightRatio: Float) {
            // For example, 640x480 with pixel ratio 1 gives 1.333, which is below 1.778, so the
            // height is fixed. 2390x1000 gives 2.39, so the width is fixed. A height of 0 falls
            // back to a ratio of 1, which avoids dividing by zero.
            val videoAspectRatio = if (height == 0) 1F else width *
                    pixelWidthHeightRatio / height
            // Videos narrower than 16:9 keep a fixed height, all others a fixed width.
            if (16f / 9f > videoAspectRatio) {
                videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            } else {
                videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }
            videoFrame.setAspectRatio(videoAspectRatio)
        }

        //if we finally have loaded the first frame and are ready to rock, get rid of that shutter.
        override fun onRenderedFirstFrame() {
            // The shutter hides the empty texture until real frames arrive; removePlayer makes it
            // visible again.
            shutter.visibility = View.GONE
        }
    }

    /**
     * When ads fail to load, the player is re-prepared with the content-only source so the video
     * still plays. Other load errors are ignored here.
     */
    private val adSourceListener: MediaSourceEventListener = object : DefaultVideoAdsListener {
        override fun onLoadError(windowIndex: Int,
                                 mediaPeriodId: MediaSource.MediaPeriodId?,
                                 loadEventInfo: LoadEventInfo,
                                 mediaLoadData: MediaLoadData,
                                 error: IOException,
                                 wasCanceled: Boolean) {
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")
                mediaSourceObject?.contentSource?.let { playerContainer?.player?.prepare(it) }
            }
        }
    }

    /**
     * A tap on the video always enables audio. It shows the controller only outside ads, because
     * ad taps go through adTappedListener instead.
     */
    private val controllerListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            playerContainer?.enableAudio()
            playerContainer?.player?.let {
                if (!it.isPlayingAd) {
                    showController()
                }
            }
        }
    }

    /**
     * A self-rescheduling loop. Removing the pending callback first means repeated calls never
     * stack two loops. The loop ends once the controller is not visible or there is no player.
     */
    private fun updateDuration() {
        durationView.removeCallbacks(updateDurationAction)

        playerContainer?.player?.let { player ->
            if (controller.visibility != View.VISIBLE) return
            val position: Long = player.currentPosition
            var delay = 1000L


            // While playing, the next tick lands on the next whole second. At position 12,350 the
            // delay is 650; at 12,900 it would be 100, which is under 200, so it becomes 1,100.
            // When paused or buffering, the delay stays at 1,000.
            if (player.playWhenReady && player.playbackState == Player.STATE_READY) {
                delay = 1000L - position % 1000
                if (delay < 200) {
                    delay += 1000L
                }
            }

            durationView.text = remainingTime(player, position)

            durationView.postDelayed(updateDurationAction, delay)
        }
    }

    /**
     * Wraps updateDuration so that postDelayed and removeCallbacks both refer to the same Runnable
     * instance.
     */
    private val updateDurationAction = Runnable {
        updateDuration()
    }

    /**
     * Shows time left rather than time played. For example, a duration of 90,000 at position
     * 30,000 leaves 60,000 ms, which formats as "1:00".
     */
    private fun remainingTime(player: SimpleExoPlayer, position: Long): String {
        val remainingMs = player.duration - position
        return Util.getStringForTime(formatBuilder, formatter, remainingMs)
    }

    /**
     * Switches between two lines and unlimited lines, and reloads the text from the presenter.
     * When the item sits in a RecyclerView, a delayed transition on the list animates the height
     * change.
     */
    private val contentExpander: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            val parent = itemView.parent
            if (parent is RecyclerView) TransitionManager.beginDelayedTransition(parent)
            if (isContentExpanded) {
                contentView.maxLines = 2
                contentView.text = presenter?.content
                showMore.text = context.getString(R.string.show_more)
            } else {
                contentView.maxLines = Integer.MAX_VALUE
                contentView.text = presenter?.content
                showMore.text = context.getString(R.string.show_less)
            }
            isContentExpanded = !isContentExpanded
        }
    }

    /**
     * The fade targets only the overlay, so other views in the item change without animation.
     */
    private fun dimView(shouldDim: Boolean) {
        val visibility = if (shouldDim) View.VISIBLE else View.GONE

        val fade = Fade().addTarget(dimmerOverlay.id)
        TransitionManager.beginDelayedTransition(itemView as ViewGroup, fade)

        dimmerOverlay.visibility = visibility
    }

    /**
     * Does nothing while buffering. During ads it hides the bottom info so only the ad's controls
     * remain.
     */
    private fun showController() {
        if (playerContainer?.player?.playbackState == Player.STATE_BUFFERING) {
            return
        }

        if (playerContainer?.player?.isPlayingAd == true) {
            bottomInfoGroup.visibility = View.GONE
        } else {
            bottomInfoGroup.visibility = View.VISIBLE
        }

        configureCCButton()
        val controllerIsAlreadyVisible = controller.isShown
        controller.show()
        // The duration loop starts only when the controller was hidden before; if it was already
        // visible, a loop is already running.
        if (controllerIsAlreadyVisible) return
        updateDuration()
    }

    fun hideController() {
        controller.hide()
    }

    /**
     * Showing the video and showing the still are mutually exclusive with respect to the ad
     * overlay. hideStill reveals the overlay, and showStill hides it along with the spinner.
     */
    private fun hideStill() {
        adViewBits.setOverlayVisibility(View.VISIBLE)
        stillGroup.visibility = View.GONE
    }

    private fun showStill() {
        stillGroup.visibility = View.VISIBLE
        adViewBits.setOverlayVisibility(View.GONE)
        hideSpinner()
    }

    /**
     * Given to the container together with the controller, so the container can report ad taps and
     * skips back to this holder.
     */
    private val adTappedListener: PlayerContainer.OnAdTappedListener =
            object : PlayerContainer.OnAdTappedListener {
                override fun onAdTapped() {
                    //enable controller
                    showController()
                }

                override fun onAdSkipped() {
                    //hide controller
                    hideController()
                }
            }

    private fun showSpinner() {
        loadingSpinner.visibility = View.VISIBLE
    }

    private fun hideSpinner() {
        loadingSpinner.visibility = View.GONE
    }

    private fun showError() {
        // A repeat call returns early while the error is already visible. The texture is made
        // INVISIBLE rather than GONE, so it keeps its place in the layout.
        if (errorGifView.visibility == View.VISIBLE) return
        errorGifView.setOnClickListener { showController() }
        errorGifView.setImageResource(R.drawable.video_error_bg)
        errorGroup.visibility = View.VISIBLE
        hideStill()
        hideController()
        hideSpinner()
        playerContainer?.textureView?.visibility = View.INVISIBLE
    }

    /**
     * Reverses showError, brings back the video texture and shows the still image.
     */
    private fun hideError() {
        errorGifView.setOnClickListener(null)
        errorGroup.visibility = View.GONE
        playerContainer?.textureView?.visibility = View.VISIBLE
        showStill()
    }

    /**
     * Saves the current position, or 0 once playback has reached the duration. For example,
     * position 60,000 of a 60,000 ms video saves 0, so the next play starts from the beginning.
     */
    private fun saveState() {
        playerContainer?.run {
            player?.let {
                presenter?.position =
                        (if (it.currentPosition < it.duration) it.currentPosition else 0L)
            }
        }
    }

    private fun whiteCC() {
        ccButton.setImageResource(R.drawable.ic_closed_caption_white)
    }

    private fun greyCC() {
        ccButton.setImageResource(R.drawable.ic_closed_caption_grey)
    }

    /**
     * The button appears only when the container reports a caption track, meaning ccIndex is 0 or
     * more. The return skips the hide path at the bottom.
     */
    private fun configureCCButton() {
        playerContainer?.run {
            if (ccIndex >= 0) {
                Timber.e("Showing CC button.")
                ccButton.visibility = View.VISIBLE
                if (ccOn) {
                    whiteCC()
                }
                // Each tap toggles captions in the container and then repaints the icon from the
                // container's new state.
                ccButton.setOnClickListener {
                    this@VideoViewHolder.playerContainer?.toggleCC()
                    if (this@VideoViewHolder.playerContainer?.ccOn == true) {
                        whiteCC()
                    } else {
                        greyCC()
                    }
                }
                return
            }
        }

        Timber.e("no CC availible")
        ccButton.visibility = View.GONE
    }

    /**
     * Turning captions off also clears cues that are already on screen, so stale text does not
     * stay visible.
     */
    private fun validateCC() {
        if (playerContainer?.ccOn == true) {
            whiteCC()
        } else {
            greyCC()
            subtitleView.setCues(null)
        }
    }

    /**
     * Attaching the container the holder already has only resumes playback and re-wires the still
     * tap. A different container gets the full setup.
     */
    override fun setPlayerContainer(playerContainer: PlayerContainer,
                                    autoPlay: Boolean,
                                    withAudio: Boolean) {
        //undim the item
        dimView(false)

        if (playerContainer == this.playerContainer) {
            itemView.post { resumeMedia(playerContainer, autoPlay) }
            if (prepared) {
                stillView.setOnClickListener { resumeMedia(playerContainer, true) }
            } else {
                stillView.setOnClickListener { playMedia() }
            }
            return
        }

        // Leftover ad views are cleared unless the current source carries ads.
        if (mediaSourceObject == null || !mediaSourceObject!!.hasAdSource()) {
            adViewBits.clearOverlay()
        }

        playerContainer.viewHolderAttached()
        playerContainer.setTextureParent(videoFrame)

        // An errored container stops setup here, before any listener is added and before
        // this.playerContainer is assigned.
        if (playerContainer.errored) {
            showError()
            dimView(false)
            return
        }

        playerContainer.player.addListener(playerEventListener)

        // The Comscore listener is created only if setVideo has already supplied video data.
        comscoreVideoData?.let { videoData ->
            comscoreListener = ComscoreEventRecorder.ComscoreEventListener(context,
                    playerContainer.player,
                    videoData)
            playerContainer.player.addListener(comscoreListener!!)
        }


        playerContainer.player.addVideoListener(videoListener)

        this.playerContainer = playerContainer

        //Put the video in the window. It's blank right now, but it'll hafta do.
        playerContainer.textureView?.let {
            this.playerContainer?.player?.setVideoTextureView(it)
        }

        this.playerContainer?.player?.addTextOutput(subtitleView)

        //set up the controller
        controller.player = this.playerContainer?.player
        this.playerContainer?.setController(controller, adTappedListener)

        //enable audio when asked for, or when not autoplaying
        if (withAudio || !autoPlay) {
            playerContainer.enableAudio()
        }

        //show the controller when the player is touched
        playerContainer.textureView.setOnClickListener(controllerListener)

        //play the video
        if (autoPlay) itemView.post {
            this.playMedia()
        }

        stillView.setOnClickListener { playMedia() }
    }

    /**
     * Called twice in a normal start. The first call, with no source yet, triggers resolution; the
     * second call comes from getMedia's success callback and starts playback.
     */
    override fun playMedia() {
        // No source yet: resolve it first. getMedia calls playMedia again once resolution succeeds,
        // and shows the error if it fails.
        if (mediaSourceObject == null) {
            getMedia(playerContainer?.playing() ?: false)
            return
        }

        // A player that is already set to play is left alone. This keeps the view from being
        // recorded twice and the position from being re-seeked.
        if (playerContainer?.player?.playWhenReady == true) {
            return
        }
        dimView(false)

        presenter?.recordVideoView()
        hideController()

        // mediaSourceObject is not null here after the check above. The
        // error is shown only once no resolution is still pending.
        if (mediaSourceObject == null || playerContainer?.errored == true) {
            if (mediaTypeSubscription != null &&
                    mediaTypeSubscription?.isUnsubscribed == false) {
                Timber.d("waiting on shit to come back")
            } else {
                showError()
            }
            return
        }

        hideError()

        //prepare the video in the player
        mediaSourceObject?.setPlayer(playerContainer?.player)
        mediaSourceObject?.mediaSource?.let { playerContainer?.player?.prepare(it) }

        prepared = true

        //load state
        val playerState = presenter?.position ?: 0L
        // Starts from whichever position is later: the container's or the presenter's saved one.
        // For example, container 5,000 and saved 12,000 gives 12,000; container 20,000 and saved
        // 12,000 gives 20,000.
        val initialSeek = if ((playerContainer?.currentPosition ?: 0L) >= playerState) {
            playerContainer?.currentPosition
        } else {
            playerState
        }

        playerContainer?.player?.seekTo(initialSeek ?: 0L)

        //configure closed captioning
        if (playerContainer?.ccOn == true) {
            whiteCC()
        } else {
            subtitleView.setCues(null)
            greyCC()
        }

        //Play the video, and hide the still image...
        playerContainer?.player?.playWhenReady = true
        hideStill()
    }

    /**
     * With no source, it only hides the controller. A different container is passed to
     * setPlayerContainer, using the activity's autoplay flag and audio on. Otherwise the same
     * container is re-wired and its play state set.
     */
    override fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean) {
        if (mediaSourceObject == null) {
            hideController()
            return
        } else if (playerContainer != this.playerContainer) {
            if (context is PlayerActivity) {
                setPlayerContainer(playerContainer,
                        (context as PlayerActivity).autoPlay,
                        true)
            } else {
                Timber.e("viewholder context is not player activity: " +
                        context.javaClass.simpleName)
            }
            return
        }

        this.playerContainer = playerContainer
        playerContainer.setController(controller, adTappedListener)
        playerContainer.setTextureParent(videoFrame)
        playerContainer.textureView.setOnClickListener(controllerListener)
        playerContainer.player.addTextOutput(subtitleView)
        validateCC()
        //If it isn't playing, we were paused. Show the controller
        playerContainer.player.playWhenReady = autoPlay
        // When playback resumes, the still and the controller are hidden. When paused, the
        // controller is shown instead.
        if (playerContainer.player.playWhenReady) {
            hideController()
            hideStill()
        } else {
            showController()
        }
        dimView(false)
    }

    /**
     * Pausing also shows the still and stores the position in the presenter, where playMedia reads
     * it later.
     */
    override fun pauseMedia() {
        playerContainer?.player?.playWhenReady = false
        showStill()
        saveState()
    }

    /**
     * Everything that setPlayerContainer attached is undone here: the player is stopped, the
     * listeners and outputs are removed, and the container's flags and position are reset before
     * the reference is dropped.
     */
    override fun removePlayer() {
        prepared = false
        //make sure the shutter is on and dim the video item
        shutter.visibility = View.VISIBLE
        dimView(true)

        //do whatever you gotta do to unhook from the player
        playerContainer?.run {
            player.stop()
            player.removeVideoListener(videoListener)
            player.removeListener(playerEventListener)
            comscoreListener?.let { player.removeListener(it) }
            player.clearVideoSurface()
            player.removeTextOutput(subtitleView)
            errored = false
            viewHolderDetached()
            setController(null, null)
            currentPosition = 0
        }

        // The error is cleared only while it is showing, since hideError would otherwise also
        // restore the still and the texture for no reason.
        if (errorGroup.visibility == View.VISIBLE) hideError()
        playerContainer = null
        controller.player = null
        ccButton.setOnClickListener(null)
        hideController()
        showStill()
    }

    /**
     * Records a video media-view event with the category and subcategory names through the
     * existing session.
     */
    override fun onRecordVideoView(cat: Category,
                                   subcat: Subcategory,
                                   title: String,
                                   videoUrl: String) {
        val mlnSession = MLNSession.getExistingInstance(context)
        mlnSession.recordEvent(mlnSession.eventFactory
                .createMediaViewEvent(cat.name,
                        subcat.name,
                        title, videoUrl,
                        MediaItem.MediaType.VIDEO))
    }


    override fun getShareData(): Share? = shareData

    /**
     * A null or blank URL loads the default still named in a string resource. Both paths show the
     * placeholder while loading.
     */
    override fun setArtwork(imageUrl: String?) {
        (if (imageUrl.isNullOrBlank()) Picasso.get()
                .load(Uri.parse(context.getString(R.string.default_video_still)))
        else Picasso.get().load(Uri.parse(imageUrl)))
                .placeholder(R.drawable.image_placeholder)
                .into(stillView)

        if (mediaSourceObject == null || !mediaSourceObject!!.hasAdSource()) {
            adViewBits.clearOverlay()
        }

    }

    override fun setContent(content: String?) {
        if (content.isNullOrBlank()) {
            contentView.visibility = View.GONE
            showMore.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
            showMore.visibility = View.VISIBLE
            contentView.text = content
            contentView.setOnClickListener(contentExpander)
            showMore.setOnClickListener(contentExpander)
        }
    }

    /**
     * A null date leaves the date view as it was.
     */
    override fun setPubDate(pubDate: Long?) = pubDate?.let {
        dateView.text = DateUtils.formatElapsedTime(context.resources, it)
    } ?: Unit

    /**
     * Keeps the share data for getShareData, and binds the button's click to onShare.
     */
    override fun setShare(share: Share?) {
        shareData = share
        shareButton.bindOrHide(share) { share ->
            setOnClickListener { onShare(share) }
        }
    }

    override fun setTitle(title: String?) {
        titleString = title
        titleView.bindOrHide(title) {
            text = titleString
        }
    }

    override fun setTopicName(topicName: String?) {
        topicNameView.bindOrHide(topicName) { topicName ->
            text = topicName

        }
    }

    /**
     * Comscore data is replaced on every call, even when the method returns early.
     */
    override fun setVideo(videoUrl: String?, videoTitle: String?, videoId: String?, vastUri: Uri?) {
        var playWhenReady = false
        comscoreVideoData = ComscoreEventRecorder.ComscoreVideoData(videoId, videoTitle)

        // A source that already includes ads is kept as is, and the new URL is ignored.
        if (mediaSourceObject != null && mediaSourceObject!!.hasAdSource()) {
            Timber.e("Video already has ad so all sources are a go. returning")
            return
        }

        if (videoUrl == null) {
            Timber.e("Erroring player. videoUrl is null.")
            showError()
            return
        }

        playWhenReady = playerContainer?.playing() == true
        contentUrl = videoUrl
        adUri = vastUri

        subtitleView.setUserDefaultStyle()
        subtitleView.setUserDefaultTextSize()
        hideController()

        val lp: ViewGroup.LayoutParams
        // The metrics are filled only when the context is an AppCompatActivity; otherwise they
        // stay zero and the frame gets zero size.
        val displayMetrics = DisplayMetrics()

        (context as? AppCompatActivity)?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        // Uses the screen width in portrait and the screen height in landscape. For a width of
        // 1080 at 16:9, 1080 / 1.778 = 607.5, which floors to a height of 607.
        val widthPixels = if (context.resources.configuration.orientation ==
                Configuration.ORIENTATION_PORTRAIT)
            displayMetrics.widthPixels
        else
            displayMetrics.heightPixels
        val aspectRatio = 16f / 9f
        val heightPixels = Math.floor((widthPixels.toFloat() / aspectRatio).toDouble())

        videoFrame.setAspectRatio(aspectRatio)
        lp = videoFrame.layoutParams
        lp.height = heightPixels.toInt()
        lp.width = widthPixels
        videoFrame.layoutParams = lp
        videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
        // The still and the video frame share one layout-params object, so the still covers
        // exactly the frame's area.
        stillView.layoutParams = lp

        // Playback starts right away only if the container was already playing or is set to
        // autoplay.
        if (!playWhenReady && playerContainer?.autoPlay != true) return

        playMedia()
    }

    /**
     * Resolves the media type off the main path, builds mediaSourceObject, and then calls
     * playMedia again. Any failure ends in showError.
     */
    private fun getMedia(playWhenReady: Boolean) {
        val videoUrl = contentUrl
        //If there's no url to get, return
        if (videoUrl.isNullOrBlank()) {
            showError()
            return
        }

        // Cancels an earlier resolution, so a stale result cannot overwrite a newer one.
        mediaTypeSubscription?.unsubscribe()

        if ((playerContainer?.autoPlay == true) || playWhenReady) showSpinner()

        var adBuilder: ExoUtils.AdBuilder? = null
        // An ad builder is created only when setVideo received a VAST URI; otherwise the source
        // has no ads.
        adUri?.let {
            adBuilder = ExoUtils.AdBuilder(it,
                    adViewBits,
                    playerContainer?.adEventListener,
                    adSourceListener)
        }

        mediaTypeSubscription = ExoUtils.resolveMediaType(videoUrl)
                .subscribe({
                    mediaSourceObject = ExoUtils.getMediaSourceObject(context,
                            videoUrl,
                            it,
                            null,
                            adBuilder)
                    playMedia()
                }, {
                    Timber.w(it,
                                  "Unable to get mediaSourceObject for url:" +
                                  "$videoUrl and vastUri:${adUri?.toString()}")
                    showError()
                })

    }

    override fun onShare(share: Share) {
        context.startActivity(MlnUriIntents.shareIntent(context, share))
    }

    override fun stop() {
        pauseMedia()
        hideError()
    }

    //view is being recycled, remove all references.
    override fun detach() {
        shareButton.setOnClickListener(null)
        shareData = null
        stillView.setOnClickListener(null)
        if (isContentExpanded) {
            contentView.callOnClick()
        }
        contentView.setOnClickListener(null)
        showMore.setOnClickListener(null)
        pauseMedia()
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        mediaSourceObject?.release()
        mediaSourceObject = null
        removePlayer()
        titleString = null
    }

    /**
     * Applies the stream tint to the spinner's indeterminate drawable and to the topic label.
     */
    override fun setTint(tint: Int) {
        loadingSpinner.indeterminateDrawable.colorFilter = PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_IN)
        topicNameView.setTextColor(tint)
    }

    companion object {

        /**
         * Inflates view_video_cell against the parent for its layout params without attaching it;
         * the RecyclerView does the attaching.
         */
        @JvmStatic
        val FACTORY = object : ViewHolderFactory<VideoViewHolder> {
            override fun getViewHolderType(): Class<VideoViewHolder> {
                return VideoViewHolder::class.java
            }

            override fun createViewHolder(parent: ViewGroup): VideoViewHolder {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.view_video_cell, parent, false)
                return VideoViewHolder(view)
            }
        }
    }
}
