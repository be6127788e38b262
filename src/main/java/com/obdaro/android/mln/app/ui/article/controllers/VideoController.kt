/*
 * Plays an article's video inline inside a native view, with an optional VAST pre-roll ad. bind
 * loads the still image, picks the video entry and creates the video ad mediator.
 * setPlayerContainer then attaches a shared PlayerContainer's texture, listeners and controller.
 * playMedia requests an ad, resolves the media type into a MediaSourceObject with or without ads,
 * and prepares the player. Player, video and ad listeners switch the controller, spinner, ad
 * overlay, error views and aspect ratio as playback changes. removePlayer and unbind detach those
 * listeners and cancel pending subscriptions. bind must run before any playback call, because
 * videoAdMediator is lateinit.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.interfaces.Playable
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.web.ArticleStreamActivity
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.VideoFilter
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaEntry
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.util.Articles
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.SubtitleView
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.squareup.picasso.Picasso

import java.io.IOException
import java.util.Formatter
import java.util.Locale

import pl.droidsonroids.gif.GifImageView

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers

import timber.log.Timber

/**
 * One instance serves successive articles: bind sets per-article state and unbind clears it. The
 * player itself belongs to a PlayerContainer, which is handed in later and taken away again in
 * removePlayer.
 */
class VideoController(nativeView: View) : NativeController(nativeView), Playable {

    private val constraintLayout: ConstraintLayout = nativeView.requireViewOfType(R.id.constraint_layout)

    private val videoFrame: AspectRatioFrameLayout = nativeView.requireViewOfType(R.id.video_frame)
    private val subtitleView = videoFrame.requireViewOfType<SubtitleView>(R.id.subtitle_view)
    private val shutter = videoFrame.requireViewOfType<View>(R.id.shutter)

    private val errorGroup = nativeView.requireViewOfType<Group>(R.id.error_group)
    private val errorGifView = nativeView.requireViewOfType<GifImageView>(R.id.error_gif_surface)
    private val errorFace = nativeView.requireViewOfType<TextView>(R.id.error_sad_face)
    private val errorMessage = nativeView.requireViewOfType<TextView>(R.id.error_message)

    private val controllerView: PlayerControlView = nativeView.requireViewOfType(R.id.controller)
    private val topInfoGroup: Group = controllerView.requireViewOfType(R.id.top_info_group)
    private val bottomInfoGroup: Group = controllerView.requireViewOfType(R.id.bottom_info_group)
    /**
     * Share, next and previous start hidden, and nothing in this class shows them again.
     */
    private val shareButton: ImageButton = controllerView.requireViewOfType<ImageButton>(R.id.share).apply {
        visibility = View.GONE
    }
    private val durationView: TextView = controllerView.requireViewOfType(R.id.duration)
    private val ccButton = controllerView.requireViewOfType<ImageButton>(R.id.closed_caption)

    /**
     * Despite its exit_fullscreen id, this button gets the enter-fullscreen icon. Its click
     * listener is set in setPlayerContainer and cleared in removePlayer.
     */
    private val fullscreenButton = controllerView.requireViewOfType<ImageButton>(R.id.exit_fullscreen).apply {
        setImageResource(R.drawable.ic_fullscreen_white)
    }
    private val nextButton: ImageButton = controllerView.requireViewOfType<ImageButton>(R.id.next).apply {
        visibility = View.GONE
    }
    private val prevButton: ImageButton = controllerView.requireViewOfType<ImageButton>(R.id.previous).apply {
        visibility = View.GONE
    }

    private val playButton: ImageView = controllerView.requireViewOfType(R.id.exo_play)
    /**
     * The pause button starts visible. onPlayerStateChanged and showController then keep exactly
     * one of play or pause shown.
     */
    private val pauseButton: ImageView = controllerView.requireViewOfType<ImageView>(R.id.exo_pause).apply {
        visibility = View.VISIBLE
    }

    private val videoSpinner = nativeView.requireViewOfType<ProgressBar>(R.id.video_spinner).apply {
        // SRC_IN tints only the spinner's drawn pixels with the app theme colour and leaves the
        // background transparent.
        indeterminateDrawable.setColorFilter(PorterDuffColorFilter(MobileLocalNews.getAppThemeTinter().color, PorterDuff.Mode.SRC_IN))
    }

    /**
     * showStill toggles this group and both of its views together, so the still image and its play
     * icon never get out of step.
     */
    private val stillGroup: Group = nativeView.requireViewOfType(R.id.still_group)
    private val stillView: ImageView = nativeView.requireViewOfType(R.id.still_image)
    private val stillIcon: ImageView = nativeView.requireViewOfType(R.id.still_play_icon)

    /**
     * Passed to ExoUtils.AdBuilder whenever a VAST URI is present, so the ad source knows which
     * overlay and container to use.
     */
    val adViewBits: ExoUtils.AdViewBits

    init {
        val overlay = constraintLayout.requireViewOfType<View>(R.id.ad_overlay)

        // The overlay's child index is captured once at construction, so it reflects the inflated
        // layout order.
        val overlayIndex = constraintLayout.indexOfChild(overlay)
        adViewBits = ExoUtils.AdViewBits(
            nativeView.requireViewOfType<FrameLayout>(R.id.ad_overlay),
            R.id.ad_overlay,
            constraintLayout,
            R.id.video_frame,
            overlayIndex,
            constraintLayout
        )
    }

    /**
     * Chosen in bind by VideoFilter. When it is null, no view event is recorded, and playback
     * falls through to the error view because no source can be built.
     */
    private var mediaEntry: MediaEntry? = null
    /**
     * Kept separately from the superclass so that setActive reacts only to real changes.
     */
    private var isActive: Boolean = false

    private var article: Article? = null
    private var subcategory: Subcategory? = null

    /**
     * Null until setPlayerContainer and again after removePlayer, so every use goes through a null
     * check.
     */
    private var playerContainer: PlayerContainer? = null

    /*
     * CONTENT MEDIA OBJECTS
     */
    private var mediaSource: MediaSource? = null

    /**
     * Built asynchronously in getMediaSource. Whether it exists decides whether resumeMedia can
     * continue and whether tapping the still starts playback.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null
    private var mediaSourceUrl: String? = null

    /*
     * AD MEDIA OBJECTS
     */
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>
    /**
     * Both subscriptions are cancelled before being replaced, in unbind, and when the error view
     * appears. A late ad or media-type result therefore cannot prepare a player for a stale
     * article.
     */
    private var adSubscription: Subscription? = null
    private var vastUri: Uri? = null
    private var mediaTypeSubscription: Subscription? = null

    /**
     * Util.getStringForTime reuses this builder and formatter, so each duration tick does not
     * allocate a new formatter.
     */
    private val formatBuilder = StringBuilder()
    private val formatter = Formatter(formatBuilder, Locale.getDefault())

    /*
     * Adds comscore tracking.
     */
    private var comscoreListener: ComscoreEventRecorder.ComscoreEventListener? = null

    /**
     * Added to the container in setPlayerContainer and removed in removePlayer.
     */
    private val playerEventListener = object : Player.EventListener {
        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Track changes occur at switches between ad and content, so the ad overlay is shown
            // only while the player reports an ad.
            val isPlayingAd = playerContainer
                ?.let { it.player != null && it.player.isPlayingAd }
                ?: false

            if (isPlayingAd) {
                adViewBits.setOverlayVisibility(View.VISIBLE)
            } else {
                adViewBits.setOverlayVisibility(View.GONE)
            }
        }

        override fun onPlayerError(error: ExoPlaybackException) {
            // Showing the error view first also cancels pending subscriptions and hides the still,
            // controller and spinner. Error types not matched below are not logged.
            showError(true)
            when (error.type) {
                ExoPlaybackException.TYPE_SOURCE ->
                    Timber.e("TYPE_SOURCE: ${error.sourceException.message}")
                ExoPlaybackException.TYPE_RENDERER ->
                    Timber.e("TYPE_RENDERER: ${error.rendererException.message}")
                ExoPlaybackException.TYPE_UNEXPECTED ->
                    Timber.e("TYPE_UNEXPECTED: ${error.unexpectedException.message}")
                ExoPlaybackException.TYPE_REMOTE ->
                    Timber.e("TYPE_REMOTE: ${error.message}")
            }
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The spinner appears only while buffering, and never on top of the error views.
            showVideoSpinner(playbackState == Player.STATE_BUFFERING && errorGroup.visibility != View.VISIBLE)

            if (playWhenReady) {
                playButton.visibility = View.GONE
                pauseButton.visibility = View.VISIBLE
                // While playing, the controller auto-hides after 4 seconds. A timeout of 0 keeps
                // it up until it is hidden explicitly, which is used when paused, ended or idle.
                controllerView.showTimeoutMs = 4000
            }

            if (!playWhenReady) {
                pauseButton.visibility = View.GONE
                playButton.visibility = View.VISIBLE
                controllerView.showTimeoutMs = 0
                showController(true)
            }

            if (playbackState == Player.STATE_ENDED) {
                showController(true)
            }

            if (playbackState == Player.STATE_ENDED || playbackState == Player.STATE_IDLE) {
                controllerView.showTimeoutMs = 0
            }
        }
    }

    /*
     * Changes the aspectRatio for our video frame when the video size changes.
     */
    private val videoListener = object : VideoListener {
        override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {
            // Worked example: 1280x720 with a pixel ratio of 1 gives 1.778. A height of 0 would
            // divide by zero, so the ratio falls back to 1.
            val aspectRatio = if (height == 0) 1f else width * pixelWidthHeightRatio / height
            // Narrower than 16:9 fits the height, otherwise the width
            if (16f / 9f > aspectRatio) {
                videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_HEIGHT
            } else {
                videoFrame.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH
            }
            videoFrame.setAspectRatio(aspectRatio)
        }

        override fun onRenderedFirstFrame() {
            // Once real frames arrive, the shutter and controller are hidden. removePlayer shows
            // the shutter again for the next video.
            showController(false)
            showShutter(false)
        }
    }

    private val controllerListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // A tap on the video refreshes the caption button first, then shows the controller,
            // except during an ad.
            configureCCButton()
            val isPlayingAd = playerContainer?.let { it.player != null && it.player.isPlayingAd } ?: false
            if (!isPlayingAd) {
                showController(true)
            }
        }
    }

    private val adTappedListener = object : PlayerContainer.OnAdTappedListener {
        override fun onAdTapped() {
            // A tapped ad brings up the controls, while a skipped ad hides them so the content
            // starts uncovered.
            showController(true)
        }
        override fun onAdSkipped() {
            showController(false)
        }
    }

    private val adsListener = object: DefaultVideoAdsListener {
        override fun onLoadError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            // Only ad load failures are handled here. The player is re-prepared with the content
            // source alone, so the video plays without the pre-roll. Other load errors are ignored
            // by this listener.
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")

                // The player is linked before prepare, in the same order as playMediaInternal.
                mediaSourceObject?.setPlayer(playerContainer?.player)
                mediaSourceObject?.let {
                    playerContainer?.player?.prepare(it.contentSource)
                }
            }
        }
    }

    /**
     * Kept in a field so that removeCallbacks in updateDuration matches the same instance and
     * cancels any pending refresh.
     */
    private val updateDurationAction = object : Runnable {
        override fun run() {
            updateDuration()
        }
    }

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        this.article = article
        this.subcategory = subcategory
        // titleView comes from NativeController.
        configureTitle(titleView, article.title)

        // Bind mediator to article
        val adTargeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())

        // The width is the full screen width from the system display metrics, not this view's
        // width. The ad height is 16:9 with integer division: 1080 wide gives 9720 / 16 = 607.
        val width = Resources.getSystem().displayMetrics.widthPixels
        val height = width * 9 / 16
        videoAdMediator = MobileLocalNews.getAdModule().manager.createVideoMediator(
            ContextId.MEDIA,
            adTargeting.copy(size = AdTargeting.Size(width = width, height= height))
        )


        val context = nativeView.context
        // Load still image
        val still = article.getMedia(MediaItem.MediaType.IMAGE)
        // With no image media, the default video still from resources is used.
        val stillUrl = still.firstOrNull()?.entry?.url ?: context.getString(R.string.default_video_still)

        mediaEntry = VideoFilter.getMostCompatibleVideoEntry(article)
        // getMediaSource reads this copy of the URL when it builds the source.
        mediaSourceUrl = mediaEntry?.url

        Picasso.get()
                .load(stillUrl)
                .placeholder(R.drawable.image_placeholder)
                .into(stillView)
    }

    override fun setActive(active: Boolean) {
        super.setActive(active)
        // super is called on every invocation, but the rest runs only when the state flips.
        if (active == isActive) return

        if (!active) {
            playerContainer?.releaseAudio()
            // Deactivating releases audio and pauses, which also brings back the still.
            pauseMedia()
        } else {
            // Reactivating requests media again only if the container is already playing. An
            // existing ad-enabled source is simply re-prepared.
            if (playerContainer?.playing() == true) {
                getMediaSourceWithAds( true)
            }
        }
        isActive = active
    }

    override fun unbind() {
        super.unbind()
        // The player is stopped and detached first. mediaTypeSubscription is cancelled before
        // mediaSourceObject is released, so no callback can assign a new object after the release.
        removePlayer()
        adSubscription?.unsubscribe()
        adSubscription = null
        mediaSource = null
        mediaEntry = null
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null
        mediaSourceObject?.release()
        mediaSourceObject = null
        mediaSourceUrl = null
        vastUri = null
    }

    override fun setCardMode(cardMode: Boolean, clickListener: View.OnClickListener) {
        // Nothing happens when the mode does not change, not even the super call.
        if (cardMode == isCardMode) return

        if (cardMode) {
            cardModePaddingView.visibility = View.VISIBLE

            // In card mode the still and the root both forward clicks to the card listener.
            stillView.setOnClickListener(clickListener)
            nativeView.setOnClickListener(clickListener)
        } else {
            if(!cardMode) {
                cardModePaddingView.visibility = View.GONE
                // Leaving card mode clears only the root listener. The still's listener is
                // replaced in setPlayerContainer.
                nativeView.setOnClickListener(null)
            }
        }

        super.setCardMode(cardMode, clickListener)
    }

    override fun setPlayerContainer(playerContainer: PlayerContainer, autoPlay: Boolean, audioOn: Boolean) {
        // This is captured before the field may be overwritten, so it still tells whether the same
        // container came back.
        val isSameContainer = this.playerContainer == playerContainer
        when (this.playerContainer) {
            playerContainer -> {
                // Reset still click to let playerContainer know what's going on
                stillView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        resumeMedia(playerContainer)
                    }
                })
            }
            else -> this.playerContainer = playerContainer
        }

        // Attaches the texture, state listener, controller and audio. These steps run for both new
        // and repeated containers, and removePlayer undoes them.
        playerContainer.viewHolderAttached()
        playerContainer.setTextureParent(videoFrame)
        playerContainer.addListener(playerEventListener)

        mediaEntry?.let { mediaEntry ->
            // We know that our mediaEntry is a video, which is mapped to the ComscoreVideoData object
            val context = playerContainer.textureView.context
            val player = playerContainer.player
            val data = ComscoreEventRecorder.ComscoreVideoData.fromMediaEntry(mediaEntry)

            // The old comscore listener is removed before a new one is built, so only one stays
            // attached for the current entry.
            comscoreListener?.let { playerContainer.removeListener(it) }
            comscoreListener = ComscoreEventRecorder.ComscoreEventListener(context, player, data)
            playerContainer.addListener(comscoreListener!!)
        }

        playerContainer.setController(controllerView, adTappedListener)
        playerContainer.textureView.setOnClickListener(controllerListener)
        playerContainer.enableAudio()

        fullscreenButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                launchFullscreen()
            }
        })

        // The control view drives this container's player. removePlayer sets it back to null.
        controllerView.player = playerContainer.player

        val player = playerContainer.player
        player.addVideoListener(videoListener)
        player.addTextOutput(subtitleView)


        // A fresh tap-to-play listener is set only for a new container or when no source exists
        // yet. Otherwise the resume listener set above is kept.
        if (!isSameContainer || mediaSourceObject == null) stillView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showStill(false)
                playMedia()
            }
        })

        if (autoPlay) {
            playMedia()
        }
    }

    override fun playMedia() {
        // If the player already intends to play, this video is only revealed. No view event is
        // recorded and no new request is made.
        val isActivePlayer = playerContainer
                                ?.let { it.player != null && it.player.playWhenReady }
                                ?: false

        if (isActivePlayer) {
            showController(false)
            showStill(false)
            return
        }

        val subcategory = this.subcategory
        val url = mediaEntry?.url
        // A view event needs both a subcategory and a URL. The event name falls back to the URL
        // when the article has no title.
        if (subcategory != null && url != null) {
            val section = subcategory.parent
            val name = article?.title ?: url
            recordMediaViewEvent(section, subcategory, name, url, MediaItem.MediaType.VIDEO)
        }
        showController(false)
        getMediaSourceWithAds( true)
    }

    override fun resumeMedia(playerContainer: PlayerContainer, autoPlay: Boolean) {
        // With no source built yet there is nothing to resume, so the still stays visible.
        if (mediaSourceObject == null) {
            showController(false)
            return
        }

        when (this.playerContainer) {
            playerContainer -> {
                this.playerContainer = playerContainer

                // Reattaches the controller, texture, click handling and captions for the same
                // container without preparing it again.
                playerContainer.setController(controllerView, adTappedListener)
                playerContainer.setTextureParent(videoFrame)
                playerContainer.textureView.setOnClickListener(controllerListener)

                playerContainer.player.addTextOutput(subtitleView)

                configureCCButton()

                // A playing player shows the video. A paused one keeps the still and shows the
                // controls.
                if (playerContainer.player.playWhenReady) {
                    showController(false)
                    showStill(false)
                } else {
                    showController(true)
                }
            }
            else -> setPlayerContainer(playerContainer, autoPlay, true)
        }
    }

    override fun pauseMedia() {
        // Only playWhenReady is cleared, so the prepared source and position stay for resumeMedia.
        playerContainer?.player?.playWhenReady = false
        showStill(true)
    }

    override fun removePlayer() {
        // Undoes what setPlayerContainer attached: listeners, text output, surface and controller.
        // It also resets the container's position and errored flag for the next user.
        playerContainer?.let {
            it.player.stop()
            it.player.removeVideoListener(videoListener)
            it.player.clearVideoSurface()
            it.player.removeTextOutput(subtitleView)
            it.errored = false

            it.viewHolderDetached()
            if (comscoreListener != null) {
                it.removeListener(comscoreListener!!)
            }
            it.removeListener(playerEventListener)
            it.currentPosition = 0
            it.setController(null, null)
        }
        fullscreenButton.setOnClickListener(null)
        ccButton.setOnClickListener(null)
        controllerView.player = null
        // In card mode the still keeps the card's listener, which setCardMode does not set again.
        if (!isCardMode) stillView.setOnClickListener(null)
        // The views then return to their idle state: no error and no controller, with the shutter
        // and still showing.
        playerContainer = null
        showError(false)
        showController(false)
        showShutter(true)
        showStill(true)
    }

    fun getVideoHeight(): Int {
        // Reports the still view's laid-out size, which is 0 before layout.
        return stillView.height
    }

    fun getVideoWidth(): Int {
        return stillView.width
    }

    fun getTitle(): String? {
        return article?.title
    }

    fun getShareData(): Shareable.Share? {
        // Null when no article is bound.
        return article?.let { a -> Articles.getShareData(a) }
    }

    private fun launchFullscreen() {
        // Does nothing unless the view is hosted in an ArticleStreamActivity.
        val activity = nativeView.context as? ArticleStreamActivity
        activity?.launchFullscreen(false)
    }

    /*
     * Shows the remaining time, refreshed roughly once per second while the controller is visible
     */
    private fun updateDuration() {
        // Any pending refresh is cancelled first, so only one refresh loop runs. The loop stops
        // once the controller is hidden or the player is gone.
        durationView.removeCallbacks(updateDurationAction)
        val player = playerContainer?.player
        if (player == null || controllerView.visibility != View.VISIBLE) {
            return
        }
        var position = player.currentPosition
        var delayMs: Long
        if (player.playWhenReady && player.playbackState == Player.STATE_READY) {
            // Aligns the next refresh to the next whole second. At position 3250 the wait is 750
            // ms. At 3850 the 150 ms wait is under 200, so 1000 is added and it becomes 1150 ms.
            var mediaTimeDelayMs = 1000 - position % 1000
            if (mediaTimeDelayMs < 200) {
                mediaTimeDelayMs += 1000
            }
            delayMs = mediaTimeDelayMs
        } else {
            // When paused or not ready, the time doesn't advance, so a flat one-second poll is
            // enough.
            delayMs = 1000
        }

        val duration = remainingTime(player, position)
        durationView.text = duration
        durationView.postDelayed(updateDurationAction, delayMs)
    }

    private fun remainingTime(player: SimpleExoPlayer, position: Long): String {
        // Remaining time is the total duration minus the current position.
        val remainingMs = player.duration - position
        return Util.getStringForTime(formatBuilder, formatter, remainingMs)
    }

    private fun configureCCButton() {
        // A negative ccIndex hides the caption button, and no click listener is set.
        if ((playerContainer == null) || (playerContainer!!.ccIndex < 0)) {
            showCC(false)
            return
        }
        showCC(true)

        // The icon turns white when captions are on. It is not set to grey here when they are off.
        if(playerContainer?.ccOn == true) {
            enableCC(true)
        }

        ccButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {
                // Each tap toggles captions in the container, then matches the icon to the
                // resulting state.
                playerContainer?.toggleCC()
                if(playerContainer?.ccOn == true) {
                    enableCC(true)
                } else {
                    enableCC(false)
                }
            }
        })
    }

    private fun enableCC(enabled: Boolean) {
        ccButton.setImageResource(when (enabled) {
            // White means captions are on, and grey means they are off.
            true -> R.drawable.ic_closed_caption_white
            false -> R.drawable.ic_closed_caption_grey
        })
    }

    private fun showCC(show: Boolean) {
        setViewVisible(ccButton, show)
    }

    private fun showStill(show: Boolean) {
        setViewVisible(stillGroup, show)
        setViewVisible(stillView, show)
        setViewVisible(stillIcon, show)
    }

    fun showController(show: Boolean) {
        if (show) {
            playerContainer?.player?.let {
                // Requests to show are ignored while buffering, when the spinner is up instead.
                if (it.playbackState == Player.STATE_BUFFERING) return
            }

            // This is read before show(), so the duration loop starts only when the controller was
            // not already on screen.
            val showing = controllerView.isShown
            playerContainer?.player?.let { player ->
                val isAdPlaying = player.isPlayingAd
                // During an ad, the info rows are hidden.
                topInfoGroup.visibility = if (isAdPlaying) View.GONE else View.VISIBLE
                bottomInfoGroup.visibility = if (isAdPlaying) View.GONE else View.VISIBLE
                configureCCButton()
            }

            // Play and pause are chosen from playing(), and the visible one is re-laid out.
            if (playerContainer?.playing() == true)  {
                pauseButton.visibility = View.VISIBLE
                playButton.visibility = View.GONE
                pauseButton.requestLayout()
            } else {
                playButton.visibility = View.VISIBLE
                pauseButton.visibility = View.GONE
                playButton.requestLayout()
            }

            controllerView.show()

            if (showing) return

            updateDuration()
        } else {
            // Hiding also ends the duration loop, because updateDuration stops once the controller
            // is not visible.
            controllerView.hide()
        }
    }

    private fun showError(show: Boolean) {
        if (show) {
            // Both pending subscriptions are cancelled, so a late ad or media result cannot
            // restart playback over the error.
            adSubscription?.unsubscribe()
            mediaTypeSubscription?.unsubscribe()
            errorGifView.setImageResource(R.drawable.video_error_bg)
            showStill(false)
            showController(false)
            showVideoSpinner(false)
        } else {
            // Hiding clears the error image's click listener.
            errorGifView.setOnClickListener(null)
        }
        setViewVisible(errorGroup, show)
        setViewVisible(errorGifView, show)
        setViewVisible(errorFace, show)
        setViewVisible(errorMessage, show)
    }

    private fun showVideoSpinner(show: Boolean) {
        setViewVisible(videoSpinner, show)
    }

    private fun showShutter(show: Boolean) {
        setViewVisible(shutter, show)
    }

    private fun setViewVisible(view: View, show: Boolean) {
        // GONE rather than INVISIBLE, so hidden views take no layout space.
        view.visibility = if (show) View.VISIBLE else View.GONE
    }

    /*
     * prepares the player with our media source
     */
    private fun playMediaInternal() {
        // Runs only when a built source exists. The player is linked and prepared with it, then
        // playback starts.
        mediaSourceObject?.mediaSource?.apply {
            mediaSourceObject?.setPlayer(playerContainer?.player)
            playerContainer?.player?.prepare(this)

            if(playerContainer?.ccOn == true) {
                enableCC(true)
            } else {
                // Clearing the cues removes any captions left on screen from earlier playback.
                subtitleView.setCues(null)
                enableCC(false)
            }
            playerContainer?.player?.playWhenReady = true
            showStill(false)
        } ?: run {
            showStill(false)
            showError(true)
            showVideoSpinner(false)
        }
    }

    /*
     * if we have a vast url, create the media source with ads
     * else just get the regular media source
     */
    private fun getMediaSource(shouldPlay: Boolean, vastUri: Uri?) {
        // Any earlier media-type resolution is cancelled, so only the latest call builds the
        // source.
        mediaTypeSubscription?.unsubscribe()

        mediaSourceUrl?.let {
            var adBuilder: ExoUtils.AdBuilder? = null
            // An AdBuilder is made only when a VAST URI exists. Otherwise the source carries no
            // ads.
            if (vastUri != null) {
                adBuilder = ExoUtils.AdBuilder(vastUri, adViewBits, playerContainer?.adEventListener, adsListener)
            }
            mediaTypeSubscription = ExoUtils.resolveMediaType(it).subscribe({ mediaType ->
                    mediaSourceObject = ExoUtils.getMediaSourceObject(nativeView.context, it, mediaType, null, adBuilder)
                    if (shouldPlay) { playMediaInternal() }
                }, { throwable ->
                    Timber.w(throwable, "Unable to get video for: $it")
                    if (shouldPlay) { playMediaInternal() }
                })
        } ?: run {
            // With no URL, playMediaInternal finds no source and shows the error.
            if (shouldPlay) { playMediaInternal() }
        }
    }

    /*
     * This is where our AdMediator mediates requests for vast tags with other ad elements
     * If the mediator for some reason doesn't deliver, we create mediaSource w/out ads
     * If the request fails, we create mediaSource w/out ads
     */
    private fun getMediaSourceWithAds( shouldPlay: Boolean) {
        // Only a source that already has ads is reused. A content-only source gets another ad
        // request.
        if (mediaSourceObject != null && mediaSourceObject!!.hasAdSource()) {
            Timber.w("Controller for ${article?.title} has a mediaSourceObject. Not requesting again.")
            if (shouldPlay) { playMediaInternal() }
            return
        }

        Timber.d("requesting vast preroll for ${article?.title}")

        val context = nativeView.context

        // Any earlier ad request is cancelled before a new one starts.
        adSubscription?.unsubscribe()
        adSubscription = videoAdMediator
                .request(context)
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { videoAdResponse ->
                        Timber.d("Obtained pre-roll response")
                        // The URI is stored in the field and passed on to build an ad-enabled
                        // source.
                        vastUri = videoAdResponse.vastTagUri
                        getMediaSource(shouldPlay,vastUri)
                    },
                    { throwable ->
                        Timber.w(throwable, "Unable to get vast ad for video")
                        // Any ad failure still plays the content, just without the pre-roll.
                        getMediaSource(shouldPlay, null)
                    }
                )
    }
}

/*
 * Finds a child view of the given type, failing with a descriptive message when it is missing or of another type
 */
private inline fun <reified T : View> View.requireViewOfType(id: Int): T =
    findViewById<View>(id) as? T
        ?: error("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")
