package com.obdaro.android.mln.session

import com.obdaro.android.mln.session.events.generic.ArticleSetOpenEvent
import com.obdaro.android.mln.session.events.generic.CategoryOpenEvent
import com.obdaro.android.mln.session.events.generic.MediaViewEvent
import com.obdaro.android.mln.session.events.generic.PushSubscriptionEvent
import com.obdaro.android.mln.session.events.generic.RelatedArticleClickEvent
import com.obdaro.android.mln.session.events.generic.ShareEvent
import com.obdaro.android.mln.session.events.view.ArticleScrollEvent
import com.obdaro.android.mln.session.events.view.ArticleViewEvent
import com.obdaro.android.mln.session.events.view.ImageScreenEvent
import com.obdaro.android.mln.session.events.view.StreamScrollEvent
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable

import org.threeten.bp.Clock

/**
 * Builds the session's events, each stamped with the session clock's current instant.
 */
class EventFactory(private val clock: Clock) {

    fun createMediaViewEvent(categoryName: String?, subcategoryName: String?, title: String, mediaUrl: String, type: MediaItem.MediaType) =
            MediaViewEvent(clock.instant(), categoryName, subcategoryName, title, mediaUrl, type)

    fun createImageScreenEvent(category: Category, subcategory: Subcategory, title: String?) =
            ImageScreenEvent(clock.instant(), category.name, subcategory.name, subcategory.subcategoryType, title.orEmpty())

    fun createCategoryOpenEvent(category: Category) = CategoryOpenEvent(clock.instant(), category.name)

    fun createArticleSetOpenEvent(category: Category, subcategory: Subcategory) =
            ArticleSetOpenEvent(clock.instant(), category.name, subcategory.name)

    fun createArticleViewEvent(category: Category, subcategory: Subcategory, article: Article) =
            ArticleViewEvent(clock.instant(), category.name, subcategory.name, article.guid, article.title, article.link, article.author)

    fun createRelatedArticleClickEvent(subcategory: Subcategory, articleTitle: String?) =
            RelatedArticleClickEvent(clock.instant(), subcategory, articleTitle.orEmpty())

    fun createArticleScrollEvent(subcategory: Subcategory, scrollCount: Int) =
            ArticleScrollEvent(clock.instant(), subcategory.subcategoryType, subcategory.name, scrollCount.toLong())

    fun createStreamScrollEvent(subcategory: Subcategory, scrollCount: Int) =
            StreamScrollEvent(clock.instant(), subcategory.subcategoryType, subcategory.name, scrollCount.toLong())

    fun createPushSubscriptionEvent(channelId: String, isSubscribed: Boolean) =
            PushSubscriptionEvent(clock.instant(), channelId, isSubscribed)

    fun createShareEvent(share: Shareable.Share) = ShareEvent(clock.instant(), share.link ?: share.title.orEmpty())
}
