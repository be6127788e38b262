/*
 * Presents a news list stream item by filling a shared NewsListData with a header and a story list
 * from the FeedInteractor, then pushing them to a weakly held view. prepare completes at once when
 * stories are already stored or the provider is a Subcategory with zero items. Otherwise it keeps
 * the listener and starts a fetch. onContentRetrieved or onNoContent then writes the results into
 * NewsListData, completes and clears the listener, and refreshes any attached view. attachView
 * replays the stored state, detach drops the view and cancels the fetch, and taps are routed to
 * the view's openArticle or openCategory.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import com.obdaro.android.mln.app.interactor.FeedInteractor
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.uri.MlnWrappedUri
import com.google.android.exoplayer2.util.Util
import com.google.common.collect.FluentIterable
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.streams.adapter.ListPresenter
import com.ixrotor.android.mln.streams.adapter.StreamAdapter
import com.ixrotor.android.mln.streams.adapter.preparable.Preparable
import java.util.Formatter
import java.util.Locale

class NewsListPresenter(
        private val streamData: NewsListData,
        private val interactor: FeedInteractor
) : ListPresenter<NewsListPresenter.View>,
        Preparable,
        FeedInteractor.Receiver {
    
    /**
     * canCreate accepts only data whose hasHero equals the given flag, so a hero factory and a
     * non-hero factory can split the lists between them. Each presenter gets its own
     * FeedInteractor.Impl.
     */
    class Factory(
            private val contentRetriever: ContentRetriever,
            private val dataHasHero: Boolean
    ) : StreamAdapter.PresenterFactory<NewsListData, View, NewsListPresenter> {
        override fun createPresenter(data: NewsListData): NewsListPresenter {
            return NewsListPresenter(data, FeedInteractor.Impl(contentRetriever))
        }

        override fun canCreate(data: NewsListData): Boolean =
                data.hasHero == dataHasHero
    }

    interface View {
        fun setSectionName(name: String, overrideName: String?)
        fun setStories(storyList: List<NewsListData.Story>, articleCount: Int)
        fun setHeader(header: NewsListData.Header)
        fun openArticle(targetUri: MlnUri)
        fun openCategory(category: Category, targetUri: MlnUri)
    }

    /**
     * The view is held through WeakRef, so the presenter does not keep a view alive. Every call
     * goes through ?. and does nothing once the view is gone or was never attached.
     */
    private var viewRef: View? by WeakRef(null)

    /**
     * This is non-null only while a fetch started by prepare is pending. Both callbacks clear it
     * after completing, so the listener is told only once.
     */
    private var prepListener: Preparable.PrepListener? = null

    /**
     * The hero header takes the first article when it has a background image, so that article is
     * not counted. For example, articleCount 5 with a hero and an image gives 4, and without an
     * image it gives 5.
     */
    private val storyCount: Int
        get() {
            val header = streamData.header
            return if (streamData.hasHero && header.backgroundUrl != null)
                streamData.articleCount - 1
            else
                streamData.articleCount
        }

    fun openHeader() {
        viewRef?.openArticle(streamData.header.uri)
    }

    fun openTile() {
        viewRef?.openCategory(streamData.baseCategory, streamData.uri)
    }

    /**
     * An index past the end of the list, such as index 3 in a 3-story list, opens the stream's own
     * uri instead.
     */
    fun openArticle(index: Int) {
        viewRef?.let {
            val storyList = streamData.storyList
            if (storyList.size - 1 >= index) {
                it.openArticle(storyList[index].uri)
            } else {
                it.openArticle(streamData.uri)
            }
        }
    }

    override fun prepare(listener: Preparable.PrepListener) {
        val provider = streamData.provider
        if (streamData.storyList.isNotEmpty()) {
            listener.onPrepComplete()
        } else {
            // A Subcategory that reports zero items skips the fetch and gets the placeholder
            // header, which uses defaultHeaderImage and bodyText.
            val subcategory = provider as? Subcategory
            if (subcategory != null && subcategory.itemCount == 0) {
                streamData.header = createHeader(null, 0)
                listener.onPrepComplete()
                return
            }
            // The listener is stored before getContent because the Receiver callbacks are what
            // complete it.
            prepListener = listener
            interactor.getContent(streamData.provider, this)
        }
    }

    override fun cancelPrepare() {
        interactor.cancel()
    }

    /**
     * Each article becomes a Story whose uri is the stream uri wrapped with the article guid.
     */
    override fun onContentRetrieved(articles: List<Article>) {
        var storyList: List<NewsListData.Story> =
                FluentIterable.from(articles)
                        .transform { article ->
                            val uri = MlnWrappedUri.from(streamData.uri).withArticle(article.guid).build()
                            var duration: String? = null

                            if (!article.media.isEmpty()) {
                                val mediaEntry = article.media[0].entry
                                if (mediaEntry != null) {
                                    val formatBuilder = StringBuilder()
                                    val formatter = Formatter(formatBuilder, Locale.getDefault())
                                    // Only a video primary item with a positive duration gets a
                                    // duration label. The value is multiplied by 1000 to give
                                    // milliseconds to Util.getStringForTime, so 95 becomes
                                    // "01:35". Other articles keep a null duration.
                                    if (article.primaryMediaType == MediaItem.MediaType.VIDEO && mediaEntry.duration > 0) {
                                        duration = Util.getStringForTime(formatBuilder, formatter, mediaEntry.duration * 1000L)
                                    }
                                }
                            }

                            NewsListData.Story(uri,
                                    article.title,
                                    article.summary,
                                    article.thumbnailImage,
                                    article.primaryMediaType,
                                    duration)
                        }
                        .toList()

        // With a hero, the first story becomes the header and is removed from the list. For
        // example, 6 retrieved stories give a header from story 0 plus a list of 5. Without a
        // hero, all stories stay in the list and the header is unchanged.
        if (storyList.isNotEmpty()) {
            val story = storyList[0]
            val firstStoryIdx: Int
            if (streamData.hasHero) {
                streamData.header = createHeader(story, storyList.size)
                firstStoryIdx = 1
            } else {
                firstStoryIdx = 0
            }

            storyList = storyList.subList(firstStoryIdx, storyList.size)
        }
        // The list is copied into an ImmutableList, so the stored list is no longer a subList view
        // of the mapped list.
        streamData.storyList = ImmutableList.copyOf(storyList)

        prepListener?.onPrepComplete()
        prepListener = null

        viewRef?.run {
            setHeader(streamData.header)
            setStories(streamData.storyList, storyCount)
        }

    }

    /**
     * An empty result stores no stories and the placeholder header, then completes and refreshes
     * just like a successful fetch.
     */
    override fun onNoContent() {
        streamData.storyList = emptyList()
        streamData.header = createHeader(null, 0)

        prepListener?.onPrepComplete()
        prepListener = null

        viewRef?.run {
            setHeader(streamData.header)
            setStories(streamData.storyList, storyCount)
        }
    }

    /**
     * The stored state is replayed straight away. Before prepare has finished, this can show an
     * empty list and the existing header.
     */
    override fun attachView(view: View) {
        viewRef = view
        view.run {
            setSectionName(streamData.subcategoryName, streamData.overrideTitle)
            setHeader(streamData.header)
            setStories(streamData.storyList, storyCount)
        }
    }

    override fun detach() {
        viewRef = null

        interactor.cancel()
    }

    override fun getViewType(): Class<View> {
        return View::class.java
    }

    /**
     * The image is defaultHeaderImage when storyCount is below 1, null when the list has no hero,
     * and the source image otherwise. The uri and title fall back to the stream uri and bodyText
     * when source is null.
     */
    private fun createHeader(source: NewsListData.Story?,
                             storyCount: Int): NewsListData.Header {
        val defaultImage: String?
        defaultImage = if (storyCount < 1)
            streamData.defaultHeaderImage
        else
            if (!streamData.hasHero) {
                null
            } else {
                source?.imageUrl
            }

        val uri = source?.uri ?: streamData.uri

        val title = source?.title ?: streamData.bodyText
        val mediaType = source?.mediaType
        val mediaTypeText = source?.mediaTypeText
        return NewsListData.Header(uri, title, defaultImage, mediaType, mediaTypeText)
    }
}
