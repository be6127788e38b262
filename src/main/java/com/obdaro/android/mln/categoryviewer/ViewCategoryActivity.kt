/*
 * Builds a pager of tabs from a category's subcategories, dropping those of unknown type, and the
 * adapter creates each tab's fragment only when asked. Whenever the pager's primary page changes,
 * onTabShown records it as currentTab, which the player calls, the back press and getSystemService
 * all consult. A FullscreenManager made in onCreate follows the activity's start, stop and
 * destroy, and is handed out only while it is alive. onCreate must set category and tabs before
 * the adapter is built, because the adapter reads both.
 */
package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.material.appbar.AppBarLayout
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.app.ui.stream.gallery.fragments.GalleryStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.fragments.VideoStreamFragment
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.AudioEnabledActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.data.PlayableAudioEntry
import com.obdaro.android.mln.audio.views.StreamingAudioFragment
import com.obdaro.android.mln.categoryviewer.webfragments.WebViewFragment
import com.obdaro.android.mln.databinding.CategoryviewerLayoutBinding
import com.obdaro.android.mln.databinding.ToolbarViewCategoryLayoutBinding
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.weather.forecast.WeatherForecastFragment
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.google.common.base.Optional

/**
 * A category's subcategories as tabs, each shown by the fragment for its type. Opens on the tab
 * the uri names (the first one when it names none) and hands that tab's fragment the uri itself,
 * so it can seek the article or image the uri points at.
 */
class ViewCategoryActivity : AudioEnabledActivity(), PlayerActivity {

    private lateinit var binding: CategoryviewerLayoutBinding
    private lateinit var toolbar: ToolbarViewCategoryLayoutBinding
    /**
     * The toolbar frame's scroll flags as the layout defines them, kept so a tab that clears them
     * can give them back to the next tab.
     */
    private var toolbarScrollFlags = 0
    private lateinit var category: Category
    /**
     * Only subcategories of known type, in category order; pager positions index this list.
     */
    private lateinit var tabs: List<Subcategory>
    private var fullscreenManager: FullscreenManager? = null
    /**
     * The fragment of the pager's primary page. It is null until the first page is shown and is
     * compared by identity in setPrimaryItem.
     */
    private var currentTab: Fragment? = null

    /** Hands out the current tab's FullscreenManager to whoever asks this context for it. */
    override fun getSystemService(name: String): Any? =
        fullscreenManager?.takeIf { FullscreenManagerService.Util.SERVICE_NAME == name } ?: super.getSystemService(name)

    /** Stream teases preview on their own as the network allows; the video playlist tab takes its fullscreen calls. */
    override val autoPlay get() = ExoUtils.getAutoPlay(this)

    /**
     * Playlist steps reach only a video gallery tab; on any other tab they do nothing.
     */
    override fun next() {
        (currentTab as? VideoStreamFragment)?.next()
    }

    override fun previous() {
        (currentTab as? VideoStreamFragment)?.previous()
    }

    override fun returnToStream(tag: String) {
        (currentTab as? VideoStreamFragment)?.returnToStream(tag)
    }

    override fun getAudioFrameId(): Int? = R.id.audio_dash_frame

    override fun findAdContainerView(): CoordinatorLayout = binding.contentLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the activity is already finishing or isExpiring is set, nothing below runs and the
        // screen is not built.
        if (isFinishing || isExpiring) return
        val uri = intent.getSerializableExtra(EXTRA_URI) as? MlnUri
        // A missing uri, or one leading to no category, closes the screen at once. Otherwise the
        // first category it leads to is used.
        category = uri?.let { MlnUris.getCategory(MobileLocalNews.getContentRetriever(), it).firstOrNull() } ?: run {
            finish()
            return
        }
        tabs = category.subcategories.filter { it.subcategoryType != SubcategoryType.UNKNOWN }
        // Index of the first tab the uri's subcategory filter accepts. Example: tabs News, Sports,
        // Radar and a filter accepting Sports give 1. No filter, or one accepting none
        // (indexOfFirst gives -1), falls back to 0.
        val selected = uri.subcategoryFilter?.let { filter -> tabs.indexOfFirst { filter.call(it) } }?.takeIf { it >= 0 } ?: 0

        binding = CategoryviewerLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)
        toolbar = ToolbarViewCategoryLayoutBinding.bind(binding.toolbarStub.inflate())
        // Read once from the inflated layout, before any tab can change them.
        toolbarScrollFlags = (toolbar.toolbarFrame.layoutParams as AppBarLayout.LayoutParams).scrollFlags
        toolbar.Title.text = category.name
        toolbar.toolbar.title = ""
        setSupportActionBar(toolbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        MobileLocalNews.getAppThemeTinter().run {
            tintActivity(this@ViewCategoryActivity, toolbar.toolbar)
            tintAppBar(toolbar.appbar, toolbar.navigationTabs)
        }

        // Created before the adapter, so the first tab shown can reset it.
        fullscreenManager = FullscreenManager(this)
        // The adapter gets the full uri only for the selected position, and setting currentItem
        // next opens the pager on that tab.
        binding.pager.adapter = TabAdapter(uri, selected)
        binding.pager.currentItem = selected
        toolbar.navigationTabs.setupWithViewPager(binding.pager)
        // A single-tab category shows no tab strip.
        toolbar.navigationTabs.visibility = if (tabs.size > 1) View.VISIBLE else View.GONE
    }

    /** The tab now shown owns the window's fullscreen state, the rotation and the banner's targeting. */
    private fun onTabShown(subcategory: Subcategory, fragment: Fragment) {
        currentTab = fragment
        // A map scrolls nothing, so it can't move the toolbar away: on the radar tab the toolbar stays, and the tab is
        // as tall as what shows, its controls at the bottom on screen.
        val frameParams = toolbar.toolbarFrame.layoutParams as AppBarLayout.LayoutParams
        // Example: leaving the radar tab for an article tab restores the saved flags. Moving
        // between two non-radar tabs finds the flags equal and skips the relayout.
        val scrollFlags = if (subcategory.subcategoryType == SubcategoryType.RADAR) 0 else toolbarScrollFlags
        if (frameParams.scrollFlags != scrollFlags) {
            frameParams.scrollFlags = scrollFlags
            // Brings the toolbar fully back at once, since it may have been scrolled off while the
            // old flags allowed it.
            toolbar.appbar.setExpanded(true, false)
            toolbar.toolbarFrame.requestLayout()
        }
        // Whether the fragment allows rotation goes to reset both as given and negated, together
        // with the subcategory id.
        val rotates = FullscreenManagerService.Util.allowsRotation(fragment)
        fullscreenManager?.reset(subcategory.id, !rotates, rotates)
        // Each tab change sends new ad targeting built from the subcategory and the detected
        // location.
        configureAdRequest(ContextId.CATEGORY, AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation()))
    }

    private fun newTab(subcategory: Subcategory, uri: MlnUri): Fragment {
        // A subcategory with no paths gives an empty string, which the live video and audio tabs
        // receive as their path.
        val path = subcategory.paths.firstOrNull().orEmpty()
        val fragment = when (subcategory.subcategoryType) {
            SubcategoryType.ARTICLE, SubcategoryType.ARTICLE_STREAM -> MixedStreamFragment.newInstance(uri)
            SubcategoryType.PUSH -> NotificationStreamFragment.newInstance(uri)
            SubcategoryType.IMAGE_GALLERY -> GalleryStreamFragment.newInstance(uri)
            SubcategoryType.VIDEO_GALLERY -> VideoStreamFragment.newInstance(uri, false)
            SubcategoryType.VIDEO -> LiveVideoFragment.newInstance(uri, path, subcategory.defaultImage, subcategory.pushInfo, subcategory.name)
            SubcategoryType.AUDIO_STREAM -> StreamingAudioFragment.newInstance(PlayableAudioEntry(
                path, subcategory.defaultImage, category.name, subcategory.name, subcategory, uri))
            SubcategoryType.WEATHER -> WeatherForecastFragment.newInstance(Optional.absent())
            // unlocked: the radar follows the current weather channel, as the forecast tab does
            SubcategoryType.RADAR -> MobileLocalNews.getWeatherModule().radarProvider.newRadarFragment(null)
            SubcategoryType.WEB -> WebViewFragment()
            // Never reached from the adapter, since tabs holds no UNKNOWN subcategory; it would
            // throw IllegalStateException.
            SubcategoryType.UNKNOWN -> error("No tab for ${subcategory.name}")
        }
        // Every tab learns its subcategory, also those whose newInstance takes no uri.
        fragment.arguments = (fragment.arguments ?: Bundle()).apply { SubcategoryBaseFragment.createArguments(uri)?.let { putAll(it) } }
        return fragment
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the primary tab reaches resumed, which
     * isVisibleToUser relies on.
     */
    private inner class TabAdapter(private val uri: MlnUri, private val selected: Int) :
        FragmentStatePagerAdapter(supportFragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getCount() = tabs.size

        override fun getPageTitle(position: Int): CharSequence = tabs[position].name

        override fun getItem(position: Int): Fragment = tabs[position].let {
            // Tabs other than the selected one get a plain nav uri of the category and subcategory
            // ids, so only the opening tab seeks a specific item. A page recreated later for the
            // selected position again receives the full uri.
            newTab(it, if (position == selected) uri else MlnNavUri(category.id, it.id))
        }

        override fun setPrimaryItem(container: ViewGroup, position: Int, item: Any) {
            super.setPrimaryItem(container, position, item)
            // The pager calls this repeatedly for the same page. The identity check limits
            // onTabShown to real changes, and the first call always counts because currentTab
            // starts null.
            if (item !== currentTab) onTabShown(tabs[position], item as Fragment)
        }
    }

    override fun onStart() {
        super.onStart()
        // The manager is null when onCreate returned early, so nothing is restarted then.
        if (!isExpiring) fullscreenManager?.restart()
    }

    override fun onStop() {
        super.onStop()
        fullscreenManager?.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        fullscreenManager?.clear()
        // Dropped after clearing, so getSystemService falls back to the platform lookup.
        fullscreenManager = null
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onBackPressed() {
        // Only a content tab can consume the press. Any other tab, or no tab at all (null is not
        // true), lets the activity handle it.
        if ((currentTab as? SubcategoryContentBaseFragment)?.backPressed() != true) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Key for the serialized MlnUri, read back in onCreate with getSerializableExtra.
         */
        private val EXTRA_URI = "${ViewCategoryActivity::class.java.simpleName}.EXTRA_URI"

        /** Opens the category the uri leads to (a nav uri, or a jump uri naming a subcategory type) on the uri's tab. */
        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent =
            Intent(context, ViewCategoryActivity::class.java).putExtra(EXTRA_URI, uri)
    }
}
