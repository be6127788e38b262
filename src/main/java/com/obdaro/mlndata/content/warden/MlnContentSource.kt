/*
 * Fetches an app's JSON and its feeds' JSON through OkNetwork and shapes them into App objects and
 * article lists. Every answer goes into one in-memory map keyed by URL, shared by all apps and
 * both cache policies; fetch alone decides between that map and the network.
 */
package com.obdaro.mlndata.content.warden

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import okhttp3.HttpUrl
import rx.Observable
import java.util.concurrent.ConcurrentHashMap

/**
 * The station's content service at https://DEFAULT_HOST: an app's settings and categories at
 * /feeds/app_{appId}/{phone|tablet}.json, its feeds at paths relative to /feeds/app_{appId}/ (or
 * absolute URLs). Answers are kept in memory and reused as the CachePolicy allows.
 */
class MlnContentSource(private val network: OkNetwork, private val converter: CategoryConverter) {
    companion object {
        const val DEFAULT_HOST = "content.mln.example"
    }

    class App(val settings: Map<String, String>, val categories: List<Category>)

    private class AppData(@Expose val settings: Map<String, JsonElement>?, @Expose val categories: List<Category?>?)

    private class FeedData(@Expose val articles: List<Article?>?)

    /**
     * Each entry pairs the time an answer was stored with the parsed object; a ConcurrentHashMap
     * is used because concurrent requests write to it from I/O threads.
     */
    private val cache = ConcurrentHashMap<HttpUrl, Pair<Long, Any>>()

    /**
     * The empty last segment gives a trailing slash, so resolve adds relative paths under
     * app_{appId}/ instead of replacing that segment: "phone.json" becomes
     * .../app_{appId}/phone.json.
     */
    private fun appRoot(appId: String) = HttpUrl.Builder().scheme("https").host(DEFAULT_HOST).addPathSegment("feeds").addPathSegment("app_$appId").addPathSegment("").build()

    /** Setting values that are not JSON strings or numbers are kept as their JSON text. */
    fun getApp(appId: String, appType: ContentWarden.AppType, policy: ContentWarden.CachePolicy): Observable<App> =
        fetch(appRoot(appId).resolve(appType.name.lowercase() + ".json")!!, policy, AppData::class.java).map { data ->
            App(data.settings.orEmpty().filterValues { !it.isJsonNull }.mapValues { (_, v) -> if (v.isJsonPrimitive) v.asString else v.toString() },
                converter.convert(data.categories))
        }

    fun getFeed(appId: String, path: String, policy: ContentWarden.CachePolicy): Observable<List<Article>> {
        // resolve returns null for text it can't turn into a URL; that becomes an error on the
        // stream rather than a thrown exception.
        val url = appRoot(appId).resolve(path) ?: return Observable.error(IllegalArgumentException("Bad feed path $path"))
        return fetch(url, policy, FeedData::class.java).map { it.articles.orEmpty().filterNotNull() }
    }

    /**
     * A cached answer younger than the policy's max age is served without a request; a failed
     * request falls back to the cached answer of any age, else fails.
     */
    private fun <T : Any> fetch(url: HttpUrl, policy: ContentWarden.CachePolicy, type: Class<T>): Observable<T> = Observable.defer {
        // Read inside defer, so each subscription checks the cache at that moment. With
        // CACHE_FIRST, an answer stored 3 minutes ago gives 180000 < 300000 and is served; at 6
        // minutes a request is made.
        val hit = cache[url]
        @Suppress("UNCHECKED_CAST") val cached = hit?.second as T?
        if (hit != null && System.currentTimeMillis() - hit.first < policy.maxAgeMs) {
            Observable.just(cached)
        } else {
            network.getUrl(url.toString()).compose(OkUtil.responseAsType(type))
                .doOnNext { cache[url] = System.currentTimeMillis() to it }
                .onErrorResumeNext { e -> if (cached != null) Observable.just(cached) else Observable.error(e) }
        }
    }
}
