/*
 * Serves one app's categories, feed articles and settings, all fetched through MlnContentSource.
 * createForApp loads the settings and converted categories once; feeds are fetched per
 * FeedPathProvider on each call.
 */
package com.obdaro.mlndata.content.warden

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.SettingRetriever
import com.obdaro.mlndata.content.util.Articles
import com.google.common.base.Optional
import rx.Observable
import rx.functions.Func1
import java.util.concurrent.TimeUnit

/**
 * Content and settings of one app, as the content service gave them.
 */
class ContentWarden(
    private val source: MlnContentSource,
    val appId: String,
    private val settings: Map<String, String>,
    private val categoryList: List<Category>
) : ContentRetriever, SettingRetriever {

    enum class AppType { PHONE, TABLET }

    /** How old a cached answer may be and still be served without asking the service. */
    enum class CachePolicy(val maxAgeMs: Long) {
        /**
         * NETWORK_FIRST's 0 means no cached answer counts as fresh, so the service is always asked
         * first.
         */
        CACHE_FIRST(TimeUnit.MINUTES.toMillis(5)),
        NETWORK_FIRST(0)
    }

    companion object {
        /**
         * The app is read with CACHE_FIRST, so an answer under five minutes old is reused without
         * a request.
         */
        @JvmStatic
        fun createForApp(source: MlnContentSource, appId: String, appType: AppType): Observable<ContentWarden> =
            source.getApp(appId, appType, CachePolicy.CACHE_FIRST).map { ContentWarden(source, appId, it.settings, it.categories) }
    }

    override fun getCategories(): List<Category> = categoryList

    /**
     * Uses CACHE_FIRST. The overload below loads feeds one at a time in path order and keeps the
     * first article for each guid: paths [a, b] that both hold X give X from a.
     */
    override fun getContent(provider: FeedPathProvider): Observable<Article> = getContent(provider, CachePolicy.CACHE_FIRST)

    /** The feeds of the provider's paths in order, each article once. */
    override fun getContent(provider: FeedPathProvider, cachePolicy: CachePolicy): Observable<Article> =
        Observable.from(provider.paths)
            .concatMap { source.getFeed(appId, it, cachePolicy) }
            .concatMap { Observable.from(it) }
            .distinct { it.guid }

    /** Fetches afresh and emits the feed only if it holds an article newer than all current ones. */
    override fun getContentIfNewer(provider: FeedPathProvider, currentArticles: Iterable<Article>): Observable<Article> {
        // Since compare puts newer articles first, the minimum is the newest current article, or
        // null when there are none.
        val newest = currentArticles.minWithOrNull(Articles::compare)
        // With the newest at epoch 100 and a fetched article at 120, Longs.compare(100, 120) = -1,
        // so the whole fetched list is emitted; if none beats 100, nothing is.
        return getContent(provider, CachePolicy.NETWORK_FIRST).toList().concatMap { fetched ->
            if (newest == null || fetched.any { Articles.compare(it, newest) < 0 }) Observable.from(fetched) else Observable.empty()
        }
    }

    override fun getSettingForKey(key: String): Optional<String> = Optional.fromNullable(settings[key])

    /**
     * The converter runs only for a present value; a converter that returns null also gives
     * absent, and an exception from it reaches the caller.
     */
    override fun <T> getSettingForKey(key: String, converter: Func1<String, T>): Optional<T> =
        Optional.fromNullable(settings[key]?.let { converter.call(it) })
}
