/*
 * Plays a subcategory's videos fullscreen, with a presenter choosing which video plays and when.
 * The activity resolves a subcategory from the launching MlnUri, loads its filtered and sorted
 * articles, and passes them to FullscreenVideoViewerPresenter through onContentFound. The
 * presenter then calls back into the View methods: loadVideo builds a new player, may first
 * request a VAST ad through the mediator, resolves the media type and prepares the player view,
 * and unloadVideo tears playback down again. Subscriptions and mediaSourceObject are shared across
 * these calls and replaced or cancelled on each load, unload and onDestroy. subcategory must be
 * set in onCreate before onStart reads it, and the mediator is rebuilt in each onStart before the
 * presenter is attached.
 */
package com.obdaro.android.mln.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.FeedPathProviders
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.comscore.ComscoreEventRecorder
import com.obdaro.android.mln.views.VideoPlayerView
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.android.mln.app.ui.stream.video.DefaultVideoAdsListener
import com.google.ads.interactivemedia.v3.api.AdEvent
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.ixrotor.android.mln.content.articleFilter
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import java.io.IOException
import org.threeten.bp.ZonedDateTime
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

@Suppress("PrivatePropertyName", "SpellCheckingInspection")
class FullscreenVideoViewerActivity : CrossSubscribableActivity(),
        FullscreenVideoViewerPresenter.View,
        VideoPlayerView.OnControlClick,
        VideoPlayerView.ControllerVisibilityListener {

    /**
     * Keys for the launch extra and the saved-state bundle; FSM_ROOT is the tag under which this
     * activity registers its flags with the FullscreenManager.
     */
    companion object {
        private const val EXTRA_TARGET_URL = "FullscreenVideoViewerActivity.EXTRA_TARGET_URL"
        private const val FSM_ROOT = "root_activity"
        private const val SS_CURRENT_VIDEO = "SS_CURRENT_VIDEO"
        private const val SS_HAS_SHOWN_AD = "SS_HAS_SHOWN_AD"
        private const val SS_HAS_SENT_MEDIA_OPEN = "SS_HAS_SENT_MEDIA_OPEN"

        /**
         * Creates a new Intent to start this activity
         *
         * @param context the context used to create the intent
         * @param uri     the uri of an [com.obdaro.mlndata.content.impl.MediaItem.MediaType.VIDEO]
         * @return the intent
         */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
                Intent(context, FullscreenVideoViewerActivity::class.java)
                        .apply {
                            // The uri is stored as a Serializable extra, and getUri reads it back
                            // the same way.
                            putExtra(EXTRA_TARGET_URL, uri)
                        }

        /**
         * The safe cast returns null for a null intent, a missing extra or an extra of another
         * type, and setContentFromUri then finishes the activity.
         */
        private fun getUri(intent: Intent?): MlnUri? =
                intent?.getSerializableExtra(EXTRA_TARGET_URL) as? MlnUri
    }

    /**
     * Assigned in onCreate only after the uri check passes, so it stays unset when onCreate
     * returns early.
     */
    lateinit var playerView: VideoPlayerView
    lateinit var bandwidthMeter: DefaultBandwidthMeter

    private lateinit var subcategory: Subcategory
    private lateinit var launchingUri: MlnUri
    private lateinit var mediator: AdMediator<AdResponse.Video>
    private lateinit var fullscreenManager: FullscreenManager
    private lateinit var presenter: FullscreenVideoViewerPresenter

    /**
     * Guards the media view event so it is recorded once per viewing; it is saved and restored so
     * a recreated activity does not record it again.
     */
    private var hasSentMediaViewEvent: Boolean = false

    /**
     * Replaced for every loaded video; the previous instance is told playback ended and removed
     * from the player view first.
     */
    private var comscoreEventListener: ComscoreEventRecorder.ComscoreEventListener? = null
    private lateinit var audioFocusDispatcher: AudioFocusDispatcher
    /**
     * Pending media-type lookup for the current load; loadVideo and unloadVideo cancel it before
     * anything new starts.
     */
    var mediaTypeSubscription: Subscription? = null
    private var vastSubscription: Subscription? = null
    private var contentSubscription: Subscription? = null

    /**
     * Source last given to playerView.prepare; onDestroy releases it.
     */
    var mediaSourceObject: ExoUtils.MediaSourceObject? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Setup is skipped when the activity is already finishing or the base class reports it as
        // expiring.
        if (isFinishing || isExpiring) return
        val contentRetriever: ContentRetriever = MobileLocalNews.getContentRetriever()
        setContentFromUri(contentRetriever, getUri(intent))
        // setContentFromUri calls finish() when the uri or its subcategory is missing, so the
        // remaining setup is skipped in that case.
        if (isFinishing) return
        bandwidthMeter = DefaultBandwidthMeter.Builder(this).build()
        // reset and then set fullscreen UI flags under FSM_ROOT; keepScreenOn calls later use the
        // same tag.
        fullscreenManager = FullscreenManager(this).apply {
            reset(FSM_ROOT, false)
            setFullscreenUiFlags(FSM_ROOT, true)
        }
        audioFocusDispatcher = AudioFocusDispatcher(this)
        setContentView(R.layout.activity_fullscreen_video_viewer)
        playerView = findViewById<VideoPlayerView>(R.id.player_view).apply {
            setSpinnerColor(MobileLocalNews.getAppThemeTinter().tintFilter())
            exitDrawable = applicationContext.findDrawable(R.drawable.ic_close_white)
            setControlDispatcher(audioFocusDispatcher)
            setControllerVisibilityListener(this@FullscreenVideoViewerActivity)
        }
        // Restores whether the ad was shown and which video was current, so the presenter resumes
        // where it left off instead of starting again with an ad.
        val hasShownAd = savedInstanceState?.getBoolean(SS_HAS_SHOWN_AD) ?: false
        val currentVideo = savedInstanceState?.getSerializable(SS_CURRENT_VIDEO) as? FullscreenVideoViewerPresenter.Video
        hasSentMediaViewEvent = savedInstanceState?.getBoolean(SS_HAS_SENT_MEDIA_OPEN) == true
        presenter = FullscreenVideoViewerPresenter(hasShownAd, currentVideo)
        // Starts the asynchronous article load, which reaches the presenter through
        // onContentFound.
        resolveContent(contentRetriever)
    }

    override fun onDestroy() {
        super.onDestroy()
        @Suppress("DEPRECATION")
        try {
            mediaTypeSubscription?.unsubscribe()
            mediaTypeSubscription = null
            vastSubscription?.unsubscribe()
            vastSubscription = null
            contentSubscription?.unsubscribe()
            contentSubscription = null
            mediaSourceObject?.release()
            mediaSourceObject = null
            fullscreenManager.clear()
            playerView.setControlDispatcher(null)
            audioFocusDispatcher.release()
            playerView.destroy(true)
        } catch (ignore: Throwable) {
            // Failures during teardown are ignored
        }
    }

    @SuppressLint("SyntheticAccessor")
    override fun onStart() {
        super.onStart()
        // Ad targeting comes from the subcategory and detected location, with the player view's
        // measured size as it stands when the activity starts.
        val adTargeting = AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
                .copy(size = AdTargeting.Size(playerView.measuredWidth, playerView.measuredHeight))
        mediator = MobileLocalNews.getAdModule().manager.createVideoMediator(ContextId.MEDIA, adTargeting)
        fullscreenManager.restart()
        // The mediator is built just before attaching so that any loadVideo the presenter triggers
        // with ads finds it set.
        presenter.attach(this)
    }

    @SuppressLint("SyntheticAccessor")
    override fun onStop() {
        super.onStop()
        // Detaching first stops presenter callbacks before the ad overlay and the fullscreen state
        // are cleared.
        presenter.detach()
        playerView.adViewBits.clearOverlay()
        fullscreenManager.stop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(SS_HAS_SHOWN_AD, presenter.hasShownAd)
        outState.putSerializable(SS_CURRENT_VIDEO, presenter.currentVideo)
        outState.putBoolean(SS_HAS_SENT_MEDIA_OPEN, hasSentMediaViewEvent)
        super.onSaveInstanceState(outState)
    }

    private fun setContentFromUri(content: ContentRetriever, uri: MlnUri?) {
        // Only the first subcategory the uri maps to is used. A null uri, or no match, leaves the
        // lateinit fields unset and finishes the activity.
        val subcat = uri?.let { MlnUris.getSubcategory(content, it)?.firstOrNull() }
        if (uri == null || subcat == null) {
            Timber.w("Unable to start FullscreenVideoViewerActivity: invalid uri %s -> %s", uri, subcat)
            finish()
            return
        }
        launchingUri = uri
        subcategory = subcat
    }

    private fun onContentFound(articles: List<Article>) {
        // The predicate marks articles that match the launching uri's article filter; when the uri
        // has no filter, every article gets false.
        presenter.setContent(articles, { launchingUri.articleFilter?.call(it) == true })
    }

    private fun onContentError(error: Throwable) {
        Timber.e(error, "Error while resolving content")
        finish()
    }

    /**
     * A tap on an ad brings up the controls, and a skipped ad hides them.
     */
    private val adEventListener: AdEvent.AdEventListener = AdEvent.AdEventListener {
        when (it.type) {
            AdEvent.AdEventType.TAPPED -> playerView.showController()
            AdEvent.AdEventType.SKIPPED -> playerView.hideController()
            else -> Unit
        }
    }

    private val wakeWatchers: Player.EventListener = object : Player.EventListener {

        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // The flag passed is true only when a player exists and is not playing an ad. A track
            // change during an ad, or with no player, passes false.
            presenter.updateHasShownAd(playerView.player?.isPlayingAd == false)
        }

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The screen stays on only while ready with playWhenReady. For example, a paused video
            // (playWhenReady false, STATE_READY) gives false, and that value is mirrored to the
            // FullscreenManager.
            playerView.keepScreenOn = playWhenReady && playbackState == Player.STATE_READY
            fullscreenManager.keepScreenOn(FSM_ROOT, playerView.getKeepScreenOn())

            when (playbackState) {
                Player.STATE_READY -> {
                    // While playing, the controller times out after 4000 ms. At the end the
                    // timeout is set to 0 and the controller is shown.
                    playerView.setTimeoutMs(4000)
                    presenter.isPlaying = playWhenReady
                }
                Player.STATE_ENDED -> {
                    playerView.setTimeoutMs(0)
                    playerView.showController()
                }
            }
        }
    }

    private fun resolveContent(content: ContentRetriever) {
        // Any earlier load is cancelled. The chain augments the subcategory's feed path, filters
        // articles against the current time, sorts them and delivers them on the main thread.
        contentSubscription?.unsubscribe()
        contentSubscription = content.getContent(FeedPathProviders.augment(subcategory))
                .articleFilter(ZonedDateTime.now())
                .toSortedList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onContentFound, this::onContentError)
    }

    @SuppressLint("SwitchIntDef", "SyntheticAccessor")
    override fun loadVideo(video: FullscreenVideoViewerPresenter.Video, withAds: Boolean) {
        // Each load builds a new player and track selector and attaches the wake, share and exit
        // listeners to it.
        val (player, trackSelector) = ExoUtils.buildPlayerBits(this, bandwidthMeter)
        playerView.hideError()
        playerView.setControlClickListener(this)
        playerView.setPlayer(player, trackSelector)
        playerView.addListener(wakeWatchers)
        playerView.title = video.articleTitle ?: ""
        playerView.isShareShowing = video.shareable != null
        playerView.hideSkip()
        // Before the analytics listener for the new video is attached, the old one is sent an
        // ended state and detached.
        comscoreEventListener?.onPlayerStateChanged(false, Player.STATE_ENDED)
        comscoreEventListener?.let { playerView.removeListener(it) }
        comscoreEventListener = ComscoreEventRecorder.ComscoreEventListener(this, player,
                ComscoreEventRecorder.ComscoreVideoData(video.videoId, video.videoTitle))
        comscoreEventListener?.let { playerView.addListener(it) }
        // Pending media-type and ad requests from the previous video are cancelled so their
        // results cannot prepare this player.
        mediaTypeSubscription?.unsubscribe()
        vastSubscription?.unsubscribe()

        if (withAds) {
            // The ad request comes first. If it succeeds, an AdBuilder is built only when a VAST
            // tag uri exists, and with no uri the source is built with a null builder. If the
            // media-type lookup fails, loadVideoInternal tries again without ads.
            vastSubscription = mediator.request(this).toSingle()
                    .subscribe({ vastResponse ->
                        val listener = object : DefaultVideoAdsListener {
                            override fun onLoadError(windowIndex: Int, mediaPeriodId: MediaSource.MediaPeriodId?, loadEventInfo: LoadEventInfo, mediaLoadData: MediaLoadData, error: IOException, wasCanceled: Boolean) {
                                Timber.w("Ad Load Error. ${error?.message}")
                            }
                        }
                        val vastTagUri = vastResponse.vastTagUri
                        val adBuilder = vastTagUri?.let { ExoUtils.AdBuilder(it, playerView.adViewBits, adEventListener, listener) }
                        mediaTypeSubscription = ExoUtils.resolveMediaType(video.url).subscribe({ mediaType ->
                            mediaSourceObject = ExoUtils.getMediaSourceObject(this, video.url, mediaType, bandwidthMeter, adBuilder)
                            playerView.prepare(mediaSourceObject)
                        }, {
                            Timber.w(it, "Unable to get sourceObject for video: ${video.url}  ad: $vastTagUri")
                            loadVideoInternal(video.url)
                        })
                    }, {
                        Timber.w(it, "Unable to get vast ad.")
                        // With no VAST ad the content still plays, built without an ad builder.
                        loadVideoInternal(video.url)
                    })
        } else {
            loadVideoInternal(video.url)
        }

        val mlnSession = MLNSession.getExistingInstance(this)
        val cat = subcategory.parent
        // The media view event is recorded once, named by the article title, else the video title,
        // else the url.
        if (!hasSentMediaViewEvent) {
            hasSentMediaViewEvent = true
            mlnSession.recordEvent(mlnSession.eventFactory.createMediaViewEvent(cat.name, subcategory.name, video.articleTitle
                    ?: video.videoTitle ?: video.url, video.url, MediaItem.MediaType.VIDEO))
        }
    }

    /**
     * Ad-free path: it resolves the media type, builds the source and prepares the player. If the
     * lookup fails, it shows the player's error view. Callers cancel any earlier
     * mediaTypeSubscription before calling it.
     */
    fun loadVideoInternal(videoUrl: String) {
        mediaTypeSubscription = ExoUtils.resolveMediaType(videoUrl).subscribe({ mediaType ->
            mediaSourceObject = ExoUtils.getMediaSourceObject(applicationContext, videoUrl, mediaType, bandwidthMeter)
            playerView.prepare(mediaSourceObject)
        }, {
            Timber.w(it, "Unable to resolve the media type of %s", videoUrl)
            playerView.showError()
        })
    }

    @SuppressWarnings("deprecation")
    override fun unloadVideo() {
        // Cancels pending ad and media-type requests so a late result cannot prepare the destroyed
        // player, then releases audio focus and the player view.
        vastSubscription?.unsubscribe()
        vastSubscription = null
        mediaTypeSubscription?.unsubscribe()
        audioFocusDispatcher.clear()
        playerView.destroy(true)
        playerView.hideError()
    }

    override fun enablePlayingLocks(enable: Boolean) {
        // Passes the presenter's choice straight to the FullscreenManager's screen-on flag under
        // FSM_ROOT.
        fullscreenManager.keepScreenOn(FSM_ROOT, enable)
    }

    override fun endView() {
        finish()
    }

    override fun share(shareData: Shareable.Share) {
        startActivity(MlnUriIntents.shareIntent(this, shareData))
    }

    override fun onControlClick(control: VideoPlayerView.OnControlClick.Control) {
        // Share goes through the presenter, and exit finishes the activity; any other control is
        // ignored here.
        when (control) {
            VideoPlayerView.OnControlClick.Control.SHARE -> presenter.shareVideo()
            VideoPlayerView.OnControlClick.Control.EXIT_FULLSCREEN -> finish()
            else -> Unit
        }
    }

    override fun onShowController() {
        // The ad layout is used only while a player exists and is playing an ad. Otherwise,
        // including when there is no player, the fullscreen VOD layout is used.
        val configuration = if (playerView.player?.isPlayingAd == true)
            VideoPlayerView.Configuration.AD else VideoPlayerView.Configuration.VOD_FULLSCREEN
        playerView.hideSkip()
        playerView.setViewConfiguration(configuration)
    }

    override fun onHideController() = Unit
}
