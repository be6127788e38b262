/*
 * Builds the home screen's ordered stream list and keeps a weakly held View in step with it. The
 * constructor picks a style and builds the list from the filtered categories, the weather jump
 * target, the subscription scroller and the native ad. attach then gives the view the style names,
 * the column count and the whole list, and starts push monitoring; detach drops the view and stops
 * monitoring. contentList is the shared state, and every positional view call (insert, remove,
 * change) uses an index into it, so the two must always be changed together.
 */
package com.obdaro.android.mln.app.presenter

import android.content.Context

import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyle
import com.obdaro.android.mln.app.ui.homescreen.SelectorStyleType
import com.obdaro.android.mln.app.ui.stream.data.ContentAlertStreamData
import com.obdaro.android.mln.app.ui.stream.data.LiveTileStreamData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.content.data.PushMessage
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Categories
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Strings
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.google.common.collect.Lists
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils

import java.util.Locale

import timber.log.Timber

/**
 * Implements PushNotificationInteractor.Receiver so that onNewPush runs once attach has registered
 * this presenter through monitorAlerts.
 */
class HomeScreenPresenter(categories: List<Category>, private val pushNotificationInteractor: PushNotificationInteractor, private val frontPageBoxNativeAd: Optional<AdResponse.Stream>, private var showWeather: Boolean, styleName: String?, private val useWideScreenLayout: Boolean, context: Context) : PushNotificationInteractor.Receiver {
    private var style: SelectorStyle? = null
    private var styleType: SelectorStyleType? = null
    private var categoryList: ImmutableList<Category> = ImmutableList.of()
    /**
     * Passed to both alert items and to the style's stream list, so any item can remove itself.
     * removeData then drops it from contentList and from the view at the same index.
     */
    private val remover: StreamData.Remover = StreamData.Remover {
        data -> removeData(data)
    }
    private val contentList = mutableListOf<StreamData>()
    /**
     * The fallback style type used when setStyle gets a null or empty name.
     */
    private val initialType: SelectorStyleType
    /**
     * Computed from the unfiltered categories during property initialization, so the weather
     * target can come from a category that parseCategories later drops.
     */
    private val currentWeatherUri: MlnUri? = getCurrentWeatherUri(categories)
    private val contentAlert: ContentAlertStreamData
    private val liveTileAlert: LiveTileStreamData
    /**
     * Every use goes through a safe call, so when no view is attached these updates only change
     * contentList.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * setStyle builds the stream list, so it runs once categoryList and the alerts are assigned;
     * viewRef is still null, so updateViewList does nothing.
     */
    init {
        // This must be assigned before setStyle runs, because an empty styleName falls back to it.
        // styleType is still null here, so the comparison in setStyle always differs and the list
        // always gets built.
        initialType = SelectorStyleType.parseStyle(styleName)
        this.categoryList = parseCategories(categories)
        this.contentAlert = ContentAlertStreamData(remover, CONTENT_ALERT_ID, MlnJumpUri(SubcategoryType.PUSH))
        this.liveTileAlert = LiveTileStreamData(remover, LIVE_TILE_ALERT_ID)
        setStyle(styleName, context)
    }

    /**
     * The new value is persisted, and the whole list is rebuilt, because the banner changes the
     * items and therefore the flexible sizing.
     */
    fun toggleWeatherVisibility(context: Context) {
        showWeather = !showWeather
        Persistence.setDebugWeatherBannerOverride(MobileLocalNews.getSharedPreferences(context), showWeather)
        buildStreamList(context)
        updateViewList()
    }

    fun setStyle(styleName: String?, context: Context) {
        // The name is upper-cased with Locale.US before lookup, so a lower-case name finds the
        // upper-case constant whatever the device locale.
        val sType = if (Strings.isNullOrEmpty(styleName)) initialType else SelectorStyleType.valueOf(styleName!!.toUpperCase(Locale.US))

        // If the style is unchanged, nothing is rebuilt and nothing is sent to the view.
        if (sType != styleType) {
            setStyle(sType, useWideScreenLayout)
            buildStreamList(context)
            updateViewList()
        }
    }

    /**
     * Only the first ScrollableData is replaced in place. If the list holds no scroller, nothing
     * changes, even when a new scroller would now exist.
     */
    fun refreshSubscriptions(context: Context) {
        //try to find the original scroller item
        var oldScroller: ScrollableData? = null
        for (data in contentList) {
            if (data is ScrollableData) {
                oldScroller = data
                break
            }
        }
        val newScroller = getSubscriptionData(context)
        // When there is no old scroller, the index is -1, which skips every update below.
        val index: Int = if (oldScroller == null) -1 else contentList.indexOf(oldScroller)
        if (index > -1) {
            contentList.removeAt(index)
            if (newScroller != null) {
                contentList.add(index, newScroller)
            }

            // A null replacement removes the position from the view as well, so view indices keep
            // matching contentList.
            if (newScroller != null) {
                viewRef?.changeData(index, newScroller)
            } else {
                viewRef?.removeData(index)
            }
        }
    }

    /**
     * Missing alerts are re-inserted only while a view is attached, and then the view is asked to
     * refresh them.
     */
    private fun refreshAlerts() {
        viewRef?.let {
            view -> insertAlerts(view)
            view.refreshAlerts()
        }
    }

    /**
     * The item is found with indexOf, which uses equals. An item that is not in the list is logged
     * rather than thrown.
     */
    private fun removeData(data: StreamData) {
        val index = contentList.indexOf(data)

        if (index >= 0) {
            contentList.removeAt(index)
            viewRef?.removeData(index)
        } else {
            Timber.w("attempted to remove: data:" + data.javaClass + " but it's not in the list.")
        }
    }

    fun detach() {
        viewRef = null
        pushNotificationInteractor.endMonitoring()
    }

    /**
     * insertAlerts gets null here because updateViewList sends the whole list next. Passing the
     * view would insert the alerts into it a second time.
     */
    fun attach(view: View) {
        viewRef = view

        val builder = ImmutableList.builder<String>()
        SelectorStyleType.values().forEach { builder.add(it.name) }
        val styles = builder.build()

        view.setStyles(styles)
        view.setColumns(MAX_COLUMNS)
        insertAlerts(null)
        updateViewList()
        view.refreshAlerts()

        // Monitoring is registered last, so any refreshAlerts it triggers works on data the view
        // already has.
        pushNotificationInteractor.monitorAlerts(this)
    }

    /**
     * The message content is ignored; each push only re-checks and refreshes the alerts.
     */
    override fun onNewPush(message: PushMessage) {
        refreshAlerts()
    }

    /**
     * In order to know where to route the MlnJumpUri for the WeatherBanner, we look through the
     * subcategories of the given categories. The first weather subcategory is used, or else the
     * first radar subcategory.
     *
     * @param categories a list of fetched categories
     * @return navigation uri for the jump from weather banner; or null
     */
    private fun getCurrentWeatherUri(categories: List<Category>): MlnUri? {
        val categoryIter = FluentIterable.from(categories)
        val subcategoryIter = categoryIter.transformAndConcat(Categories.TO_SUBCATS)
        // Optional.or takes an already computed value, so the radar search runs even when a
        // weather subcategory is found.
        val subcategory = subcategoryIter.firstMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.WEATHER)))
                .or(subcategoryIter.firstMatch(RxDataUtils.filterAsPredicate(Subcategories.getTypeFilter(SubcategoryType.RADAR)))).orNull()

        // The jump target is the subcategory's parent id paired with its own id.
        return subcategory?.let { _subcategory -> MlnNavUri(_subcategory.parent.id, _subcategory.id) }
    }

    /**
     * contentAlert goes to position 0 and liveTileAlert to position 1. If only contentAlert was
     * removed, liveTileAlert sits at 0, and re-inserting contentAlert at 0 pushes it back to 1.
     */
    private fun insertAlerts(v: View?) {
        if (contentList.indexOf(contentAlert) < 0) {
            contentList.add(0, contentAlert)
            v?.insertData(0, contentAlert)
        }

        if (contentList.indexOf(liveTileAlert) < 0) {
            contentList.add(1, liveTileAlert)
            v?.insertData(1, liveTileAlert)
        }
    }

    /**
     * Only categories that pass Categories.getTypeFilter(1) are kept, as an immutable list.
     */
    private fun parseCategories(categories: List<Category>): ImmutableList<Category> {
        val filter = Categories.getTypeFilter(1)

        return FluentIterable.from(categories).filter(RxDataUtils.filterAsPredicate(filter)).toList()
    }

    private fun setStyle(styleType: SelectorStyleType, useWideScreenLayout: Boolean) {
        this.styleType = styleType
        style = SelectorStyleType.createStyleForType(styleType, useWideScreenLayout)
    }

    private fun buildStreamList(context: Context) {
        val rawList = mutableListOf<StreamData>()
        val scroller = getSubscriptionData(context)
        val sharedPrefs = MobileLocalNews.getSharedPreferences(context)

        // style was set before every call to this method. The alerts are prepended after the style
        // list is built, so they are counted by fixupFlexibleItems.
        rawList.addAll(style!!.getStreamList(sharedPrefs, categoryList, scroller, frontPageBoxNativeAd, showWeather, currentWeatherUri, remover))
        rawList.add(0, contentAlert)
        rawList.add(1, liveTileAlert)
        fixupFlexibleItems(rawList)

        // This only replaces the presenter's list; callers must call updateViewList to show it.
        contentList.clear()
        contentList.addAll(rawList)
    }

    /**
     * Assure that the flexibleItems are resized in such a way as to fill the grid nicely.
     * @param rawList the initial list of data
     * @return the indices of the data which were flipped in size
     */
    private fun fixupFlexibleItems(rawList: List<StreamData>): List<Int> {
        //find the number of wide items
        val wideCount = FluentIterable.from(rawList)
                .filter(RxDataUtils.filterAsPredicate(StreamDataUtils.WIDE_FILTER)).size()
        // itemsLeft is the number of narrow items. For example, 5 items with 2 wide give 3, an odd
        // count. The last flexible narrow item is then made wide, leaving 2, and the loop stops.
        var itemsLeft = rawList.size - wideCount
        val result = ImmutableList.builder<Int>()
        var currentIndex = rawList.size - 1

        //while the number of narrow items is odd, flip the size of flexible items starting from the end of the list
        for (data in Lists.reverse(rawList)) {
            // The check runs before each item, so an even starting count flips nothing.
            if (itemsLeft % 2 == 0) {
                break
            }

            if (data is StreamData.Flexible && data.isFlexible) {
                val wasWide = data.isWide
                data.isWide = !wasWide

                result.add(currentIndex)
                if (wasWide) {
                    itemsLeft++
                } else {
                    itemsLeft--
                }
            }

            // The index is decremented for every item, flexible or not, so recorded indices are
            // positions in rawList.
            currentIndex--
        }

        return result.build()
    }

    private fun updateViewList() {
        // The copy is an immutable snapshot, so later edits to contentList do not change what the
        // view holds.
        viewRef?.let { v ->
            val dataList = ImmutableList.copyOf(contentList)

            v.setData(dataList)
            v.setActiveStyle(styleType!!.name)
        }

    }

    /**
     * Returns null when the push module has no topics, or when the home-screen scroller preference
     * is off.
     */
    private fun getSubscriptionData(context: Context): ScrollableData? {
        val topicData = MobileLocalNews.getPushModule().getTopicList(true)
        var scroller: ScrollableData? = null

        if (topicData == null || topicData.size < 1) {
            return null
        }

        val showScroller = Persistence.getShouldShowHomeScreenScroller(MobileLocalNews.getSharedPreferences(context))
        if (showScroller) {
            scroller = ScrollableData(topicData)
        }

        return scroller
    }

    /**
     * The position arguments index the same list last passed to setData.
     */
    interface View {
        fun setData(data: List<StreamData>)
        fun setColumns(columns: Int)
        fun setStyles(styleNames: List<String>)
        fun setActiveStyle(styleName: String)

        fun insertData(position: Int, data: StreamData)
        fun removeData(position: Int)
        fun changeData(position: Int, data: StreamData)
        fun refreshAlerts()
    }

    companion object {
        val TAG = HomeScreenPresenter::class.java.simpleName
        private val LIVE_TILE_ALERT_ID = TAG + ".LIVE_TILE_ALERT_ID"
        private val CONTENT_ALERT_ID = TAG + ".CONTENT_ALERT_ID"

        /**
         * The view is told to use two columns, while fixupFlexibleItems keeps the narrow count
         * even.
         */
        private val MAX_COLUMNS = 2
    }
}
