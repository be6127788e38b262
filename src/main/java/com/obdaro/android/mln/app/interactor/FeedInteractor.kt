/*
 * Loads one feed's articles and delivers them sorted by Articles.compare on the main thread. Each
 * getContent cancels the one before it, so only the latest receiver is called. Errors and empty
 * feeds both end in onNoContent, so the receiver never gets an empty list.
 */
package com.obdaro.android.mln.app.interactor

import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.FeedPathProvider
import com.obdaro.mlndata.content.util.Articles
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

/** Fetches the articles of a feed, newest first; a failed or empty feed is "no content". */
interface FeedInteractor {
    fun getContent(provider: FeedPathProvider, receiver: Receiver)
    fun cancel()

    interface Receiver {
        fun onContentRetrieved(articles: List<Article>)
        fun onNoContent()
    }

    class Impl(private val retriever: ContentRetriever) : FeedInteractor {
        private var subscription: Subscription? = null

        override fun getContent(provider: FeedPathProvider, receiver: Receiver) {
            // Unsubscribing the previous request keeps a slow, stale feed from calling its
            // receiver after a newer request has begun.
            cancel()
            subscription = retriever.getContent(provider)
                    .toSortedList(Articles::compare)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ articles ->
                        if (articles.isEmpty()) receiver.onNoContent() else receiver.onContentRetrieved(articles)
                    }, { throwable ->
                        Timber.w(throwable, "Unable to get content for %s", provider.paths)
                        // An error is logged with the feed's paths and is then treated like an
                        // empty feed.
                        receiver.onNoContent()
                    })
        }

        override fun cancel() {
            subscription?.unsubscribe()
            subscription = null
        }
    }
}
