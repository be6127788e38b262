/*
 * Shows a stream of articles for one subcategory, which is found from a URI extra, and passes most
 * work to an ArticleStreamFragment. It also routes paywall, ad targeting, metrics, font size and
 * theater (full-screen show) callbacks to that fragment or to the theater fragment. onCreate finds
 * the subcategory first and finishes if it can't; only then does it build the fullscreen manager,
 * toolbar, meter snackbar and stream fragment. The fullscreen manager is offered through
 * getSystemService, restarted in onStart, stopped in onStop and reset in onDestroy. Theater show
 * changes toggle the theater view, orientation and immersive system UI flags, then restore the
 * saved flags.
 */
package com.obdaro.android.mln.articles.web

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.text.format.DateUtils
import android.view.View
import android.view.ViewStub

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.fragment.TheaterFragment
import com.obdaro.android.mln.app.ui.article.ArticleStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.InteractionWatchingActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.FontSizeSelectionDialogFragment
import com.obdaro.android.mln.articles.paywall.MeterStatusUtil
import com.obdaro.android.mln.articles.paywall.PaywallFragment
import com.obdaro.android.mln.articles.paywall.PaywallLoginActivity
import com.obdaro.android.mln.categoryviewer.FullscreenManager
import com.obdaro.android.mln.categoryviewer.FullscreenManagerService
import com.obdaro.android.mln.categoryviewer.webfragments.WebViewFragment
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.web.browser.DefaultChromeClient
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.paywall.PaywallResponse
import com.obdaro.paywall.meter.MeterStatus
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.views.utils.FloatingSnackbar

import timber.log.Timber

class ArticleStreamActivity : InteractionWatchingActivity(),
        PlayerActivity,
        ArticleStreamFragment.ArticleStreamFragmentActivity,
        PaywallFragment.PaywallStatusListener,
        FontSizeSelectionDialogFragment.FontSizeChangeListener,
    TheaterFragment.Listener,
    WebViewFragment.Host{

    /**
     * Set only in onCreate after the URI resolves; onDestroy checks isInitialized because onCreate
     * can return before this is set.
     */
    internal lateinit var subcategory: Subcategory
    /**
     * Assigned at the end of onCreate; scrollToArticle guards with isInitialized, while the other
     * delegating methods assume it is set.
     */
    internal lateinit var streamFragment: ArticleStreamFragment

    private lateinit var meterStatusView: FloatingSnackbar
    private var theaterFragment : TheaterFragment? = null
    private var fullscreenManager: FullscreenManager? = null
    /**
     * System UI flags of the decor view, captured when a theater show starts and written back when
     * it stops; stays 0 until the first show.
     */
    private var savedUiProperties: Int = 0
    private val STREAM_TAG = "stream"

    /**
     * Returns the fullscreen manager only for FullscreenManagerService.Util.SERVICE_NAME; any
     * other name, or a null manager (before onCreate builds it or after onDestroy clears it),
     * falls through to the platform lookup.
     */
    override fun getSystemService(name : String): Any? =
        fullscreenManager?.let {
            if (FullscreenManagerService.Util.SERVICE_NAME == name) it else null
        } ?: super.getSystemService(name)

    override fun checkPaywall(title: String) {
        streamFragment.checkPaywall(title)
    }

    override fun showMeterStatus(result: PaywallResponse.Result, meterStatus: MeterStatus) {
        // A meter denial hides the floating meter notice; every other result shows the status
        // through MeterStatusUtil.
        if (result == PaywallResponse.Result.DENIED_BY_METER) {
            meterStatusView.hide()
        } else {
            MeterStatusUtil.show(this, meterStatusView, meterStatus)
        }
    }

    override fun fireArticleMetric(category: Category, subcategory: Subcategory, article: Article) {
        // Records an article-view event built by the session's event factory;
        // fireRelatedClickMetric below does the same for related-article clicks, with a possibly
        // null title.
        MLNSession.getExistingInstance(this).apply {
            recordEvent(eventFactory
                .createArticleViewEvent(category, subcategory, article))
        }
    }

    override fun fireRelatedClickMetric(subcategory: Subcategory, articleTitle: String?) {
        MLNSession.getExistingInstance(this).apply {
            recordEvent(eventFactory
                .createRelatedArticleClickEvent(subcategory, articleTitle))
        }
    }

    override fun setCurrentArticle(article: Article) {
        // Reads the lateinit subcategory, so this must run only after onCreate has resolved it.
        val detectedLocation = MobileLocalNews.getDetectedLocation()
        //todo: why is AdTargeting being created from scratch each time? Why aren't we caching it?
        val adTarget = AdTargeting.fromSubcategory(subcategory, detectedLocation)
        // The article guid becomes the ad target's content id and its link the content url,
        // while the rest of the targeting comes from the subcategory and detected location.
        val articleTargeting = adTarget.copy(contentUrl = article.link, contentId = article.guid)
        configureAdRequest(ContextId.ARTICLE, articleTargeting)
    }

    override fun scrollToArticle(index: Int) {
        // Scroll requests that arrive before onCreate has built the fragment are dropped.
        if (::streamFragment.isInitialized) {
            streamFragment.scrollToArticle(index)
        }
    }

    override fun next() {

    }

    override fun previous() {

    }

    /**
     * Frame that hosts audio playback views in this activity's layout.
     */
    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame

    override fun onFontSizeChanged(sizeIndex: Int) {
        streamFragment.onFontSizeChanged(sizeIndex)
    }

    /**
     * Taken from the fragment on each read, not from the EXTRA_AUTOPLAY intent extra.
     */
    override val autoPlay: Boolean
        get() = streamFragment.getAutoPlay()

    override fun returnToStream(fragTag: String) {
        streamFragment.returnToStream(fragTag)
    }

    fun launchFullscreen(forLandScape: Boolean) {
        streamFragment.launchFullscreen(forLandScape)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Returning here leaves subcategory and streamFragment uninitialized; the lifecycle
        // methods below account for that.
        if (isFinishing || isExpiring()) {
            return
        }

        setContentView(R.layout.activity_article_stream)

        //retrieve subcategory using the uri extra from the Intent
        subcategory = run {
            // The safe cast yields null when the extra is missing or is not an MlnUri.
            val uri = intent.getSerializableExtra(EXTRA_URI) as? MlnUri

            // A null URI, a null lookup result or an empty list all end in the finish-and-return
            // branch below.
            when(uri) {
                null -> null
                else -> MlnUris.getSubcategory(MobileLocalNews.getContentRetriever(), uri)?.firstOrNull()
            }
        } ?: run {
            // Finishing and returning skips the rest of onCreate, so no layout pieces or fragments
            // are set up for an unresolved URI.
            finish()
            return
        }

        theaterFragment = supportFragmentManager.findFragmentById(R.id.theater_fragment) as? TheaterFragment
        // Built once the subcategory id is known; onDestroy calls reset again with the same id and
        // true.
        fullscreenManager = FullscreenManager(this).apply {
            reset(subcategory.id, false, false) }

        // The toolbar lookup below runs after this stub has been inflated.
        findViewById<View>(R.id.toolbar_stub).let {
            it as ViewStub
        }.inflate()

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }

        (toolbar.layoutParams as? AppBarLayout.LayoutParams)?.run {
            // Clears only the SCROLL bit and keeps the others, so flags SCROLL or ENTER_ALWAYS (1
            // or 4 = 5) become 4.
            scrollFlags = scrollFlags and AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL.inv()
        }

        MobileLocalNews.getAppThemeTinter().let {
            it.tintActivity(this, toolbar)

            val snack =
                findViewById<View>(R.id.meter_status).let {
                    // 8 × 1000 ms gives an 8-second duration; the lambda opens the paywall login
                    // screen.
                    FloatingSnackbar(it, DateUtils.SECOND_IN_MILLIS.times(8)) {
                        startActivity(PaywallLoginActivity.newIntent(this))
                    }
                }

            // White is paired with the app theme's tint color.
            snack.setColor(Color.WHITE, it.color)
            meterStatusView = snack
        }

        // Defaults to false when the intent has no autoplay extra.
        val autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false)
        // The fragment reads the same URI extra on its own, so stream and subcategory both come
        // from one source.
        // A fragment restored with the activity is kept, so it keeps its state.
        streamFragment = supportFragmentManager.findFragmentByTag(STREAM_TAG) as? ArticleStreamFragment
                ?: ArticleStreamFragment.newInstance(intent.getSerializableExtra(EXTRA_URI) as MlnUri, autoPlay)

        // Only on first creation; after recreation the fragment manager already holds the tagged
        // fragment found above, and replacing it would discard that restored instance.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.container, streamFragment, STREAM_TAG)
                .commit()
    }

    override fun findAdContainerView(): CoordinatorLayout {
        return findViewById<View>(R.id.coordinator_layout) as CoordinatorLayout
    }

    override fun onStart() {
        super.onStart()
        // An expiring activity does not restart fullscreen handling.
        if (!isExpiring) {
            fullscreenManager?.restart()
        }
    }

    override fun onStop() {
        super.onStop()
        fullscreenManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Both checks are needed because onCreate may return early; nulling the manager makes
        // getSystemService fall back to the platform.
        if (fullscreenManager != null && ::subcategory.isInitialized) {
            fullscreenManager?.reset(subcategory.id, true)
            fullscreenManager = null
        }
    }

    override fun onBackPressed() {
        // Back press goes to the theater first: a running show is hidden and consumes the press.
        val isTheaterShowing = theaterFragment?.let { frag ->
            if (frag.showIsRunning) {
                frag.onHideCustomView()
                return@let true
            } else {
                return@let false
            }
        } ?: false

        if (!isTheaterShowing) {
            // Otherwise the stream fragment gets the press, and the default behaviour runs only if
            // the fragment does not handle it.
            if (!streamFragment.onBackPressed()) {
                super.onBackPressed()
            }
        }
    }

    override fun onPaywallDismissed(paywallFragment: PaywallFragment) {
        streamFragment.onPaywallDismissed(paywallFragment)
    }

    override fun onShowStateChanged(running: Boolean) {
        // With no theater fragment or no view, nothing changes and only a warning is logged.
        theaterFragment?.view?.let {
            if (running) {
                it.visibility = View.VISIBLE
                // The sensor picks the orientation during a show; the hide branch forces portrait
                // again.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                window.decorView.let {
                    // Saved before the immersive flags overwrite it, so the hide branch can
                    // restore the earlier UI state.
                    savedUiProperties = it.windowSystemUiVisibility
                    it.setSystemUiVisibility((
                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                            View.SYSTEM_UI_FLAG_FULLSCREEN or
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    ))
                }
            } else {
                it.visibility = View.GONE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                window.decorView.systemUiVisibility = savedUiProperties
            }
        } ?: Timber.w("TheaterFragment needs to have a view or it won't be able to show content")
    }

    /**
     * Null when the layout holds no TheaterFragment.
     */
    override fun getChromeClient() : DefaultChromeClient? = theaterFragment?.chromeClient

    companion object {

        private val TAG = ArticleStreamActivity::class.java.simpleName
        /**
         * Extra keys carry the class simple name as a prefix, giving
         * "ArticleStreamActivity.EXTRA_URI" and "ArticleStreamActivity.EXTRA_AUTOPLAY".
         */
        private val EXTRA_URI = "$TAG.EXTRA_URI"
        private val EXTRA_AUTOPLAY = "$TAG.EXTRA_AUTOPLAY"

        /**
         * onCreate reads both extras back; a URI that resolves to no subcategory makes the
         * activity finish at once.
         */
        @JvmStatic fun newIntent(context: Context, uri: MlnUri, shouldAutoPlay: Boolean): Intent {
            return Intent(context, ArticleStreamActivity::class.java).apply {
                putExtra(EXTRA_URI, uri)
                putExtra(EXTRA_AUTOPLAY, shouldAutoPlay)
            }
        }
    }
}
