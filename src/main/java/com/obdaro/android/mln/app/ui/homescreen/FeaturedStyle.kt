/*
 * Builds the homescreen stream list. The first category becomes a featured news list and every
 * later category becomes a tile. Configured widgets, a front-page ad, weather and scrollable data
 * are then inserted at fixed slots. getStreamList drives the flow: it calls getContentData for
 * each category, and getWidgetData plus getPositionForWidget for each widget. The _slot1 field
 * carries state between widget calls, so the position-1 widget must be placed before the
 * position-2 widget, which sorting by position ensures.
 */
package com.obdaro.android.mln.app.ui.homescreen

import android.content.SharedPreferences

import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.app.ui.stream.data.CategoryTileData
import com.obdaro.android.mln.app.ui.stream.newslist.NewsListData
import com.obdaro.android.mln.app.ui.stream.pushtopic.ScrollableData
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.obdaro.android.mln.weather.homescreen.WeatherStreamData
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.homescreen.HomescreenSection
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.RxDataUtils
import com.obdaro.mlndata.content.util.Subcategories
import com.google.common.base.Optional
import com.google.common.base.Preconditions
import com.google.common.collect.FluentIterable
import com.ixrotor.android.mln.streams.adapter.StreamData
import com.ixrotor.android.mln.streams.util.StreamDataUtils

/**
 * Homescreen style with a featured news list for the first category,
 * followed by category tiles for the rest.
 */
class FeaturedStyle(
    private val useWideScreenLayout: Boolean
) : SelectorStyle {
    /**
     * Set to 1 once a position-1 widget is placed. It shifts the slot of the position-2 widget and
     * is not reset on this instance.
     */
    private var _slot1 = 0
    private fun getContentData(position: Int, category: Category): StreamData {
        val data: StreamData

        if (position > 0) {
            data = CategoryTileData.fromCategory(category, false)
        } else {
            // findFeaturedSubcat throws if the category has no subcategories, so index 0 is
            // reached only when a non-empty list has no article-type subcategory.
            val featuredSubcat = findFeaturedSubcat(category) ?: category.subcategories[0]

            // The setting value plus one, so when the setting is absent the default 3 yields 4
            // articles.
            val numArticlesToDownload =
                1 + MobileLocalNews.getSettingRetriever().getSettingForKey(
                    "FEATURED_STYLE_ARTICLE_COUNT",
                    RxDataUtils.STRING_AS_INTEGER
                ).or(
                    3
                )
            data = NewsListData.fromSubcategory(
                category, featuredSubcat, true,
                numArticlesToDownload
            )
        }
        return data
    }

    // modifies _slot1 as a side effect that will be relied on for the second call of any
    // widget.
    private fun getPositionForWidget(widget: Widget, categoryListSize: Int): Int {
        var pos = -1
        if (widget.position == 1) {
            _slot1 = 1
            pos = 1
        } else if (widget.position == 2) {
            // Example: after a position-1 widget (_slot1 = 1), two categories give slot 2 and five
            // categories give slot 4. Without a position-1 widget they give slot 1 or slot 3.
            pos = if (categoryListSize < 3) 1 + _slot1 else _slot1 + 3
        }
        return pos
    }

    override fun getStreamList(
        sharedPreferences: SharedPreferences, categoryList: List<Category>,
        scrollData: ScrollableData?,
        nativeBoxAd: Optional<AdResponse.Stream>, showWeather: Boolean, wxUri: MlnUri?,
        remover: StreamData.Remover
    ): List<StreamData> {
        val list = ArrayList<StreamData>()

        // An empty category list yields an empty stream, with no widgets, ad, weather or scroll
        // data added.
        if (categoryList.isNotEmpty()) {
            var i = 0
            for (category in categoryList) {
                list.add(getContentData(i++, category))
            }

            val module = MobileLocalNews.getHomescreenModule()
            if (module.config.pages.isNotEmpty()) {
                // Only the first page is used, and a page of another type throws
                // ClassCastException.
                val page = module.config.pages[0] as HomescreenSection
                val hiddenContentAllowed: Boolean = Persistence.shouldShowHiddenContent(
                    sharedPreferences
                )
                if (page.live || hiddenContentAllowed) {
                    // Sorting makes the position-1 widget go through getPositionForWidget before
                    // the position-2 one, so _slot1 is already set when it is needed.
                    val sorted = page.widgets.sortedBy { it.position }

                    for (widget in sorted) {
                        val data = getWidgetData(widget, categoryList, hiddenContentAllowed)
                        if (data != null) {
                            val position = getPositionForWidget(widget, categoryList.size)
                            // Widgets at positions other than 1 or 2 get -1 and are skipped.
                            if (position >= 0) {
                                StyleUtils.insertOrAppendStreamData(list, data, position)
                            }
                        }
                    }
                }
            }
            // With no ad, weather goes to slot 1. A wide ad takes slot 1 and pushes weather to 2,
            // and a narrow ad takes slot 2 and pushes weather to 3.
            var lastWeatherSlot = 1
            if (nativeBoxAd.isPresent) {
                val frontPageAd = nativeBoxAd.get()
                val data = getFrontPageAd(frontPageAd)
                var slot = 2
                if (StreamDataUtils.isWide(data)) {
                    slot = 1
                    lastWeatherSlot = 2
                } else {
                    lastWeatherSlot = 3
                }
                StyleUtils.insertOrAppendStreamData(list, data, slot)
            }
            if (showWeather) {
                val wxData = getWeatherData(wxUri)
                StyleUtils.insertOrAppendStreamData(list, wxData, lastWeatherSlot)
            }
            // Weather took slot lastWeatherSlot, so the scroll data moves one past it.
            if (showWeather) {
                lastWeatherSlot++
            }
            // Without weather, scroll data takes the slot weather would have had.
            if (scrollData != null &&
                scrollData.dataList.isNotEmpty()
            ) {
                StyleUtils.insertOrAppendStreamData(list, scrollData, lastWeatherSlot)
            }
        }
        return list
    }

    private fun getWidgetData(
        widget: Widget, categories: List<Category>,
        showHiddenContent: Boolean
    ): StreamData? {
        var data: StreamData? = null
        // Returns null for other positions, for a URI lacking either filter, or when no category
        // or subcategory matches.
        if (widget.position == 1 || widget.position == 2) {
            val widgetUri = MlnNavUri.parseUri(widget.contentUri)
            val catFilter = widgetUri.categoryFilter
            val subFilter = widgetUri.subcategoryFilter
            if (catFilter == null || subFilter == null) {
                return data
            }
            val matchingCat = categories.firstOrNull(catFilter::call)
            if (matchingCat == null) {
                return data
            }
            val subcategories = matchingCat.getSubcategories()
            if (subcategories == null) {
                return data
            }
            val matchingSub = subcategories.firstOrNull(subFilter::call)
            if (null != matchingSub) {
                // Hidden content bypasses the live checks, but the widget must still be a
                // news-list widget.
                data = if ((showHiddenContent || (matchingCat.isLive
                            && matchingSub.isLive
                            && widget.live))
                    && widget is Widget.NewsListWidget
                ) {
                    NewsListData.fromSubcategoryAndWidget(matchingSub, widget as Widget.NewsListWidget)
                } else {
                    null
                }
            }
        }
        return data
    }

    private fun findFeaturedSubcat(category: Category): Subcategory? {
        val subcategories = category.subcategories
        Preconditions.checkArgument(
            subcategories.isNotEmpty(), "Category must have at least one subcategory"
        )
        // Picks the first subcategory of ARTICLE_STREAM or ARTICLE type in list order, or null
        // when none matches.
        val typeFilter = Subcategories.getTypeFilter(SubcategoryType.ARTICLE_STREAM, SubcategoryType.ARTICLE)

        return FluentIterable.from(subcategories)
            .filter(RxDataUtils.filterAsPredicate(typeFilter))
            .first()
            .orNull()
    }

    private fun getWeatherData(wxUri: MlnUri?): StreamData {
        return WeatherStreamData(wxUri, null, null)
    }

    private fun getFrontPageAd(nativeBoxAd: AdResponse.Stream): StreamData? {
        Preconditions.checkNotNull(nativeBoxAd)
        return nativeBoxAd.getStreamData(!useWideScreenLayout)
    }
}
