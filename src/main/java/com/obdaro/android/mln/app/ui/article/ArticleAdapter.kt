/*
 * Builds the rows of a RecyclerView of articles. Each article is wrapped with its subcategory, a
 * last-item flag and up to three randomly picked related articles. getItemViewType returns a
 * layout resource id chosen from the article's primary media type and whether it has an image.
 * onCreateViewHolder uses that same id both to inflate the native layout into an ArticleViewGroup
 * and to pick the matching controller. The attach, detach, recycle and failed-recycle callbacks
 * pass through to the holder's setVisibility and unbind.
 */
package com.obdaro.android.mln.app.ui.article

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.controllers.AudioController
import com.obdaro.android.mln.app.ui.article.controllers.AudioImagelessController
import com.obdaro.android.mln.app.ui.article.controllers.ImageController
import com.obdaro.android.mln.app.ui.article.controllers.ImagelessController
import com.obdaro.android.mln.app.ui.article.controllers.NativeController
import com.obdaro.android.mln.app.ui.article.controllers.VideoController
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.views.ArticleViewGroup
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem.MediaType
import com.ixrotor.android.mln.kotlin.extensions.setSize

class ArticleAdapter : RecyclerView.Adapter<HybridArticleViewHolder>() {
    interface HybridArticleAdapterViewHolder {
        fun bind(data: StreamArticleData)
        fun setVisibility(isVisible: Boolean)
        fun unbind()
    }

    data class StreamArticleData(
        val article: Article,
        val subcategory: Subcategory,
        val isLastArticle: Boolean,
        val relatedData: List<RelatedData>
    )

    data class RelatedData(
        val title: String?,
        val summary: String?,
        val imageUrl: String?,
        val clickAction: ClickAction,
        val dataIndex: Int
    ) {
        companion object {
            /**
             * imageUrl is the URL of the article's first IMAGE media entry, or null when there is
             * none. dataIndex is the article's position in the full list, not its place among the
             * related items.
             */
            @JvmStatic
            fun fromArticle(article: Article, index: Int): RelatedData =
                RelatedData(
                    title = article.title,
                    summary = article.summary,
                    imageUrl = article.getMedia(MediaType.IMAGE).firstOrNull()?.entry?.url,
                    clickAction = article.clickAction,
                    dataIndex = index,
                )
        }
    }

    private var data: List<StreamArticleData> = emptyList()

    /**
     * Each article gets its own related list, shuffled separately, so every call reshuffles. With
     * 4 articles, article 1 can only draw indexes 0 and 3, so it gets two related items. The last
     * article only excludes itself. isLastArticle is true only at index size - 1.
     */
    fun setData(articles: List<Article>, subcategory: Subcategory) {
        data = articles.asSequence()
            .withIndex()
            .map { (index, it) ->
                StreamArticleData(
                    article = it,
                    subcategory = subcategory,
                    isLastArticle = index == articles.size - 1,
                    relatedData = getRelatedArticles(index, articles)
                )
            }
            .toList()

        // The whole list is replaced without diffing, so a full refresh is signalled.
        notifyDataSetChanged()
    }

    /**
     * Out-of-range positions return null rather than throwing.
     */
    fun getArticle(position: Int): Article? =
        if (position < 0 || itemCount <= position) null else data[position].article

    override fun getItemCount() = data.size

    /**
     * The returned view type is a layout resource id, which onCreateViewHolder maps back to a
     * controller. Any new id added here must also be handled there. The when has no else branch,
     * so it must cover every MediaType value to compile.
     */
    override fun getItemViewType(position: Int): Int {
        val item = data[position]
        return when (item.article.primaryMediaType) {
            MediaType.IMAGE -> {
                if (item.article.hasImage()) R.layout.article_media_image else R.layout.article_media_imageless
            }
            MediaType.VIDEO -> R.layout.article_media_video
            MediaType.AUDIO -> {
                if (item.article.hasImage()) R.layout.article_media_audio else R.layout.article_media_audio_imageless
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HybridArticleViewHolder {
        val articleLayout = ArticleViewGroup(parent.context).apply {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTint(MobileLocalNews.getAppThemeTinter().color)
        }

        // The view is inflated with articleLayout as parent so its layout params resolve against
        // it. It is not attached here; setNativeLayout places it instead.
        val nativeLayout = LayoutInflater.from(parent.context).inflate(viewType, articleLayout, false)
        articleLayout.setNativeLayout(nativeLayout)

        // Every layout id from getItemViewType has a controller. Any other view type throws
        // IllegalStateException, and the message includes the resource name.
        val controller: NativeController = when (viewType) {
            R.layout.article_media_audio -> AudioController(nativeLayout)
            R.layout.article_media_audio_imageless -> AudioImagelessController(nativeLayout)
            R.layout.article_media_image -> ImageController(nativeLayout)
            R.layout.article_media_imageless -> ImagelessController(nativeLayout)
            R.layout.article_media_video -> VideoController(nativeLayout)
            else ->
                error("How the hell bruh. What even is $viewType:${articleLayout.context.resources.getResourceName(viewType)}")
        }

        return HybridArticleViewHolder(articleLayout, controller)
    }

    override fun onBindViewHolder(holder: HybridArticleViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun onViewAttachedToWindow(holder: HybridArticleViewHolder) {
        super.onViewAttachedToWindow(holder)
        // The holder is told it is on screen only while it is attached to the window.
        holder.setVisibility(true)
    }

    override fun onViewDetachedFromWindow(holder: HybridArticleViewHolder) {
        super.onViewDetachedFromWindow(holder)
        holder.setVisibility(false)
    }

    override fun onViewRecycled(holder: HybridArticleViewHolder) {
        super.onViewRecycled(holder)
        // Releases the holder's bound data before it is reused for another position.
        holder.unbind()
    }

    override fun onFailedToRecycleView(holder: HybridArticleViewHolder): Boolean {
        // Returning true after unbinding lets RecyclerView recycle the view even though it
        // reported it could not.
        holder.unbind()
        return true
    }

    // Picks up to three random articles, skipping the current one and the one right after it
    private fun getRelatedArticles(basePosition: Int, articles: List<Article>): List<RelatedData> =
        articles.asSequence()
            .withIndex()
            .filter { (index, _) -> index != basePosition && index != (basePosition + 1) }
            .shuffled()
            .take(3)
            .map { (index, article) -> RelatedData.fromArticle(article, index) }
            .toList()
}
