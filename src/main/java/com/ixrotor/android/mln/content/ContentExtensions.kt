/*
 * Filtering and resolving helpers for the content model. The Sequence versions work on categories,
 * subcategories and articles that are already loaded, and they drop nulls first. The Observable
 * versions apply the same tests to article streams from a ContentRetriever. URIs are resolved
 * through MlnUris into categories, subcategories or article streams, and groups of feed path
 * providers become one merged article stream or one ResolvedContent per provider. The time filters
 * compare either the end-display text, parsed as an ISO zoned date-time, or the publish epoch,
 * read as milliseconds.
 */
package com.ixrotor.android.mln.content

import com.obdaro.mlndata.channels.ChannelManager
import com.obdaro.mlndata.channels.weather.WeatherContentChannel
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.ContentStructureElement
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.FeedPathContainer
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnJumpUri
import com.obdaro.mlndata.content.uri.MlnNavUri
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.mlndata.content.util.Articles
import com.google.common.collect.ImmutableList

import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

import rx.Observable
import rx.lang.kotlin.toObservable

import timber.log.Timber

/**
 * Keeps categories whose type is any of the given ints, so with no types given nothing passes.
 */
fun Sequence<Category?>.filterType(@Category.CategoryType vararg type: Int): Sequence<Category> =
    filterNotNull().filter { it.type in type }

/**
 * As with the category filter, an empty vararg drops every subcategory.
 */
fun Sequence<Subcategory?>.filterType(vararg type:SubcategoryType): Sequence<Subcategory> =
    filterNotNull().filter { it.subcategoryType in type }

/**
 * Matches on the element id, and an empty id list yields an empty sequence.
 */
fun <C: ContentStructureElement> Sequence<C?>.filterId(vararg id: String): Sequence<C> =
    filterNotNull().filter { it.id in id }

/**
 * Flattens lazily, keeping category order and then each category's own subcategory order.
 */
fun  Sequence<Category>.toSubcategories(): Sequence<Subcategory> =
    flatMap { it.subcategories.asSequence() }

/**
 * Matches the guid exactly, so several articles sharing a guid all pass.
 */
fun Sequence<Article?>.filterId(articleId:String): Sequence<Article> =
    filterNotNull().filter { it.guid == articleId }

fun Observable<Article>.filterId(articleId:String): Observable<Article> =
    filter { it.guid == articleId }


/**
 * A missing publish epoch counts as 0, so such articles pass only when the epoch given is
 * negative.
 */
fun Sequence<Article?>.filterNewerThan(epoch:Long): Sequence<Article> =
    filterNotNull().filter { (it.pubEpoch ?: 0) > epoch }

fun Observable<Article>.filterNewerThan(epoch:Long): Observable<Article> =
    filter { (it.pubEpoch ?: 0) > epoch }

/**
 * endDisplay is parsed again on each test, and text that does not parse throws
 * DateTimeParseException during iteration. An article ending exactly at the given time is dropped,
 * because isBefore is strict.
 */
fun Sequence<Article?>.filterDisplayEndingBefore(time: ZonedDateTime): Sequence<Article> =
    filterNotNull().filter { it.endDisplay?.let { ZonedDateTime.parse(it)?.isBefore(time) } ?: false }

/**
 * Keeps articles whose end-display time is before the given time, or that have no end-display
 * time; the Sequence version drops those with none.
 */
fun Observable<Article>.filterDisplayEndingBefore(time: ZonedDateTime): Observable<Article> =
    filter { it.endDisplay?.let { ZonedDateTime.parse(it)?.isBefore(time) } ?: true}


/**
 * Converts the publish epoch as milliseconds in the system default zone. Articles with no publish
 * epoch are kept here but dropped by the Observable version.
 */
fun Sequence<Article?>.filterPubEpocBefore(time: ZonedDateTime): Sequence<Article> =
    filterNotNull().filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it),ZoneOffset.systemDefault())?.isBefore(time) } ?: true }

/**
 * isBefore compares instants, so the system zone used for the conversion never changes which
 * articles pass. For example, an epoch of 1000 passes for any time later than one second after the
 * epoch.
 */
fun Observable<Article>.filterPubEpocBefore(time: ZonedDateTime): Observable<Article> =
    filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it),ZoneOffset.systemDefault())?.isBefore(time) } ?: false }

/**
 * Strictly after, so an article published exactly at the given time is dropped, and so is one with
 * no epoch.
 */
fun Sequence<Article?>.filterPubEpochAfter(time: ZonedDateTime): Sequence<Article> =
    filterNotNull().filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it),ZoneOffset.systemDefault())?.isAfter(time) } ?: false }

fun Observable<Article>.filterPubEpochAfter(time: ZonedDateTime): Observable<Article> =
    filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it),ZoneOffset.systemDefault())?.isAfter(time) } ?: false }

/**
 * Media are gathered per article in article order, as getMedia returns them for the given types.
 */
fun Sequence<Article?>.toMediaItems(vararg types:MediaItem.MediaType): Sequence<MediaItem> =
    filterNotNull().flatMap { it.getMedia(*types).asSequence() }

/**
 * Filters the media list directly by type, unlike the Sequence version, which uses getMedia.
 */
fun Observable<Article>.toMediaItems(vararg types:MediaItem.MediaType): Observable<MediaItem> =
    flatMap {
        // Each inner stream emits synchronously when subscribed, so media come out grouped by
        // article in the order the articles arrive.
        it.media.asSequence()
            .filter { it.type in types }
            .toObservable()
    }

/**
 * An article passes if at least one of its media items has one of the types, so with no types none
 * pass.
 */
fun Sequence<Article?>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Sequence<Article> =
    filterNotNull().filter { article ->
        article.media.asSequence().any { it.type in types }
    }

fun Observable<Article>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Observable<Article> =
    filter { article ->
        article.media.asSequence().any { it.type in types }
    }

/**
 * Every provider is mapped to its own content stream up front; merge interleaves the articles as
 * they arrive, so no ordering across providers holds.
 */
fun Sequence<FeedPathProvider?>.mergeContent(retriever:ContentRetriever):Observable<Article> =
    Observable.merge(map(retriever::getContent).toList())

/**
 * Like the Sequence version, null providers are not filtered here but passed to getContent as they
 * are.
 */
fun Iterable<FeedPathProvider?>.mergeContent(retriever:ContentRetriever):Observable<Article> =
    Observable.merge(map(retriever::getContent).toList())



/**
 * Returns false rather than an Int when the other article is null, so callers get Any and must
 * check the type before using the result.
 */
fun Article.compareTo(article: Article?):Any =
    article?.let { Articles.compare(this,it) } ?: false

/**
 * The MlnUris lookup runs when this is called; only iteration over its result is lazy.
 */
fun ContentRetriever.resolveCategory(uri: MlnUri): Sequence<Category> =
    MlnUris.getCategory(this, uri).asSequence()

fun ContentRetriever.resolveSubcategory(uri: MlnUri): Sequence<Subcategory> =
    MlnUris.getSubcategory(this, uri).asSequence()

/**
 * Nav URIs always go through the article lookup, while jump URIs do so only when no weather
 * manager is given.
 */
fun ContentRetriever.resolveContent(uri: MlnUri, weatherManager: ChannelManager.Mutable<WeatherContentChannel>?=null): Observable<Article> =
    when(uri) {
        is MlnNavUri ->
            MlnUris.getArticle(this, uri)
        is  MlnJumpUri -> {
            // With a weather manager, the content comes from the first subcategory's feed paths
            // plus the feed of each push-enabled weather subscription, instead of the URI's own
            // article lookup.
            if (weatherManager != null) {
                // first() throws if the URI resolves to no subcategory.
                val subcategory =MlnUris.getSubcategory(this,uri).first()
                val weatherSubscriptions = weatherManager.allSubscriptions
                // Subcategory paths come first, then one feed for each push-enabled subscription
                // with a non-null channelFeed, in subscription order. The builder keeps
                // duplicates, so a feed already among the paths is added again.
                val updatedPaths = ImmutableList.builder<String>().apply {
                    addAll(subcategory.paths)
                    // Every subscription channel is cast to WeatherContentChannel; a channel of
                    // another type throws ClassCastException.
                    weatherSubscriptions.filter { subscription -> (subscription.channel as WeatherContentChannel).isPushEnabled }
                        .mapNotNull { subscription -> (subscription.channel as WeatherContentChannel).channelFeed }
                        .forEach { add(it) }
                }.build()
                // Keeps the subcategory's push info and replaces its feed paths with the combined
                // list.
                getContent(FeedPathContainer(subcategory.pushInfo, updatedPaths))
            } else {
                MlnUris.getArticle(this, uri)
            }
        }
        else -> {
            // URIs other than nav and jump URIs yield an empty stream instead of an error.
            Timber.w("ContentRetriever.resolveContent() unable to find content for uri:$uri")
            Observable.empty<Article>()
        }
    }

/**
 * Each provider's articles are gathered into one list, so every ResolvedContent is emitted only
 * after its source completes; results from different providers arrive in completion order.
 */
fun <PROVIDER: FeedPathProvider> Sequence<PROVIDER>.resolveContent(content: ContentRetriever): Observable<ResolvedContent<PROVIDER>> =
    Observable.merge(
        map {provider ->
            content.getContent(provider).toList().map {ResolvedContent(provider,it)  }
        }.toList()
    )

/**
 * Emits one ResolvedContent after the provider's stream completes. An error is passed on instead,
 * with no partial list.
 */
fun <PROVIDER: FeedPathProvider> PROVIDER.resolveContent(content: ContentRetriever): Observable<ResolvedContent<PROVIDER>> =
    content.getContent(this).toList().map {ResolvedContent(this,it)}

fun Iterable<Category>.toSubcategories(): Sequence<Subcategory> = asSequence().toSubcategories()

/**
 * With no display date, end-display filtering is skipped; pointer articles are removed unless
 * includePointers is set.
 */
fun Observable<Article>.articleFilter(displayDate: ZonedDateTime? = null, includePointers: Boolean = false): Observable<Article> {
    // Each step wraps the previous Observable, so the filters apply in the order they are added:
    // end display first, then pointers.
    var filtered = this
    // Unlike filterDisplayEndingBefore, this keeps articles still on show. With a date of 09:00,
    // an end of 10:00 passes and an end of 08:00 is dropped, and an article with no end passes.
    displayDate?.let { date ->
        filtered = filtered.filter { article -> article.endDisplay?.let { ZonedDateTime.parse(it)?.isBefore(date) != true } ?: true }
    }
    if (!includePointers) {
        filtered = filtered.filter { !it.isPointer }
    }
    return filtered
}
