/*
 * Holds one wide stream tile for a news list, built from a subcategory alone or from a subcategory
 * plus a news list home screen widget. The two factories differ in the tile id, in where the
 * default header image comes from, and in whether hasHero, articleCount and the title come from
 * arguments or from the widget. header starts with only the uri and the body text, and storyList
 * starts empty. Both are mutable so they can be replaced after construction.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.homescreen.Widget
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Subcategories
import com.ixrotor.android.mln.streams.adapter.StreamData

@Suppress("unused")
class NewsListData(
        private val id: String,
        val uri: MlnUri,
        val provider: FeedPathProvider,
        val baseCategory: Category,
        val subcategoryName: String,
        val bodyText: String?,
        val defaultHeaderImage: String?,
        val hasHero: Boolean,
        val articleCount: Int,
        val overrideTitle: String?
) : StreamData, StreamData.Spannable {
    /**
     * Always reports wide, so every instance spans the stream row.
     */
    override fun isWide(): Boolean = true

    override fun getId() = id

    /**
     * Background image and media fields start as null; only the uri and the description-derived
     * body text are filled in.
     */
    var header: Header = Header(
            uri,
            bodyText,
            null,
            null,
            null
    )
    var storyList: List<Story> = emptyList()

    class Header(
            val uri: MlnUri,
            val bodyText: String?,
            val backgroundUrl: String?,
            val mediaType: MediaItem.MediaType?,
            val mediaTypeText: String?
    )

    class Story(
            val uri: MlnUri,
            val title: String?,
            val body: String?,
            val imageUrl: String?,
            val mediaType: MediaItem.MediaType?,
            val mediaTypeText: String?
    )

    companion object {
        // The id is the plain subcategory id. The header image comes from the category argument,
        // while baseCategory comes from subcategory.parent, so the two can differ. overrideName
        // defaults to null, which leaves overrideTitle null.
        @JvmStatic
        fun fromSubcategory(
                category: Category,
                subcategory: Subcategory,
                hasHero: Boolean,
                articleCount: Int,
                overrideName: String? = null
        ): NewsListData = NewsListData(
                id = subcategory.id,
                uri = Subcategories.getUri(subcategory),
                provider = subcategory,
                baseCategory = subcategory.parent,
                subcategoryName = subcategory.name,
                bodyText = subcategory.description,
                defaultHeaderImage = category.imageUrl,
                hasHero = hasHero,
                articleCount = articleCount,
                overrideTitle = overrideName
        )

        // The id joins the subcategory and widget ids; for example, subcategory "s1" with widget
        // "w2" gives "s1/w2". This keeps one subcategory shown by two widgets as two distinct
        // tiles. The image, hero flag, count and title come from the subcategory and the widget.
        @JvmStatic
        fun fromSubcategoryAndWidget(subcategory: Subcategory, widget: Widget.NewsListWidget): NewsListData {
            return NewsListData(
                    id = "${subcategory.id}/${widget.id}",
                    uri = Subcategories.getUri(subcategory),
                    provider = subcategory,
                    baseCategory = subcategory.parent,
                    subcategoryName = subcategory.name,
                    bodyText = subcategory.description,
                    defaultHeaderImage = subcategory.imageUrl,
                    hasHero = widget.hasHero,
                    articleCount = widget.articleCount,
                    overrideTitle = widget.title
            )
        }
    }


}
