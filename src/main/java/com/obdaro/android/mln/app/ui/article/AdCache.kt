/*
 * Caches article ad requests per targeting key in an LRU cache, starting the fold, footer and
 * related ad loads as soon as a missing key is looked up. Each Entry wraps one hot, replayed
 * request, so a later loadAd receives the combined result even if loading already finished. When
 * the cache drops an entry, clear stops its request and destroys any ads no caller claimed.
 */
package com.obdaro.android.mln.app.ui.article

import android.content.Context
import android.util.LruCache
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.android.mln.ads.mediation.AdManager
import com.obdaro.android.mln.ads.mediation.AdResponse
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable

class AdCache(
    context: Context,
    private val adManager: AdManager,
    maxItems: Int
) : LruCache<AdTargeting, AdCache.Entry>(maxItems) {

    private val contextRef by WeakRef(context)

    /**
     * LruCache.get calls this on a miss. Returning null when the context is no longer held makes
     * get return null and caches nothing.
     */
    override fun create(key: AdTargeting): Entry? {
        val context = contextRef ?: return null

        val foldObs = adManager.createFoldMediator(ContextId.ARTICLE, key)
                .request(context)
                .map(ArticlePlacements::Fold)

        val footerObs = adManager.createFooterMediator(ContextId.ARTICLE, key)
                .request(context)
                .map(ArticlePlacements::Footer)

        val relatedObs = adManager.createRelatedMediator(ContextId.ARTICLE, key)
                .request(context)
                .map(ArticlePlacements::Related)

        // scan starts from the empty ArticleAds and fills one slot per emission. If all three
        // requests complete without emitting, last still yields the all-null seed.
        val articleAdRequest = Observable.merge(foldObs, footerObs, relatedObs)
                .scan(ArticleAds()) { ads, placements ->
                    when (placements) {
                        is ArticlePlacements.Fold -> ads.copy(fold = placements.ad)
                        is ArticlePlacements.Footer -> ads.copy(footer = placements.ad)
                        is ArticlePlacements.Related -> ads.copy(related = placements.ad)
                    }
                } // Publishes every update
                .last() // Only emit the final combined result

        return Entry(articleAdRequest)
    }

    /**
     * Runs on eviction, on explicit remove and on replacement by put, so every displaced entry
     * releases its request.
     */
    override fun entryRemoved(evicted: Boolean, key: AdTargeting, oldValue: Entry, newValue: Entry?) {
        oldValue.clear()
    }

    private sealed class ArticlePlacements {
        class Fold(val ad: AdResponse.Mixed) : ArticlePlacements()
        class Footer(val ad: AdResponse.Mixed) : ArticlePlacements()
        class Related(val ad: AdResponse.Related) : ArticlePlacements()
    }

    data class ArticleAds(
            val fold: AdResponse.Mixed? = null,
            val footer: AdResponse.Mixed? = null,
            val related: AdResponse.Related? = null
    )

    class Entry(adRequest: Observable<ArticleAds>) {

        private var adResponse: ArticleAds? = null

        private var isClaimed = false

        /**
         * replay(1) keeps the latest combined value, so a subscriber that arrives after completion
         * still receives it.
         */
        private val hotRequest = adRequest.doOnNext { adResponse = it }.replay(1)

        /**
         * Connecting in the constructor starts the ad requests when the entry is created, before
         * any loadAd call.
         */
        private val connectSubscription = hotRequest.connect()

        fun loadAd() = when {
            connectSubscription.isUnsubscribed ->
                throw IllegalStateException("Unable to load ad from cleared entry")

            else -> {
                // Hands ownership of the ads to the caller, so clear will not destroy them.
                isClaimed = true
                hotRequest.asObservable().toSingle()
            }
        }

        internal fun clear() {
            connectSubscription.unsubscribe()

            if (!isClaimed) {
                adResponse?.fold?.onDestroy()
                adResponse?.footer?.onDestroy()
                adResponse?.related?.onDestroy()
            }

            adResponse = null
        }
    }
}
