/*
 * Shows a subcategory's articles as a vertical image gallery. Each article becomes a header cell
 * followed by one cell per image, a push-topic subscription cell may lead the list, and stream ads
 * are injected through a ViewStateInjector. setupRefreshableView builds the decorations, the
 * adapter, the scroll listener, the ad mediator and the ad placer, and it must run before
 * updateRefreshableData, which uses all of them. On the first load only, the list scrolls to the
 * image chosen by the URI's filters and a screen event is recorded. The share menu item follows
 * showShare, which is set when scrolling settles and on the first load.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.fragments

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.mln.R
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdMediator
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.ads.views.stream.AdPlacer
import com.obdaro.android.mln.ads.views.stream.ViewStateInjector
import com.obdaro.android.mln.app.ui.stream.decorations.DividerDecoration
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryHeaderCellData
import com.obdaro.android.mln.app.ui.stream.gallery.GalleryImageData
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.app.ui.stream.pushtopic.PushTopicData
import com.obdaro.android.mln.app.ui.stream.util.StreamExtensionBuilder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.articles.RefreshableSubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.SubcategoryBaseFragment
import com.obdaro.android.mln.categoryviewer.ViewCategoryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.ixrotor.android.mln.kotlin.extensions.adapterItemCount
import com.ixrotor.android.mln.kotlin.extensions.changeWatcher
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.adapter.StreamDataListAdapter
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.streams.util.EmptiableListContainer
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import kotlin.math.roundToInt

class GalleryStreamFragment : RefreshableSubcategoryBaseFragment() {
    private lateinit var uri: MlnUri
    private lateinit var streamAdapter: StreamDataListAdapter
    private lateinit var adMediator: AdMediator<AdResponse.Stream>
    /**
     * Stays null when the in-stream placement config is not a PlacementConfig.Stream, and then no
     * ads are injected.
     */
    private var adPlacer: AdPlacer? = null
    private var viewStateInjector = ViewStateInjector()
    /**
     * Makes the scroll, the screen event and the initial share state in updateRefreshableData
     * happen once per fragment creation.
     */
    private var firstContentLoad: Boolean = true
    /**
     * Read from EXTRA_FOR_SUBCAT and defaults to true; when false and the URI has an article
     * filter, only matching articles are listed.
     */
    private var openSubcat = true

    /**
     * The callback given to changeWatcher asks the hosting activity, if there is one, to rebuild
     * its options menu so the share item can be re-evaluated.
     */
    private var showShare by changeWatcher(true) { _, _ ->
        (context as? Activity)?.invalidateOptionsMenu()
    }

    /**
     * Shares the data of the topmost visible cell; it does nothing when the adapter is missing or
     * empty, when that cell's data is not Shareable or has no share data, or when the fragment has
     * no context.
     */
    fun launchShareNavigation() {
        refreshableView.adapter?.also { adapter ->
            if (adapter.itemCount <= 0) return@also
            val linearLayoutManager = refreshableView.layoutManager as LinearLayoutManager
            val firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
            val sharable = (refreshableView.adapter as StreamAdapter).getCell(firstVisibleItem).data as? Shareable
            val shareData = sharable?.shareData
            val context = context
            if (shareData != null && context != null) {
                startActivity(MlnUriIntents.shareIntent(context, shareData))
            }
        }
    }

    /**
     * Read-only access to the current share visibility for callers outside the fragment.
     */
    fun showShare() = showShare

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.image_gallery_menu, menu)
        AppThemeTinter.colorizeMenu(menu, Color.WHITE)
    }

    /**
     * Both handled items still fall through to the superclass result, and the home item finishes
     * the host activity.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.share -> launchShareNavigation()
            android.R.id.home -> activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the action bar again each time the fragment resumes, before the superclass handles the
     * resume.
     */
    override fun onResume() {
        (activity as? AppCompatActivity)?.supportActionBar?.show()
        super.onResume()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The options menu is only requested when the host is a ViewCategoryActivity.
        if (activity is ViewCategoryActivity) {
            setHasOptionsMenu(true)
        }
        firstContentLoad = true
        // The URI argument is required; if it is missing or is not an MlnUri, creation fails with
        // IllegalStateException.
        uri = arguments?.getSerializable(EXTRA_URI) as? MlnUri ?: throw IllegalStateException("Must specify URI for gallery stream fragment")
        openSubcat = arguments?.getBoolean(EXTRA_FOR_SUBCAT) ?: true
    }

    /**
     * Undoes the listeners from setupRefreshableView and the observer added in onActivityCreated,
     * so a recreated view does not collect duplicates.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        refreshableView?.clearOnScrollListeners()
        viewLifecycleOwner.lifecycle.removeObserver(viewStateInjector)
    }

    override fun setupRefreshableView(view: RecyclerView) {
        val resources = resources
        val innerPadding = resources.getDimension(R.dimen.stream_inner_padding)
        val outerPadding = resources.getDimension(R.dimen.stream_outer_padding)
        // Two margin specs: one with zero margins, the other with the outer padding and the inner
        // padding as its mid value.
        view.addItemDecoration(
                MarginItemDecoration(
                        MarginItemDecoration.Spec.newSpec(0f),
                        MarginItemDecoration.Spec.newSpec(outerPadding).withMid(innerPadding)
                )
        )

        val dividerInset = resources.getDimension(R.dimen.gallery_divider_inset).toInt()
        val dividerHeight = resources.getDimension(R.dimen.stream_divider_height).toInt()
        // Divider drawn as a solid color drawable, using the stream divider height and the
        // gallery-specific inset.
        view.addItemDecoration(DividerDecoration(ColorDrawable(Color.parseColor("#38FFFFFF")), dividerHeight, dividerInset))

        // Only inside GalleryActivity does the list get extra top and bottom padding.
        if (activity is GalleryActivity) {
            val padding = resources.getDimension(R.dimen.video_scroll_padding).roundToInt()
            view.setPadding(0, padding, 0, padding)
        }

        // Adapter extensions cover subscription, image, header and stream-ad cells, and a tint
        // hook applies the app theme color.
        streamAdapter = StreamDataListAdapter(
                StreamExtensionBuilder()
                        .subscriptionCell(topicsEnabled = true)
                        .imageCell()
                        .headerCell()
                        .streamAds(true)
                        .createExtensions()
        ).also { it.addHook(StreamTintHook(MobileLocalNews.getAppThemeTinter().color)) }

        view.apply {
            isNestedScrollingEnabled = false
            adapter = streamAdapter
            layoutManager = LinearLayoutManager(this@GalleryStreamFragment.context, RecyclerView.VERTICAL, false)
            // When scrolling stops, the topmost visible cell decides share visibility; positions
            // outside the adapter range, such as -1 with nothing visible, leave showShare as it
            // is.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, scrollState: Int) {
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        val linearLayoutManager = layoutManager as LinearLayoutManager
                        val topCardPosition = linearLayoutManager.findFirstVisibleItemPosition()
                        if (topCardPosition < 0 || topCardPosition >= adapterItemCount) {
                            return
                        }
                        val sharable = (refreshableView.adapter as StreamAdapter)
                                .getCell(topCardPosition).data as? Shareable
                        // True only when the cell's data is Shareable and carries non-null share
                        // data.
                        showShare = sharable?.shareData != null
                    }
                }
            })
        }

        // The mediator targets the CATEGORY context using the subcategory and the detected
        // location; the placer takes its first position and minimum spacing from the in-stream
        // placement config.
        MobileLocalNews.getAdModule()
                .run {
                    adMediator = manager.createStreamMediator(
                            ContextId.CATEGORY,
                            AdTargeting.fromSubcategory(subcategory, MobileLocalNews.getDetectedLocation())
                    )
                    adPlacer = config.getPlacement(ContextId.CATEGORY, PlacementId.IN_STREAM).run {
                        (this as? PlacementConfig.Stream)?.let { AdPlacer(it.firstPlacement, it.minimumSpacing) }
                    }
                }

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewLifecycleOwner.lifecycle.addObserver(viewStateInjector)
    }

    /**
     * Rotation example: for articles [A, B, C, D] with the filter first matching C at index 2,
     * newList is [C, D, A, B]; with no filter or no match the order is unchanged.
     */
    override fun updateRefreshableData(dataList: List<Article>) {
        // Rotate the list so that the first article matching the URI filter comes first
        val uriFrom = uri.articleFilter?.let { filter ->
            dataList.withIndex().firstOrNull { (_, article) -> filter.call(article) }?.index
        } ?: 0
        val newList = mutableListOf<Article>()
        for (i in uriFrom until dataList.size) {
            newList.add(dataList[i])
        }
        for (i in 0 until uriFrom) {
            newList.add(dataList[i])
        }

        // With a filter and openSubcat false, only matching articles are kept and every header
        // gets false; otherwise all articles are kept and only the first header gets false,
        // through index != 0. The header's count is the number of image cells, because size is
        // read before the header is inserted, so an article with 3 images gives header(3), image,
        // image, image.
        val itemsForViewer = if (uri.articleFilter != null && !openSubcat) {
            newList.asSequence()
                    .filterNotNull()
                    .filter { uri.articleFilter!!.call(it) }
                    .flatMap { article ->
                        val share = Articles.getShareData(article)
                        article.getMedia(MediaItem.MediaType.IMAGE)
                                .asSequence()
                                .map { GalleryImageData.newInstance(it.entry, article.clickAction.contentUri, share) }
                                .toMutableList<StreamData>()
                                .apply {
                                    add(0, GalleryHeaderCellData.newInstance(article, size, false))
                                }
                                .asSequence()
                    }
                    .toMutableList()
        } else {
            newList.asSequence()
                    .filterNotNull()
                    .withIndex()
                    .flatMap { (index, article) ->
                        val share = Articles.getShareData(article)
                        article.getMedia(MediaItem.MediaType.IMAGE)
                                .asSequence()
                                .map { GalleryImageData.newInstance(it.entry, article.clickAction.contentUri, share) }
                                .toMutableList<StreamData>()
                                .apply {
                                    add(0, GalleryHeaderCellData.newInstance(article, size, index != 0))
                                }
                                .asSequence()
                    }
                    .toMutableList()
        }

        // The error is set only when articles arrived but produced no cells; if both lists are
        // empty, this branch is skipped.
        if (itemsForViewer.isEmpty() && newList.isNotEmpty()) {
            setError(EmptiableListContainer.ErrorType.CONTENT, true)
        } else {
            val pushModule = MobileLocalNews.getPushModule()
            val topicManager = pushModule.pushManager.topicManager
            val topicId = subcategory.pushInfo?.channelId
            // A push-topic cell is put at index 0 only if push is supported by app and device, the
            // subcategory has a channel id, that channel is tracked, and its subscription has a
            // channel.
            if (pushModule.doesAppSupportPush()
                    && pushModule.doesDeviceSupportPush()
                    && topicId != null
                    && topicManager.isTrackingChannel(topicId)) {
                topicManager.getSubscription(topicId)?.channel?.let {
                    itemsForViewer.add(0, PushTopicData.newInstance(it))
                }
            }
        }

        // The whole list is replaced and redrawn, and only then are ads injected, if a placer
        // exists.
        streamAdapter.setData(itemsForViewer)
        streamAdapter.notifyDataSetChanged()
        adPlacer?.also {
            viewStateInjector.inject(adMediator, refreshableView, it)
        }

        if (firstContentLoad) {
            firstContentLoad = false

            var firstImageUrl: String? = null

            // Same filter as the rotation, so a matching article is the head of newList.
            val article = uri.articleFilter?.let { filter -> newList.firstOrNull { filter.call(it) } }

            // Position of the first filtered image within the cells of the matching article
            val startingPosition = run {
                // Null when there is no article filter or no matching article, and then no scroll
                // happens. Otherwise it is 0 when the media filter finds nothing, or else the
                // index of the first image cell whose URL matches. The search runs from that
                // article's header up to the next header of another article. Example: [push,
                // header A, a1, a2, header B] with the media URL equal to a2's gives 3; no match
                // gives 0.
                if (article != null) {
                    val media = uri.mediaFilter?.getMedia(article)?.firstOrNull()?.entry
                    if (media != null) {
                        firstImageUrl = media.url
                        itemsForViewer.withIndex()
                                .dropWhile { !(it.value is GalleryHeaderCellData && (it.value as GalleryHeaderCellData).guid == article.guid) }
                                .takeWhile { !(it.value is GalleryHeaderCellData && (it.value as GalleryHeaderCellData).guid != article.guid) }
                                .firstOrNull { it.value is GalleryImageData && (it.value as GalleryImageData).url == media.url }
                                ?.index ?: 0

                    } else {
                        0
                    }
                } else {
                    null
                }
            }

            val session = MLNSession.getExistingInstance(requireContext())
            val eventFactory = session.eventFactory
            // The event label is the article title, falling back to the filtered image URL, which
            // is only set when an article matched.
            session.recordEvent(eventFactory.createImageScreenEvent(category, subcategory, article?.title ?: firstImageUrl))


            startingPosition?.let { refreshableView.scrollToPosition(it) }

            if (itemsForViewer.isNotEmpty()) {
                // Initial share state comes from the cell at the start position, or index 0;
                // push-topic cells and other types leave showShare unchanged.
                when (val item = itemsForViewer[startingPosition ?: 0]) {
                    is GalleryHeaderCellData -> showShare = item.share != null
                    is GalleryImageData -> showShare = item.share != null
                }
            }
        }

    }

    override fun getLoggingTag(): String = TAG

    /**
     * Falls back to UNKNOWN when there is no subcategory.
     */
    override fun getSubcatType(): SubcategoryType = subcategory?.subcategoryType
            ?: SubcategoryType.UNKNOWN

    override fun getRefreshableViewLayoutId() = R.layout.fragment_gallery_stream

    companion object {
        private val TAG = GalleryStreamFragment::class.java.simpleName
        /**
         * Argument keys are prefixed with the class's simple name.
         */
        private val EXTRA_FOR_SUBCAT = TAG + ".EXTRA_FOR_SUBCAT"
        private val EXTRA_URI = TAG + ".EXTRA_URI"
        @JvmStatic
        fun newInstance(uri: MlnUri, forSubcategory: Boolean = true) = GalleryStreamFragment().apply {
            // Starts from the base subcategory arguments, or an empty Bundle when those are null,
            // and then adds the URI and the subcategory flag.
            arguments = (SubcategoryBaseFragment.createArguments(uri) ?: Bundle()).apply {
                putSerializable(EXTRA_URI, uri)
                putBoolean(EXTRA_FOR_SUBCAT, forSubcategory)
            }
        }
    }
}
