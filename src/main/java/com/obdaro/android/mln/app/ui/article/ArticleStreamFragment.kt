/*
 * Shows a pageable list of articles for one subcategory and keeps one shared video player attached
 * to whichever article is active. It also moves that player into a fullscreen fragment when asked
 * to, or when the device turns to landscape. Content arrives in onContentUpdated, which filters
 * the articles, picks a start position from the argument URI and feeds the adapter. The paging
 * layout manager then reports each active-position change to updateActiveArticle, which hands off
 * the player, refreshes the options menu and informs the host activity. Fullscreen state lives in
 * fullscreenFragment and is mirrored to FullscreenManagerService through setFullscreen, so
 * launchFullscreen and returnToStream must be paired to keep the back stack, the UI flags and the
 * player in step.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.app.ui.stream.video.PlayerContainer
import com.obdaro.android.mln.app.ui.stream.video.fragments.FullscreenVideoFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.articles.ArticleScrollMetric
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.articles.paywall.PaywallChecker
import com.obdaro.android.mln.articles.paywall.PaywallFragment
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.SubcategoryContentBaseFragment
import com.obdaro.android.mln.content.navigation.ContentFallbackHandler
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.session.events.generic.PaywallEvent
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.views.GradientBackgroundDecoration
import com.obdaro.android.mln.views.PagingLayoutManager
import com.obdaro.android.mln.views.ScrimItemDecoration
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.findById
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.kotlin.extensions.orientation
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import timber.log.Timber

/**
 * Displays a stream of articles for a subcategory.
 */
class ArticleStreamFragment : SubcategoryContentBaseFragment(), PaywallChecker,
        PaywallFragment.PaywallStatusListener, FontSizeSelectionDialogFragment.FontSizeChangeListener, FullscreenManagerService.Client {

    private lateinit var recyclerView: RecyclerView
    private val articleAdapter: ArticleAdapter = ArticleAdapter()
    /**
     * Article at the layout manager's active position. Only updateActiveArticle sets it, and while
     * it is null onCreateOptionsMenu adds no items.
     */
    private var activeArticle: Article? = null
    /**
     * Controller that currently holds the shared player. setPlayerContainer compares against it,
     * so making the same controller active again does not stop playback.
     */
    private var activeVideoController: VideoController? = null
    /**
     * Starts as the URI from the arguments, which findStart uses to choose the first article. It
     * is rebuilt on every active change to point at the current article's guid.
     */
    private lateinit var activeUri: MlnUri
    /**
     * Both flags gate onConfigurationChanged. configuring is true only while that method runs, and
     * stopped is also checked by returnToStream.
     */
    private var stopped: Boolean = false
    private var configuring: Boolean = false
    private var isRotationAllowed = true

    /**
     * One player shared by all articles. It is built in onCreateView and destroyed and nulled in
     * onDestroyView, and it stays null if buildContainer returns null.
     */
    private var playerContainer: PlayerContainer? = null
    /**
     * Non-null while a fullscreen fragment is shown, between buildFullscreenFrag and
     * returnToStream. Its nullness decides the fullscreen flags in onResume and whether
     * onBackPressed consumes the press.
     */
    private var fullscreenFragment: FullscreenVideoFragment? = null

    private lateinit var layoutManager: PagingLayoutManager
    private lateinit var displayOptionStub: ViewStub
    private lateinit var overlayShield: View
    private lateinit var paywallRoot: FrameLayout
    /**
     * Ensures the article-set-open event is recorded at most once per fragment instance.
     */
    private var hasSentArticleOpenMetric: Boolean = false
    /**
     * Read from the arguments. The first controller hand-off consumes it and setPlayerContainer
     * then clears it, so only the first video can autoplay.
     */
    private var shouldAutoPlay = false

    private val PORTRAIT = Configuration.ORIENTATION_PORTRAIT
    private val LANDSCAPE = Configuration.ORIENTATION_LANDSCAPE
    /**
     * Last orientation the fragment acted on. Because it starts as PORTRAIT, the first landscape
     * change launches fullscreen, while a portrait change with no earlier landscape does nothing.
     */
    private var currentOrientation = PORTRAIT
    /**
     * Only the first content update scrolls to the start position, so later refreshes keep the
     * user's place.
     */
    private var firstContentLoad = true

    /**
     * Created in onCreateView. It is sent on view destruction and before each programmatic scroll.
     */
    private lateinit var scrollMetric: ArticleScrollMetric

    override fun isRotationAllowed(): Boolean {
        return isRotationAllowed
    }

    fun setRotationAllowed(rotationAllowed: Boolean) {
        isRotationAllowed = rotationAllowed
    }

    /**
     * Throws IllegalStateException with the message below when the lookup returns null, so callers
     * can treat the result as non-null.
     */
    private fun getFullscreenManager(context: Context): FullscreenManagerService {
        return checkNotNull(FullscreenManagerService.Util.getService(context)) {
            "Unable to access FullscreenManagerService. Make sure Activity has a Manager, and overrides getSystemService"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)

        // The arguments must hold EXTRA_URI, which newInstance always puts. Without it the
        // non-null cast throws.
        activeUri = arguments?.getSerializable(EXTRA_URI) as MlnUri
        // The safe cast defaults to false when the flag is absent or is not a Boolean.
        shouldAutoPlay = (arguments?.getSerializable(EXTRA_AUTOPLAY) as? Boolean) ?: false
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_article_stream, container, false)

        displayOptionStub = view.findById(R.id.displayOptionStub)
        overlayShield = view.findById(R.id.overlayShield)
        paywallRoot = view.findById(R.id.paywall_root_view)

        layoutManager = PagingLayoutManager(view.context.dp(150), false)
        // The listener is attached before the RecyclerView receives this manager and adapter.
        layoutManager.onActiveChangeListener = articleChangeListener

        recyclerView = view.findById<RecyclerView>(R.id.recycler_view).apply {
            setHasFixedSize(true)
            addItemDecoration(
                    GradientBackgroundDecoration(
                            ContextCompat.getColor(inflater.context, R.color.stream_background_color)
                    )
            )
            addItemDecoration(ScrimItemDecoration())
            // Inside apply, a bare layoutManager would name the RecyclerView property, so the
            // qualified reference picks the fragment's field.
            layoutManager = this@ArticleStreamFragment.layoutManager
            adapter = articleAdapter
        }

        // Uses the subcategory supplied by the base fragment, so the view must be created after
        // that value is available.
        scrollMetric = ArticleScrollMetric(
                subcategory,
                recyclerView.context
        )

        // buildContainer may return null, hence the safe call. The listener added here is removed
        // in onDestroyView.
        playerContainer = PlayerContainer.buildContainer(view.context)
                .apply { this?.addListener(eventListener) }

        return view
    }

    override fun onResume() {
        super.onResume()
        // Restores the active holder's visibility, then reapplies the fullscreen flags according
        // to whether a fullscreen fragment is still shown.
        getActiveViewHolder()?.setVisibility(true)

        context
                ?.run { getFullscreenManager(this) }
                ?.run { setFullscreen(this, fullscreenFragment != null) }
    }

    override fun onPause() {
        super.onPause()
        getActiveViewHolder()?.setVisibility(false)
    }

    /**
     * The listener is removed before the player is destroyed, so teardown state changes never
     * reach eventListener. The active holder is unbound before destroy, and then every attached
     * HybridArticleViewHolder is unbound too.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        playerContainer?.removeListener(eventListener)
        getActiveViewHolder()?.unbind()
        playerContainer?.destroy()
        playerContainer = null

        scrollMetric.sendMetric()

        recyclerView.allViews()
                .map { recyclerView.getChildViewHolder(it) }
                .filterIsInstance<HybridArticleViewHolder>()
                .forEach { it.unbind() }
    }

    fun onBackPressed(): Boolean {
        // Returns true and leaves fullscreen when a fullscreen fragment is shown, otherwise false
        // so the host handles back. The non-null TAG comes from buildFullscreenFrag, which always
        // sets it.
        return fullscreenFragment?.let { returnToStream(it.TAG!!); true } ?: false
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Acts only for the active fragment, not during a nested call, and not when stopped.
        if (!isActiveFragment || configuring || stopped) return
        configuring = true

        val originalOrientation = activity?.orientation
        val defaultDisplay = (activity?.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay

        context?.run {
            val fullscreenManager = getFullscreenManager(this)
            // Rotation sensors stay on while the player wants to play or the new configuration is
            // landscape.
            fullscreenManager.useRotationSensors(
                    subcategory.id,
                    playerContainer?.player?.playWhenReady == true
                            || newConfig.orientation == LANDSCAPE
            )
        }
        // Example: the device turns from landscape back to upright. New config PORTRAIT, activity
        // PORTRAIT, display ROTATION_0 and currentOrientation LANDSCAPE, so this branch records
        // PORTRAIT and pops any fullscreen fragment.
        if (newConfig.orientation == PORTRAIT &&
                originalOrientation == PORTRAIT &&
                defaultDisplay?.rotation == Surface.ROTATION_0 &&
                currentOrientation != PORTRAIT) {//new port
            currentOrientation = PORTRAIT

            if (fullscreenFragment != null) returnToStream(PlayerActivity.FULLSCREEN_TAG)
        } else if (newConfig.orientation == LANDSCAPE &&
                originalOrientation == LANDSCAPE &&
                (defaultDisplay?.rotation != Surface.ROTATION_0) &&
                currentOrientation != LANDSCAPE) {//new landscape
            currentOrientation = LANDSCAPE

            if (fullscreenFragment != null) returnToStream(PlayerActivity.VIDEO_TAG)
            launchFullscreen(true)
        }

        super.onConfigurationChanged(newConfig)
        // Cleared only at the end, so configuration changes arriving during the steps above are
        // ignored.
        configuring = false
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val article = activeArticle

        // The menu can be built before onCreateView has run, or before any article has become
        // active. In both cases no items are added.
        if (this::recyclerView.isInitialized && article != null) {
            inflater.inflate(R.menu.article_menu, menu)
            val tinter = MobileLocalNews.getAppThemeTinter()

            menu.findItem(R.id.share).run {
                // Share is hidden when the article has no share data.
                isVisible = Articles.hasShareData(article)
                icon = AppThemeTinter.colorizeDrawable(icon, tinter.invertColor)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
            menu.findItem(R.id.changeFontSize).run {
                icon = AppThemeTinter.colorizeDrawable(icon, tinter.invertColor)
                setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home button finishes the whole host activity rather than popping this fragment.
            android.R.id.home -> activity?.finish()
            R.id.share -> shareCurrentArticle()
            R.id.changeFontSize -> showFontSizeOverview()
            else -> return super.onOptionsItemSelected(item)
        }

        // Handled items return true, and unknown items fall through to the superclass above.
        return true
    }

    override fun getLoggingTag(): String {
        return TAG
    }

    override fun onContentUpdated() {
        // Keeps only articles whose own click-action URI carries an article filter that accepts
        // them. A missing filter, or a call returning null or false, drops the article.
        val allArticles = contentArticles
                .asSequence()
                .filter { it.clickAction.contentUri.articleFilter?.call(it) == true }
                .toList()

        // With a filter in activeUri, start at the first match. Example: a match at index 3 gives
        // activePosition 3. An empty list or no filter gives 0.
        val activePosition =
                if (allArticles.isNotEmpty() && activeUri.articleFilter != null) {
                    findStart(allArticles)
                            .takeIf { it >= 0 }
                            ?: run {
                                activity?.run { ContentFallbackHandler.handleMissingContent(this) }
                                // Because run is inline, this return leaves onContentUpdated
                                // itself, so the adapter is not updated when the requested article
                                // is missing.
                                return
                            }
                } else {
                    0
                }

        articleAdapter.setData(allArticles, subcategory)
        // Rebinds everything, because setData swaps the whole list.
        articleAdapter.notifyDataSetChanged()

        if (firstContentLoad) {
            firstContentLoad = false
            layoutManager.scrollToPosition(activePosition)

            if (!hasSentArticleOpenMetric) {
                hasSentArticleOpenMetric = true
                // Records the set-open event for this category and subcategory once, on the first
                // content load.
                MLNSession.getExistingInstance(requireContext()).apply {
                    recordEvent(eventFactory.createArticleSetOpenEvent(category, subcategory))
                }
            }
        }
    }

    override fun onContentUpdateError() {
        Timber.e("Content update Error for subcat:$subcategoryId")
        // A failed update is handled the same way as a missing article, through the fallback
        // handler.
        activity?.run { ContentFallbackHandler.handleMissingContent(this) }
    }

    override fun getSubcatType(): SubcategoryType {
        // Falls back to UNKNOWN when no subcategory is set.
        return subcategory?.subcategoryType ?: SubcategoryType.UNKNOWN
    }

    /**
     * Hands the shared player to a new controller. The same controller is a no-op. Otherwise the
     * old controller drops the player and playback stops. When newController is null, for example
     * for a non-video article, the player is simply left stopped and detached.
     */
    private fun setPlayerContainer(newController: VideoController?) {
        if (newController != activeVideoController) {
            activeVideoController?.removePlayer()
            playerContainer?.player?.stop()
            activeVideoController = newController
            // Passes the pending autoplay flag, which is then cleared so later hand-offs do not
            // autoplay.
            playerContainer?.run { newController?.setPlayerContainer(this, shouldAutoPlay, false) }
            shouldAutoPlay = false
        }
    }

    fun getAutoPlay(): Boolean {
        // Returns false once the fragment is detached from its context.
        return context?.let { ExoUtils.getAutoPlay(requireContext()) } ?: false
    }

    /**
     * Needs both the fullscreen manager and a player, and otherwise only logs a warning. A
     * portrait build passes the video size and uses VIDEO_TAG, and a landscape build uses
     * FULLSCREEN_TAG. Missing video details fall back to 0 or null.
     */
    private fun buildFullscreenFrag(forLandscape: Boolean) {
        val fullscreenManager = context?.run { getFullscreenManager(this) }
        val playerContainer = playerContainer
        val controller = activeController as? VideoController

        if (fullscreenManager != null && playerContainer != null) {
            // The fullscreen flags are set before the fragment exists, so the UI is already
            // fullscreen when it is added.
            setFullscreen(fullscreenManager, true)

            fullscreenFragment = FullscreenVideoFragment().apply {
                if (!forLandscape) {
                    setPlayerSize(controller?.getVideoHeight() ?: 0, controller?.getVideoWidth() ?: 0)
                    TAG = PlayerActivity.VIDEO_TAG
                } else {
                    TAG = PlayerActivity.FULLSCREEN_TAG
                }
                setTitle(controller?.getTitle())
                setPlayer(playerContainer)
                setShareData(controller?.getShareData())
            }
        } else {
            Timber.w(
                    "Unable to build FullscreenFragment: manager:$fullscreenManager, playerContainer:$playerContainer"
            )
        }
    }

    /**
     * Starts playback on the active video controller and points the fullscreen fragment at that
     * controller's title, share data and ad view bits.
     */
    private fun updateFullscreenFrag() {
        val controller = activeController as? VideoController
        val playerContainer = this.playerContainer
        if (playerContainer == null) {
            Timber.e("unable to update fullscreen fragment, no playerContainer available.")
            return
        }

        controller?.playMedia()
        fullscreenFragment?.run {
            setTitle(controller?.getTitle())
            setPlayer(playerContainer)
            setShareData(controller?.getShareData())
            controller?.let { setAdViewBits(it.adViewBits) }
        }
    }

    /**
     * Entering fullscreen sets the UI flags and enables rotation sensors for this subcategory.
     * Leaving clears the flags and calls forcePortraitTillRotate.
     */
    private fun setFullscreen(manager: FullscreenManagerService, fullscreen: Boolean) {
        if (fullscreen) {
            manager.setFullscreenUiFlags(subcategoryId, true)
            manager.useRotationSensors(subcategoryId)
        } else {
            manager.setFullscreenUiFlags(subcategoryId, false)
            manager.forcePortraitTillRotate(subcategoryId)
        }
    }

    /**
     * When building fails, fullscreenFragment keeps its previous value, and if that is null
     * nothing is added.
     */
    fun launchFullscreen(forLandscape: Boolean) {
        buildFullscreenFrag(forLandscape)

        val controller = activeController as? VideoController
        activity?.run {
            val fragmentTag =
                    if (forLandscape) PlayerActivity.FULLSCREEN_TAG else PlayerActivity.VIDEO_TAG
            if (controller != null) {
                // Hides the inline player controls and moves the ad view bits to the fullscreen
                // fragment.
                controller.showController(false)
                fullscreenFragment?.setAdViewBits(controller.adViewBits)
            }
            fullscreenFragment
                    ?.run {
                        // Goes onto the back stack under its tag, so back and returnToStream can
                        // pop it.
                        supportFragmentManager.beginTransaction()
                                .add(R.id.container, this, fragmentTag)
                                .addToBackStack(fragmentTag)
                                .commit()

                        // Runs the transaction synchronously, so the fragment is attached before
                        // removePrev and removeNext are called on it.
                        supportFragmentManager.executePendingTransactions()

                        removePrev()
                        removeNext()
                    }
        }
    }

    /**
     * Only the active, non-stopped fragment with a manager leaves fullscreen. The order matters:
     * restore the flags, pop the top back-stack entry, clear fullscreenFragment, and only then
     * resume inline playback.
     */
    fun returnToStream(fragTag: String) {
        val manager = context?.run { getFullscreenManager(this) }

        if (isActiveFragment && !stopped && manager != null) {
            setFullscreen(manager, false)

            // Leaving a landscape fullscreen while still not in portrait re-scrolls to the active
            // item so the list lands on it again.
            if (fragTag == PlayerActivity.FULLSCREEN_TAG &&
                context?.orientation != PORTRAIT) {
                layoutManager.scrollToPosition(layoutManager.activePosition)
            }
            activity?.supportFragmentManager?.popBackStackImmediate()
            fullscreenFragment?.removeAdViewBits()
            fullscreenFragment = null
            resumeMedia()
        } else {
            Timber.d("unable to return to stream: isActiveFragment=$isActiveFragment: stopped=$stopped")
        }
    }

    /**
     * Resumes the active video controller with the player's current playing state.
     * updateFullscreenFrag runs only while fullscreen is still shown, and after returnToStream it
     * is not.
     */
    private fun resumeMedia() {
        if (playerContainer != null && context != null) {
            val controller = activeController as? VideoController
            playerContainer?.run {
                controller?.resumeMedia(this, this.playing())

                if (fullscreenFragment != null) updateFullscreenFrag()
            }
        } else {
            Timber.w("playerContainer is null in resume media")
        }
    }

    override fun onFontSizeChanged(sizeIndex: Int) {
        // The stored index is clamped to 0..4. Example: 7 is saved as 4 and -1 as 0.
        val clampedIndex = MathUtils.clamp(sizeIndex, 0, 4)
        Persistence.setArticleFontSizeIndex(
                MobileLocalNews.getSharedPreferences(requireContext()),
                clampedIndex
        )

        // Attached HybridArticleViewHolders are updated in place, so visible text changes without
        // a rebind.
        recyclerView.allViews()
                .map { recyclerView.getChildViewHolder(it) }
                .filterIsInstance<HybridArticleViewHolder>()
                .forEach { it.setFontSize(sizeIndex) }
    }

    /**
     * Does nothing unless a paywall exists, is enabled and meters this subcategory. Otherwise it
     * requests access for the id, shows meter status to unauthorized users through the host, and
     * adds the paywall overlay when the meter denies access.
     */
    override fun checkPaywall(id: String) {
        val session = MLNSession.getExistingInstance(requireContext())
        val paywall = session.getPaywall()
        val currentSubcategory = subcategory

        // The comparison with true treats a missing paywall or status as disabled, and also
        // smart-casts paywall to non-null below.
        if (paywall?.status?.isPaywallEnabled != true) return
        if (!currentSubcategory.isMetered) {
            Timber.d("Paywall does not meter subcategory %s", currentSubcategory.name)
            return
        }

        val response = paywall.requestItemAccess(id)

        if (!paywall.status.isUserAuthorized) {
            (activity as? ArticleStreamFragmentActivity)?.showMeterStatus(
                    response.requestResult,
                    response.meterStatus
            )
        }

        when (response.requestResult) {
            null -> Timber.e("Paywall response had null requestResult")
            PaywallResponse.Result.ALLOWED -> Timber.d(
                    "Paywall allowed access to already viewed article %s",
                    id
            )
            PaywallResponse.Result.ALLOWED_BY_METER -> Timber.d(
                    "Paywall allowed metered access to article %s",
                    id
            )
            PaywallResponse.Result.DENIED_BY_METER -> {
                // Records a LIMIT event stamped with the app clock before the overlay is shown.
                session.recordEvent(PaywallEvent(MobileLocalNews.getClock().instant(), PaywallEvent.Status.LIMIT))
                Timber.d("Paywall meter denied access to %s", id)
                val fragment = PaywallFragment.newInstance()
                // The overlay goes into paywall_root_view inside this layout, and
                // onPaywallDismissed later removes it.
                activity?.supportFragmentManager?.beginTransaction()
                        ?.add(R.id.paywall_root_view, fragment)
                        ?.commit()
            }
            else -> {
            }
        }

    }

    override fun onPaywallDismissed(fragment: PaywallFragment) {
        // Removes exactly the overlay that reported dismissal.
        activity?.supportFragmentManager?.beginTransaction()
                ?.remove(fragment)
                ?.commit()
    }

    fun scrollToArticle(articlePosition: Int) {
        // Sends the metric for the article being left before jumping, so it is not merged with the
        // next one.
        scrollMetric.sendMetric()
        recyclerView.scrollToPosition(articlePosition)
    }

    /**
     * Called for every active-position change. It updates the scroll metric, activeArticle and
     * activeUri, hands off the player, refreshes the menu and tells the host which article is
     * current.
     */
    private fun updateActiveArticle(activePosition: Int) {
        scrollMetric.activePosition(activePosition)

        val newActiveArticle = articleAdapter.getArticle(activePosition)
        Timber.d(
                "Setting active article to position, title: ${layoutManager.activePosition}, ${newActiveArticle?.title}"
        )
        activeArticle = newActiveArticle
        activeUri = MlnNavUri(categoryId, subcategoryId, activeArticle?.guid)
        // activeController reads the holder at the layout manager's active position, and the cast
        // yields null for non-video controllers.
        setPlayerContainer(activeController as? VideoController)

        // Rebuilds the menu so share visibility matches the new article.
        activity?.invalidateOptionsMenu()
        newActiveArticle?.let {
            (activity as? ArticleStreamFragmentActivity)?.run { setCurrentArticle(it) }
        }
    }

    private val articleChangeListener = object : PagingLayoutManager.OnActivePositionChangeListener {
        override fun onActivePositionChanged(position: Int) {
            updateActiveArticle(position)
        }
    }

    private val eventListener = object : Player.EventListener {
        // Rotation sensors stay on while playing or in fullscreen. The first branch needs ready
        // playback in the active fragment.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            val context = context
            val subcategory = subcategory

            if (context == null || subcategory == null) return

            val fullscreenManager = context.run { getFullscreenManager(this) }
            fullscreenManager.useRotationSensors(
                    subcategory.id,
                    playWhenReady || fullscreenManager.isFullscreen
            )

            if (playWhenReady && playbackState == Player.STATE_READY && isActiveFragment) {
                fullscreenManager.keepScreenOn(subcategoryId, true)
                playerContainer?.controller
                        ?.run {
                            // Ready playback keeps the screen on, auto-hides the controls after
                            // 4000 ms and shows the pause button.
                            showTimeoutMs = 4000
                            findById<View>(R.id.exo_pause).visibility = View.VISIBLE
                        }
            } else if (!playWhenReady || playbackState == Player.STATE_ENDED && isActiveFragment) {
                fullscreenManager.keepScreenOn(subcategoryId, false)
                playerContainer?.controller
                        ?.setShowTimeoutMs(0)

                playerContainer?.controller
                        ?.findById<View>(R.id.exo_play)
                        ?.visibility = View.VISIBLE
            }
        }
    }

    private fun showFontSizeOverview() {
        // Opens the picker at the persisted index and shows it under the tag "dialog".
        val fontSizeIndex =
                Persistence.getArticleFontSizeIndex(
                        MobileLocalNews.getSharedPreferences(requireContext())
                )
        activity?.run {
            FontSizeSelectionDialogFragment.create(fontSizeIndex)
                    .show(supportFragmentManager, "dialog")
        }
    }

    private fun shareCurrentArticle() {
        // Does nothing when there is no active article or it has no share data.
        activeArticle?.run { Articles.getShareData(this) }
                ?.let { startActivity(MlnUriIntents.shareIntent(requireContext(), it)) }
    }

    /**
     * Null when the active holder is not laid out or is not a HybridArticleViewHolder.
     */
    private val activeController: NativeController?
        get() = getActiveViewHolder()?.controller

    /**
     * Looks up the holder by layout position, so it returns null for an item that is not currently
     * laid out.
     */
    private fun getActiveViewHolder(): HybridArticleViewHolder? =
            recyclerView.findViewHolderForLayoutPosition(layoutManager.activePosition) as? HybridArticleViewHolder

    private fun findStart(allArticles: List<Article>): Int =
            activeUri.articleFilter
                    ?.let { func -> allArticles.indexOfFirst { func.call(it) ?: false } }
                    ?: -1

    /**
     * Contract a host activity may implement. The fragment casts to it to report the current
     * article and to show meter status.
     */
    interface ArticleStreamFragmentActivity {
        fun scrollToArticle(articlePosition: Int)

        fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article)

        fun fireRelatedClickMetric(subcategory: Subcategory, clickedTitle: String?)

        fun showMeterStatus(requestResult: PaywallResponse.Result, meterStatus: MeterStatus)

        fun setCurrentArticle(article: Article)

        fun checkPaywall(id: String)
    }

    companion object {
        /**
         * TAG also prefixes the argument keys, which keeps them unique to this fragment.
         */
        private val TAG = ArticleStreamFragment::class.java.simpleName
        private val EXTRA_URI = TAG + ".EXTRA_URI"
        private val EXTRA_AUTOPLAY = TAG + ".EXTRA_AUTOPLAY"

        /**
         * `@JvmStatic` also exposes this as a static method on `ArticleStreamFragment`.
         */
        @JvmStatic
        fun newInstance(initialUri: MlnUri, shouldAutoPlay: Boolean): ArticleStreamFragment {
            // Starts from the base class's createArguments bundle, or an empty one when that is
            // null. It then adds the URI and the autoplay flag that onCreate reads back.
            return ArticleStreamFragment().apply {
                arguments = (createArguments(initialUri) ?: Bundle()).apply {
                    putSerializable(EXTRA_URI, initialUri)
                    putSerializable(EXTRA_AUTOPLAY, shouldAutoPlay)
                }
            }
        }
    }
}
