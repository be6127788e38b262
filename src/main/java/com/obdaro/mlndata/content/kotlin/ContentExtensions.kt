/*
 * Extension functions that filter and reshape categories, subcategories, articles and media, each
 * in a lazy Sequence form and an RxJava Observable form. The Sequence forms drop nulls first,
 * while the Observable forms take items as non-null. The date filters turn pubEpoch (milliseconds)
 * into a UTC ZonedDateTime or parse the endDisplay string, and an article with no value is left
 * out. The retrieval helpers call getContent for each feed provider and merge the streams into one
 * Observable, and can pair each provider with its collected articles.
 */
package com.obdaro.mlndata.content.kotlin

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.ContentStructureElement
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.SubcategoryType
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnUris
import com.obdaro.mlndata.content.util.Articles

import org.threeten.bp.Instant
import org.threeten.bp.ZoneOffset
import org.threeten.bp.ZonedDateTime

import rx.Observable
import rx.lang.kotlin.toObservable

/**
 * An element passes when its type equals any of the given values, so calling this with no types
 * yields an empty sequence.
 */
fun Sequence<Category?>.filterType(@Category.CategoryType vararg type: Int): Sequence<Category> = filterNotNull().filter { it.type in type }

fun Sequence<Subcategory?>.filterType(vararg type: SubcategoryType): Sequence<Subcategory> = filterNotNull().filter { it.subcategoryType in type }

fun <C : ContentStructureElement> Sequence<C?>.filterId(vararg id: String): Sequence<C> = filterNotNull().filter { it.id in id }

fun Sequence<Category>.toSubcategories(): Sequence<Subcategory> = flatMap { it.subcategories.asSequence() }

fun Sequence<Article?>.filterId(articleId: String): Sequence<Article> = filterNotNull().filter { it.guid == articleId }

fun Observable<Article>.filterId(articleId: String): Observable<Article> = filter { it.guid == articleId }

/**
 * A missing pubEpoch counts as 0, so with epoch -1 such articles pass, while with epoch 0 they are
 * dropped because the test is strict.
 */
fun Sequence<Article?>.filterNewerThan(epoch: Long): Sequence<Article> = filterNotNull().filter { (it.pubEpoch ?: 0) > epoch }

fun Observable<Article>.filterNewerThan(epoch: Long): Observable<Article> = filter { (it.pubEpoch ?: 0) > epoch }

/**
 * The endDisplay string is parsed again on every test, and a string that is not a zoned ISO
 * date-time makes parse throw.
 */
fun Sequence<Article?>.filterDisplayEndingBefore(time: ZonedDateTime): Sequence<Article> = this.filterNotNull().filter { it.endDisplay?.let { ZonedDateTime.parse(it) }?.isBefore(time) ?: false }

fun Observable<Article>.filterDisplayEndingBefore(time: ZonedDateTime): Observable<Article> = filter { it.endDisplay?.let { ZonedDateTime.parse(it) }?.isBefore(time) ?: false }

/**
 * pubEpoch is read as milliseconds in UTC, so 0 becomes 1970-01-01T00:00Z, and that is before any
 * later time.
 */
fun Sequence<Article?>.filterPubEpocBefore(time: ZonedDateTime): Sequence<Article> = this.filterNotNull().filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }?.isBefore(time) ?: false }

fun Observable<Article>.filterPubEpocBefore(time: ZonedDateTime): Observable<Article> = filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }?.isBefore(time) ?: false }

fun Sequence<Article?>.filterPubEpochAfter(time: ZonedDateTime): Sequence<Article> = filterNotNull().filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }?.isAfter(time) ?: false }

fun Observable<Article>.filterPubEpochAfter(time: ZonedDateTime): Observable<Article> = filter { it.pubEpoch?.let { ZonedDateTime.ofInstant(Instant.ofEpochMilli(it), ZoneOffset.UTC) }?.isAfter(time) ?: false }

fun Sequence<Article?>.toMediaItems(vararg types: MediaItem.MediaType): Sequence<MediaItem> =
    filterNotNull().flatMap { it.getMedia(*types).asSequence() }

/**
 * This form reads article.media and filters it here, where the Sequence form calls getMedia; each
 * article's matches become their own Observable, and these are flattened.
 */
fun Observable<Article>.toMediaItems(vararg types: MediaItem.MediaType): Observable<MediaItem> =
    flatMap {
        it.media.asSequence().filter { it.type in types }.toObservable()
    }

fun Sequence<Article?>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Sequence<Article> =
    filterNotNull().filter { it.media.asSequence().any { it.type in types } }

fun Observable<Article>.filterWithMediaTypes(vararg types: MediaItem.MediaType): Observable<Article> =
    filter { it.media.asSequence().any { it.type in types } }

/**
 * toList forces the lazy map, so getContent runs for every provider before merge, and items from
 * the streams interleave in the order they arrive.
 */
fun Sequence<FeedPathProvider>.mergeContent(retriever: ContentRetriever) = Observable.merge(map { retriever.getContent(it) }.toList())

fun Iterable<FeedPathProvider>.mergeContent(retriever: ContentRetriever) = Observable.merge(map { retriever.getContent(it) }.toList())

// Yields the comparison result, or false when there is nothing to compare against
fun Article.compareTo(article: Article?): Any = article?.let { Articles.compare(this, it) } ?: false

fun ContentRetriever.resolveCategory(uri: MlnUri): Sequence<Category> = MlnUris.getCategory(this, uri).asSequence()

fun ContentRetriever.resolveSubcategory(uri: MlnUri): Sequence<Subcategory> = MlnUris.getSubcategory(this, uri).asSequence()

fun ContentRetriever.resolveContent(uri: MlnUri): Observable<Article> = MlnUris.getArticle(this, uri)

/**
 * Each provider's articles are gathered with toList, so its ResolvedContent comes out only when
 * that provider's stream completes; the order across providers follows completion.
 */
fun <PROVIDER : FeedPathProvider> Sequence<PROVIDER>.resolveContent(content: ContentRetriever): Observable<ResolvedContent<PROVIDER>> {
    return Observable.merge(this.map { provider -> content.getContent(provider).toList().map { ResolvedContent(provider, it) } }.toList())
}

/**
 * Emits one ResolvedContent that holds every article, and only after the provider's stream
 * completes.
 */
fun <PROVIDER : FeedPathProvider> PROVIDER.resolveContent(content: ContentRetriever): Observable<ResolvedContent<PROVIDER>> = content.getContent(this).toList().map { ResolvedContent(this, it) }

fun Iterable<Category>.toSubcategories(): Sequence<Subcategory> = asSequence().toSubcategories()
