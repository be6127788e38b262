/*
 * Plays a live video stream in a fragment, with an optional VAST pre-roll ad, fullscreen switching
 * and a push-alert switch for the stream's channel. onCreateView reads the fragment arguments,
 * builds a 16:9 ad mediator and sets up the subscription topper and player view. onStart builds a
 * fresh ExoPlayer and either requests the pre-roll at once or waits for a tap on the still image.
 * getMediaSourceWithAds then hands the ad URI, or null, to getMediaSource, which resolves the
 * media type and prepares playback. onStop releases the player, and onDestroyView cancels the Rx
 * subscriptions and destroys the view's player.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.injection.PushModule
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.push.Subscribable
import com.obdaro.android.mln.video.AudioFocusDispatcher
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.FullscreeningFragment
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.mlndata.channels.PushManager
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.data.PushInfo
import com.obdaro.mlndata.content.uri.MlnUri
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.MediaSourceEventListener
import com.google.android.exoplayer2.source.ads.AdsMediaSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.kotlin.extensions.findView
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import java.io.IOException
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/**
 * Fullscreen and rotation go through FullscreenManagerService, keyed by subcategoryId, and the
 * player view's control clicks come back through onControlClick.
 */
class LiveVideoFragment : SubcategoryContentBaseFragment(), VideoPlayerView.OnControlClick, FullscreenManagerService.Client, FullscreeningFragment,
    Subscribable {
    /**
     * Assigned in onCreateView, so it must not be used before the view exists.
     */
    private lateinit var videoAdMediator: AdMediator<AdResponse.Video>

    //player control subscriptions
    private var adSubscription: Subscription? = null
    /**
     * Pending media-type lookup; it is cancelled in both onStop and onDestroyView.
     */
    private var mediaTypeSubscription: Subscription? = null
    /**
     * Push-stream observer set up by setDesiredSubscriptionState; only one is kept at a time.
     */
    private var subscription: Subscription? = null

    private var playerView: VideoPlayerView? = null
    private var player: SimpleExoPlayer? = null
    /**
     * Assigned only in the subscribable branch of onCreateView.
     */
    private lateinit var subscriptionSwitch: SwitchCompat
    private var topicNameView: TextView? = null
    private var optTextView: TextView? = null
    private var audioControlDispatcher: AudioFocusDispatcher? = null
    private lateinit var bandwidthMeter: DefaultBandwidthMeter
    /**
     * Taken from the arguments, or the default still-image string resource when none was passed.
     */
    private lateinit var stillUrl: String
    private var audienceId: String? = null
    private var audienceName: String? = null
    /**
     * Last value read from isSubscribedToTopic for audienceId.
     */
    private var subscribed = false
    /**
     * Starts true, so playback begins muted until the MUTE control or a tap on the still image
     * changes it.
     */
    private var isMuted = true
    /**
     * Last media source built by getMediaSource; adsListener prepares it again when the ad fails
     * to load.
     */
    private var mediaSourceObject: ExoUtils.MediaSourceObject? = null


    override fun onContentUpdated() {
        // no impl, no cares
    }

    override fun onContentUpdateError() {
        // no impl, no cares
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        // Built once per view and passed to buildPlayerBits on every onStart.
        bandwidthMeter = DefaultBandwidthMeter.Builder(context).build()
        stillUrl = arguments?.getString(STILL_URL) ?: context.getString(R.string.default_video_still)
        audienceId = arguments?.getString(AUDIENCE_ID)
        audienceName = arguments?.getString(AUDIENCE_NAME)
        // video ads are sized: a 16:9 box the screen's width
        val adWidth = Resources.getSystem().displayMetrics.widthPixels
        // Width 1080 gives a height of 1080 * 9 / 16 = 607, because integer division drops the .5.
        videoAdMediator = MobileLocalNews.getAdModule().manager.createVideoMediator(ContextId.MEDIA,
            AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation()).copy(size = AdTargeting.Size(adWidth, adWidth * 9 / 16)))
        val pushConfig = MobileLocalNews.getPushModule()
        val view = inflater.inflate(R.layout.video_fragment, container, false)
        val topper = view.findView<View>(R.id.subscription_topper)
        when {
            // The topper is shown only for a subscribable channel; otherwise it is hidden and
            // subscriptionSwitch stays unassigned.
            PushModule.channelIsSubscribable(pushConfig, audienceId) -> {
                topper.visibility = View.VISIBLE
                topicNameView = topper.findView<TextView>(R.id.topic_name) { t ->
                    t.text = audienceName
                    t.setTextColor(ContextCompat.getColor(context, R.color.white))
                }
                optTextView = topper.findView<TextView>(R.id.opt_text)
                // Each toggle updates the accessibility description and then requests the matching
                // push state for audienceId.
                subscriptionSwitch = topper.findView<SwitchCompat>(R.id.deally_bop) { switch ->
                    switch.setOnCheckedChangeListener { _, isChecked ->
                        switch.contentDescription = if (isChecked) {
                            context.getString(R.string.cd_push_alerts_enabled)
                        } else {
                            context.getString(R.string.cd_push_alerts_disabled)
                        }
                        setDesiredSubscriptionState(context, isChecked)
                    }
                    // Entries are matched in order, and the empty array matches any state, so the
                    // checked entry must come first: checked gives WHITE and anything else gives
                    // LTGRAY.
                    val states = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                    )
                    val thumbColors = intArrayOf(Color.WHITE, Color.LTGRAY)
                    val thumbTintList = ColorStateList(states, thumbColors)
                    val thumbColorsStates = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf()
                    )
                    val trackColors = intArrayOf(Color.WHITE, Color.LTGRAY)
                    val trackTintList = ColorStateList(thumbColorsStates, trackColors)
                    switch.thumbTintList = thumbTintList
                    // The track uses the same colours at alpha 112 of 255, about 44% opacity.
                    switch.trackTintList = trackTintList.withAlpha(112)
                }
                // The change listener is already installed, so if the stored state turns the
                // switch on, setDesiredSubscriptionState also runs.
                getSubscriptionState(inflater.context)
            }
            else ->                 topper.visibility = View.GONE
        }

        // Sets the live layout, the spinner tint and the fullscreen icon, and routes control
        // clicks to onControlClick.
        playerView = view.findView<VideoPlayerView>(R.id.video_player) { player ->
            player.setSpinnerColor(MobileLocalNews.getAppThemeTinter().tintFilter())
            player.exitDrawable = ContextCompat.getDrawable(context, R.drawable.ic_fullscreen_white)!!
            player.setControlClickListener(this)
            player.setViewConfiguration(VideoPlayerView.Configuration.LIVE)
        }
        // Attached to the player view in onStart and cleared in onStop.
        audioControlDispatcher = AudioFocusDispatcher(context)
        return view
    }

    /**
     * Cancels all three subscriptions and destroys the view's player before the base class tears
     * down the view.
     */
    override fun onDestroyView() {
        adSubscription?.unsubscribe()
        adSubscription = null
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        subscription?.unsubscribe()
        subscription = null

        playerView?.destroy(true)

        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // A missing stream URL is a hard failure, not a silent skip.
        val requiredUrl = arguments?.getString(URL) ?: throw IllegalStateException("Cannot start video with null video url")
        val playerView = playerView
        val ctx = context
        // Nothing is built if the view is gone or the fragment is detached.
        if (playerView != null && ctx != null) {

            // A new player is built on each start because onStop removes the previous one from the
            // view.
            val (exoPlayer, trackSelector) = ExoUtils.buildPlayerBits(ctx, bandwidthMeter)
            player = exoPlayer

            exoPlayer.addListener(FullscreenManagerService.Util.getWakeScreenOnPlayListener(ctx, subcategoryId))

            playerView.setPlayer(exoPlayer, trackSelector)
            playerView.setControlDispatcher(audioControlDispatcher)
            playerView.setMute(isMuted)

            // With autoplay on, the pre-roll request starts at once. With it off, only the still
            // image shows until the user taps it.
            val autoPlay = ExoUtils.getAutoPlay(ctx)
            when (autoPlay) {
                true -> getMediaSourceWithAds(playerView, requiredUrl, true)
                false -> {
                    playerView.setStillImage(stillUrl)
                    playerView.setStillClickListener(View.OnClickListener {
                        // The tap is an explicit request to watch, so sound is turned on before
                        // loading starts.
                        playerView.setMute(false)
                        getMediaSourceWithAds(playerView, requiredUrl, true)
                    })
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null

        // The control dispatcher is detached and audio focus cleared before the player is removed
        // from the view.
        playerView?.let { player ->
            player.setControlDispatcher(null)
            audioControlDispatcher?.clear()
            player.removePlayer(true)
        }
        // With player null, onResume's playWhenReady step is skipped until the next onStart builds
        // a player.
        player = null
    }

    override fun onResume() {
        super.onResume()
        val ctx = context
        when (ctx) {
            null -> {
                // With no context, the fullscreen manager can't be reached, so the controller is
                // just shown with a timeout of 0.
                playerView?.setTimeoutMs(0)
                playerView?.showController()
            }
            else -> {
                val fullscreenService = getFullscreenManager(ctx)
                val orientation = fullscreenService.orientation
                // Resuming in landscape goes straight into fullscreen.
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setFullscreen(fullscreenService, true)
                }

                if (playerView != null && player != null) {
                    // Playback resumes only if the autoplay setting is on.
                    player!!.playWhenReady = ExoUtils.getAutoPlay(ctx)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        playerView?.pause()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val context = requireContext()
        val fullscreenService = getFullscreenManager(context)
        // The first matching branch wins. Landscape enters fullscreen only when not already
        // fullscreen, portrait leaves it only when fullscreen, and any other case does nothing.
        when {
            playerView == null -> Timber.i("onConfigurationChanged called while playerView was null")
            newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && fullscreenService.isFullscreen.not() -> setFullscreen(fullscreenService, true)
            newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && fullscreenService.isFullscreen -> setFullscreen(fullscreenService, false)
        }

    }

    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        val context = requireContext()
        val fullscreenService = getFullscreenManager(context)
        when (control) {
            // The same control both enters and leaves fullscreen, flipping whatever the manager
            // reports.
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> setFullscreen(fullscreenService, fullscreenService.isFullscreen.not())
            VideoPlayerView.OnControlClick.Control.MUTE -> {
                // The flag is kept on the fragment, so the chosen mute state is applied again to
                // the next player in onStart.
                isMuted = !isMuted
                playerView?.setMute(isMuted)
            }
            else -> throw IllegalStateException("Video Fragment should disable all control other than exit")
        }
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    override fun getSubcatType(): SubcategoryType {
        return SubcategoryType.VIDEO
    }

    /**
     * Every fullscreen path depends on this service; if it can't be found, the call throws.
     */
    private fun getFullscreenManager(context: Context): FullscreenManagerService = FullscreenManagerService.Util.getService(context)
        ?: throw IllegalStateException("Unable to access FullscreenManagerService")

    /**
     * Entering pins the player view to the decor, sets fullscreen UI flags, turns on rotation
     * sensors and shows the exit icon. Leaving undoes the pin and flags and restores the enter
     * icon.
     */
    private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
        val playerView = playerView ?: throw IllegalStateException("unable to change fullscreen without a PlayerView")
        val newDrawable: Int
        if (fullscreen) {
            // The channel name becomes the fullscreen title only when one is known.
            audienceName?.let { playerView.title = it }
            playerView.setViewConfiguration(VideoPlayerView.Configuration.LIVE_FULLSCREEN)
            manager.setFullscreenUiFlags(subcategoryId, true)
            manager.pinViewToDecor(subcategoryId, playerView)
            manager.useRotationSensors(subcategoryId)
            newDrawable = R.drawable.ic_fullscreen_exit_white
        } else {
            playerView.setViewConfiguration(VideoPlayerView.Configuration.LIVE)
            manager.setFullscreenUiFlags(subcategoryId, false)
            manager.clearPinnedDecorView(subcategoryId)
            // Leaving while still in landscape calls forcePortraitTillRotate; otherwise a
            // landscape configuration change would push straight back into fullscreen through
            // onConfigurationChanged.
            if (manager.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                manager.forcePortraitTillRotate(subcategoryId)
            }
            newDrawable = R.drawable.ic_fullscreen_white
        }
        // If the drawable can't be loaded, the previous icon stays.
        ContextCompat.getDrawable(playerView.context, newDrawable)?.let { playerView.exitDrawable = it }
    }

    /**
     * Returns true to consume the back press only when it was used to leave fullscreen.
     */
    override fun backPressed(): Boolean {
        val fullscreenService = getFullscreenManager(requireContext())
        if (fullscreenService.isFullscreen) {
            setFullscreen(fullscreenService, false)
            return true
        }
        return false
    }

    /**
     * Does nothing when the stream has no push channel id.
     */
    private fun getSubscriptionState(context: Context) {
        if (audienceId != null) {
            subscribed = isSubscribedToTopic(context, audienceId!!)
            setSwitchState(subscribed)
        }
    }

    /**
     * Applies the change, reads the result back at once, then re-reads it each time the push
     * stream reports REQUESTING. The earlier push observer is cancelled first, so repeated toggles
     * don't pile up observers.
     */
    fun setDesiredSubscriptionState(context: Context, subscribe: Boolean) {
        if (audienceId != null) {

            when (subscribe) {
                true -> subscribeToTopic(context, audienceId!!)
                else -> unsubscribeFromTopic(context, audienceId!!)
            }

            getSubscriptionState(context)
            subscription?.unsubscribe()
            subscription = getPushStreamObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { result ->
                    if (result.state === PushManager.UpdateResult.State.REQUESTING) {
                        getSubscriptionState(context)
                    }
                }
        }
    }

    private fun setSwitchState(enabled: Boolean) {
        subscriptionSwitch.isChecked = enabled
    }

    /**
     * Only ad load failures are handled here; other load errors reach no code in this listener.
     */
    private val adsListener: MediaSourceEventListener = object : DefaultVideoAdsListener {
        override fun onLoadError(
            windowIndex: Int,
            mediaPeriodId: MediaSource.MediaPeriodId?,
            loadEventInfo: LoadEventInfo,
            mediaLoadData: MediaLoadData,
            error: IOException,
            wasCanceled: Boolean
        ) {
            // On an ad failure, the stored media source is given the current player and prepared
            // again, playing if autoplay is on.
            if (error is AdsMediaSource.AdLoadException) {
                Timber.w("Ad Load Error: ${error.message}")
                mediaSourceObject?.let {
                    it.setPlayer(player)
                    playerView?.let { vpv ->
                        vpv.prepare(it, ExoUtils.getAutoPlay(vpv.context))
                    }
                }
            }
        }
    }

    /**
     * Any in-flight ad request is cancelled first. An ad error still starts the content, with a
     * null VAST URI.
     */
    private fun getMediaSourceWithAds(playerView: VideoPlayerView, contentUrl: String, shouldPlay: Boolean) {
        Timber.d("requesting vast preroll for $subcategoryId(${subcatType.name})")
        val context = playerView.context
        adSubscription?.unsubscribe()
        adSubscription = videoAdMediator
            .request(context)
            .toSingle()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ preRoll ->
                Timber.d("Obtained pre-roll response")
                getMediaSource(playerView, contentUrl, preRoll.vastTagUri, shouldPlay)
            }, { e ->
                Timber.w(e, "Unable to get vast ad for video")
                getMediaSource(playerView, contentUrl, null, shouldPlay)
            })
    }

    /**
     * An ad builder is created only when there is a VAST URI, and the ad overlay is cleared before
     * it is reused.
     */
    fun getMediaSource(playerView: VideoPlayerView, contentUrl: String, vastUri: Uri?, shouldPlay: Boolean) {
        val adBuilder = vastUri?.let {
            playerView.adViewBits.clearOverlay()
            ExoUtils.AdBuilder(it, playerView.adViewBits, null, adsListener)
        }

        mediaTypeSubscription?.unsubscribe()
        // After the media type resolves, the source is built and bound to the view's current
        // player.
        mediaTypeSubscription = ExoUtils.resolveMediaType(contentUrl)
            .subscribe({ mediaType: Int? ->
                mediaSourceObject = ExoUtils.getMediaSourceObject(playerView.context, contentUrl, mediaType!!, null, adBuilder)
                mediaSourceObject?.let {
                    it.setPlayer(playerView.player)
                }
                // Playback starts only if asked to and the fragment is still the active one. On a
                // lookup error the view is prepared with null.
                playerView.prepare(mediaSourceObject, shouldPlay && isActiveFragment())
            }, { e ->
                Timber.w(e, "Unable to get mediaSource for url: $contentUrl")
                playerView.prepare(null, shouldPlay && isActiveFragment())
            })
    }

    override fun isRotationAllowed(): Boolean {
        return true
    }

    /**
     * Argument keys are prefixed with TAG, so they can't collide with keys added by
     * SubcategoryContentBaseFragment.createArguments.
     */
    companion object {
        @JvmStatic
        private val TAG = LiveVideoFragment::class.java.simpleName

        @JvmStatic
        private val URL = "$TAG.URL"

        @JvmStatic
        private val STILL_URL = "$TAG.STILL_URL"

        @JvmStatic
        private val AUDIENCE_ID = "$TAG.AUDIENCE_ID"

        @JvmStatic
        private val AUDIENCE_NAME = "$TAG.AUDIENCE_NAME"

        /**
         * Base arguments come from the URI, or a fresh Bundle if there are none. The channel name
         * prefers the push source name over name, and a null pushInfo leaves the channel id null.
         */
        @JvmStatic
        fun newInstance(
            uri: MlnUri,
            path: String,
            stillUrl: String?,
            pushInfo: PushInfo?,
            name: String
        ): LiveVideoFragment = LiveVideoFragment().apply {
            (SubcategoryContentBaseFragment.createArguments(uri) ?: Bundle()).also { b ->
                b.putString(URL, path)
                b.putString(STILL_URL, stillUrl)
                b.putString(AUDIENCE_ID, pushInfo?.channelId)
                b.putString(AUDIENCE_NAME, pushInfo?.sourceName ?: name)
            }.also { arguments = it }
        }
    }
}
