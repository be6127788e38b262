/*
 * Shows a subcategory's articles as a vertical RecyclerView stream with ads, and on the first load
 * scrolls to the article picked by a target URI. setupRefreshableView builds the converter,
 * adapter and player listener that the later callbacks use. Each data update converts the
 * articles, drops those that cannot be rendered, injects ad placements and re-arms a one-shot
 * layout listener that starts the video player on the first cell. The player listener is resumed
 * and paused with the fragment and released in onDestroyView. The arguments must carry
 * EXTRA_TARGET_URI, as newInstance does, or the cast in onCreate fails.
 */
package com.obdaro.android.mln.categoryviewer

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.VERTICAL
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.app.activity.PushCustomizationActivity
import com.obdaro.android.mln.app.ui.stream.content.ContentStreamConverter
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.content.data.PushType
import com.obdaro.android.mln.video.PlayerScrollListener
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.ads.config.constants.ContextId
import com.ixrotor.android.mln.kotlin.extensions.isActiveFragment
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import timber.log.Timber

class MixedStreamFragment : RefreshableSubcategoryBaseFragment() {

    /**
     * converter and streamAdapter are built from the same extensions in setupRefreshableView, so
     * they share cell types; updateRefreshableData needs that to have run first.
     */
    private lateinit var converter: ContentStreamConverter
    private lateinit var streamAdapter: StreamDataListAdapter
    /**
     * Read once from the arguments in onCreate; the isInitialized guard keeps a value that is
     * already set.
     */
    private lateinit var uri: MlnUri

    /**
     * Observes the view lifecycle from onActivityCreated until onDestroyView and places ads into
     * the list on each data update.
     */
    private val viewStateInjector = ViewStateInjector()

    /**
     * Exists only between setupRefreshableView and onDestroyView; the lifecycle callbacks use safe
     * calls so they do nothing outside that window.
     */
    private var playerScrollListener: PlayerScrollListener? = null

    /**
     * Limits the target-URI scroll to the first data update; later refreshes do not scroll.
     */
    private var firstContentLoad = true

    private fun removeLayoutChangeListener() {
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
    }

    // Starts the player on the first cell once the list has laid out its children
    private var layoutChangeListener: View.OnLayoutChangeListener = object : View.OnLayoutChangeListener {
        // Fires on every layout, but acts only when the fragment is active, the list has children
        // and the player listener exists. It then passes the holder at position 0, if one is
        // bound, to startWith and unregisters itself, so the start happens at most once per data
        // update.
        override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
            // Copied to a local because a mutable property cannot be smart-cast after the null
            // check.
            val listener = playerScrollListener
            if (isActiveFragment()) {
                if (refreshableView.childCount > 0 && listener != null) {
                    refreshableView.findViewHolderForAdapterPosition(0)?.let { listener.startWith(it) }
                    removeLayoutChangeListener()
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The notification settings item is offered only for a category of type 5; a null category
        // gives false.
        setHasOptionsMenu(category?.type == 5)
        if (!::uri.isInitialized){
            this.uri = arguments?.getSerializable(EXTRA_TARGET_URI) as MlnUri
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The item has no id, so onOptionsItemSelected finds it by title; action flag 0 keeps it
        // in the overflow menu.
        menu.add(menuTitle).setShowAsAction(0)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val activity = activity
        return if (activity != null && item.title == menuTitle) {
            activity.startActivity(PushCustomizationActivity.getLaunchIntent(activity, PushType.NEWS))
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Lazy so getString runs only when the menu is first built or queried, after the fragment is
     * attached.
     */
    private val menuTitle: CharSequence by lazy {
        getString(R.string.notification_settings_menu)
    }

    override fun getLoggingTag(): String = TAG

    override fun setupRefreshableView(listView: RecyclerView) {
        val innerMarginPixels = resources.getDimension(R.dimen.stream_inner_padding)
        val outerMarginPixels = resources.getDimension(R.dimen.stream_outer_padding)

        listView.addItemDecoration(
                MarginItemDecoration(
                        MarginItemDecoration.Spec
                                .newSpec(outerMarginPixels)
                                .withMid(innerMarginPixels),
                        MarginItemDecoration.Spec
                                .newSpec(outerMarginPixels)
                                .withMid(innerMarginPixels)
                )
        )

        val extensions = StreamExtensionBuilder()
                .articleCells()
                .imageTeaseCells()
                .streamAds(false)
                .createExtensions()
        val tintHook = StreamTintHook(MobileLocalNews.getAppThemeTinter().color)

        // Registered as a scroll listener here and removed and released in onDestroyView.
        playerScrollListener = PlayerScrollListener(requireContext())
        // The cast is needed because the property is a nullable var, even though it was just
        // assigned.
        listView.addOnScrollListener(playerScrollListener as PlayerScrollListener)
        converter = ContentStreamConverter(extensions)

        streamAdapter = StreamDataListAdapter(extensions)
        streamAdapter.addHook(tintHook)

        listView.adapter = streamAdapter
        listView.layoutManager = LinearLayoutManager(context, VERTICAL, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
    }

    override fun updateRefreshableData(data: List<Article>) {
        // convert returns null for articles it cannot render. For example, 10 articles with 2
        // unconvertible ones give 8 stream items, and the log reports 2 dropped.
        val convertedStreamData = data.mapNotNull {
            converter.convert(it)
        }
        if (convertedStreamData.size != data.size) {
            Timber.i("Dropping %d articles with un-renderable display formats or click actions (%d articles, %d stream data)",
                    data.size - convertedStreamData.size, data.size, convertedStreamData.size)
        }
        // Only a non-empty input with nothing renderable sets the error; an empty input does not
        // set it here.
        if (convertedStreamData.isEmpty() && data.isNotEmpty()) {
            setError(EmptiableListContainer.ErrorType.CONTENT, false)
        }

        // A new mediator and placer are created on every update; when the placer is null, no ads
        // are injected.
        val module = MobileLocalNews.getAdModule()
        val mediator = module.manager.createStreamMediator(ContextId.CATEGORY, AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation()))
        val placer = AdPlacer.create(module.config, ContextId.CATEGORY)

        val recycler = refreshableView
        // Removing first keeps repeated updates from registering the listener twice while
        // re-arming the first-cell player start for the new data.
        recycler.removeOnLayoutChangeListener(layoutChangeListener)
        recycler.addOnLayoutChangeListener(layoutChangeListener)
        streamAdapter.setData(convertedStreamData)
        streamAdapter.notifyDataSetChanged()
        placer?.let { viewStateInjector.inject(mediator, refreshableView, it) }

        // On the first load, respond to a "target URI" if it was provided
        if (firstContentLoad) {
            firstContentLoad = false
            // Maps the article matched by the URI filter to its index in the converted list;
            // with no filter or no match this is null and the scroll falls back to 0.
            val targetIndex = uri.articleFilter?.let { filter ->
                data.find { filter.call(it) }
            }?.let { target ->
                data.withIndex().find { it.value == target }?.let { found ->
                    data.take(found.index).count { converter.convert(it) != null }
                }
            }
            // Articles dropped before the target are not counted, so the index matches the
            // adapter data; the guard stops scrolling an empty list.
            if (convertedStreamData.isNotEmpty()) {
                // If the target itself was dropped, the count points past it. For example, with 4
                // articles and the last unconvertible one as target, the count is 3, which is
                // coerced to lastIndex 2.
                refreshableView.scrollToPosition((targetIndex ?: 0).coerceAtMost(convertedStreamData.lastIndex))
            }
        }
    }

    /**
     * Falls back to UNKNOWN when the subcategory is null.
     */
    override fun getSubcatType(): SubcategoryType = subcategory?.subcategoryType
            ?: SubcategoryType.UNKNOWN

    override fun onResume() {
        super.onResume()
        // The player follows the fragment: it resumes here and pauses in onPause.
        playerScrollListener?.resume()
    }

    override fun onPause() {
        super.onPause()
        playerScrollListener?.pause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The scroll listener is detached before release, and the field is nulled so that later
        // resume and pause calls skip the player.
        playerScrollListener?.let {
            refreshableView.removeOnScrollListener(it)
            it.release()
        }
        refreshableView.removeOnLayoutChangeListener(layoutChangeListener)
        playerScrollListener = null
        viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
    }

    override fun getRefreshableViewLayoutId(): Int = R.layout.fragment_mixed_stream

    companion object {
        private val TAG = MixedStreamFragment::class.java.simpleName

        /**
         * The key is prefixed with the class's simple name.
         */
        private val EXTRA_TARGET_URI = "$TAG.EXTRA_TARGET_URI"

        /**
         * Creates a new stream that will be targetted to scroll to the specified URI.
         * @param uri The URI to target.
         * @return A new fragment that is configured properly.
         */
        @JvmStatic
        fun newInstance(uri: MlnUri): MixedStreamFragment = MixedStreamFragment().apply {
            // createArguments may return null, so a fresh Bundle is used then; both branches store
            // the URI that onCreate reads back.
            arguments = createArguments(uri)?.apply {
                putSerializable(EXTRA_TARGET_URI, uri)
            } ?: Bundle().apply {
                putSerializable(EXTRA_TARGET_URI, uri)
            }
        }
    }
}
