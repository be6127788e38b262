/*
 * Renders one news-list tile in a stream: an optional hero header, a section title, a list of
 * article rows and a footer, and turns taps into presenter calls. The presenter pushes data
 * through the NewsListPresenter.View callbacks (setTint, setSectionName, setHeader, setStories)
 * and is reached again from onClick, which maps the tapped view to openHeader, openTile or
 * openArticle with a row index. Article rows live in ArticleHolder objects that are rebuilt only
 * when the row count changes and rebound on every setStories call. The tint stored by setTint is
 * applied to rows when they are created, so rows built before setTint keep the default tint of 0.
 * openCategory and openArticle launch activities from the item view's context.
 */
package com.obdaro.android.mln.app.ui.stream.newslist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.view.isVisible
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.mlndata.content.Category
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.StringUtils
import com.google.common.collect.ImmutableList
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso
import kotlin.math.min

/**
 * When hasHero is false the header is always hidden and the plain title group is shown, whatever
 * the header data holds.
 */
class NewsListViewHolder(itemView: View, private val hasHero: Boolean) :
        PresentableViewHolder<NewsListPresenter.View, NewsListPresenter>(itemView),
        NewsListPresenter.View,
        StreamTintHook.Tintable,
        View.OnClickListener {

    private val headerImageFrame: FrameLayout
    private val headerImage: ImageView
    private val headerMediaTypeImage: ImageView
    private val headerTitle: TextView
    private val headerBody: TextView
    private val titleGroup: Group
    private val tileTitle: TextView
    private val articleList: ViewGroup
    private val footerTitle: TextView
    /**
     * Last value passed to setTint, kept so that rows created later in setStories get the same
     * tint; it is 0 until setTint is called.
     */
    private var tint: Int = 0
    /**
     * Rows currently attached to articleList, in the same order as the stories bound to them;
     * onClick uses a row's position here as the article index.
     */
    private var articles: List<ArticleHolder> = emptyList()

    /**
     * Each lookup throws IllegalStateException naming the resource entry and expected type if the
     * view is missing or has another type. The header frame, title and footer all send clicks to
     * onClick.
     */
    init {
        headerImageFrame = itemView.findViewById<View>(R.id.header_image_frame) as? FrameLayout
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.header_image_frame)} and type ${FrameLayout::class.java.simpleName}")
        headerImageFrame.setOnClickListener(this)

        headerImage = itemView.findViewById<View>(R.id.header_image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.header_image)} and type ${ImageView::class.java.simpleName}")
        // The darken filter is set once here and stays on the image across every later bind.
        headerImage.setColorFilter(AppThemeTinter.darkenFilter())

        headerMediaTypeImage = itemView.findViewById<View>(R.id.header_media_type) as? ImageView ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.header_media_type)} and type ${ImageView::class.java.simpleName}")

        headerTitle = itemView.findViewById<View>(
                R.id.header_title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.header_title)} and type ${TextView::class.java.simpleName}")
        headerBody = itemView.findViewById<View>(R.id.header_body) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.header_body)} and type ${TextView::class.java.simpleName}")
        titleGroup = itemView.findViewById<View>(R.id.title_group) as? Group
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.title_group)} and type ${Group::class.java.simpleName}")
        tileTitle = itemView.findViewById<View>(R.id.title) as? TextView ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.title)} and type ${TextView::class.java.simpleName}")

        tileTitle.setOnClickListener(this)

        articleList = itemView.findViewById<View>(R.id.article_list) as? ViewGroup
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.article_list)} and type ${ViewGroup::class.java.simpleName}")
        footerTitle = itemView.findViewById<View>(R.id.footer_title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.footer_title)} and type ${TextView::class.java.simpleName}")
        footerTitle.setOnClickListener(this)
    }

    /**
     * Colors the title text, the header frame's foreground and the footer background. Article rows
     * that already exist are not retinted here; only rows created afterwards in setStories use the
     * new value.
     */
    override fun setTint(tint: Int) {
        tileTitle.setTextColor(tint.also { this.tint = it })
        AppThemeTinter(tint, false).also {
            it.tintForeground(headerImageFrame)
            footerTitle.background = it.tintDrawable(footerTitle.background)
        }
    }

    /**
     * The header and title group show the override name when one is given, while the footer always
     * formats the plain name into its string.
     */
    override fun setSectionName(name: String, overrideName: String?) {
        headerTitle.text = overrideName ?: name

        titleGroup.bindOrHide(overrideName ?: name) { titleTxt -> tileTitle.text = titleTxt }

        footerTitle.text = itemView.context.getString(R.string.featured_story_tile_title_fmt, name)
    }

    /**
     * Since && binds tighter than ||, the header is hidden when there is no hero or when there is
     * neither a background URL nor video media. For example, a video header with a null URL and
     * hasHero true is still shown, using the default video still.
     */
    override fun setHeader(header: NewsListData.Header) {
        if (header.backgroundUrl == null &&
                header.mediaType != MediaItem.MediaType.VIDEO ||
                !hasHero) {
            headerImageFrame.isVisible = false
            headerImage.isVisible = false
            headerMediaTypeImage.isVisible = false
            headerTitle.isVisible = false
            headerBody.isVisible = false
            titleGroup.isVisible = true
        } else {
            titleGroup.isVisible = false
            headerImageFrame.isVisible = true
            headerTitle.isVisible = true
            headerBody.bindOrHide(header.bodyText) { txt -> text = txt }
            // Reads headerTitle.text as set by setSectionName, so calling setSectionName first
            // gives the description the current name.
            headerImageFrame.contentDescription = "${headerTitle.text} ${header.bodyText}"
            headerMediaTypeImage.isVisible = header.mediaType == MediaItem.MediaType.VIDEO
            // The fallback is reached only for video headers, because a non-video header with a
            // null URL takes the hidden branch above.
            val backgroundUrl = header.backgroundUrl
                    ?: headerImage.context.resources.getString(R.string.default_video_still)
            headerImage.bindOrHide(backgroundUrl) { bgUrl ->
                Picasso.get()
                        .load(bgUrl)
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .fit()
                        .into(this)
            }
        }
    }

    /**
     * An empty list or an articleCount of 0 hides the whole list and returns early, leaving the
     * existing rows untouched for a later call.
     */
    override fun setStories(storyList: List<NewsListData.Story>, articleCount: Int) {
        if (storyList.isEmpty() || articleCount == 0) {
            articleList.isVisible = false
            return
        }

        articleList.isVisible = true

        // Example: articleCount 3 with 5 stories gives 3 rows. articleCount 5 with 2 stories gives
        // 2 rows.
        val itemCount = min(articleCount, storyList.size)

        // Rows are inflated and tinted only when the row count changes, and bound on every call.
        // Their order in articles matches story order, which onClick relies on for the index.
        if (articles.size != itemCount) {
            // Old rows are removed before new ones are inflated, so articleList and articles stay
            // the same length and in the same order.
            articleList.removeAllViews()

            articles = ImmutableList.Builder<ArticleHolder>().also {
                val inflater = LayoutInflater.from(itemView.context)
                for (i in 0 until itemCount) {
                    val view = inflater.inflate(R.layout.news_list_article_cell, articleList, false)
                    articleList.addView(view)

                    val holder = ArticleHolder(view)
                    holder.itemView.setOnClickListener(this)

                    it.add(holder)
                }
            }.build()

            // Uses the stored tint, because setTint may have run before these rows existed.
            val tinter = AppThemeTinter(tint, false)
            articles.forEach { tinter.tintForeground(it.itemView) }
        }

        for (i in 0 until itemCount) {
            val story = storyList[i]
            articles[i].setStory(story)
        }

        for (i in storyList.size until articles.size) {
            articles[i].hide()
        }
    }

    /**
     * Records a category-open event on the existing session before starting the category activity.
     */
    override fun openCategory(category: Category, targetUri: MlnUri) {
        val context = itemView.context
        MLNSession.getExistingInstance(context).let { session ->
            session.recordEvent(session.eventFactory.createCategoryOpenEvent(category))
        }

        context.startActivity(MlnUriIntents.forCategory(context, targetUri))
    }

    /**
     * The subcategory intent is always launched. When the URI has an article filter, the article
     * intent is launched with it. Autoplay is passed as true only when ExoUtils reports autoplay
     * and the DISABLE_TEASE_CLICK_TO_PLAY setting is not truthy. A missing setting counts as
     * false.
     */
    override fun openArticle(targetUri: MlnUri) {
        val context = itemView.context
        val tabIntent = MlnUriIntents.forSubcategory(context, targetUri)
        if (targetUri.articleFilter != null) {

            val articleIntent = MlnUriIntents.forArticle(context,
                    targetUri,
                    ExoUtils.getAutoPlay(context) &&
                            !(MobileLocalNews.getSettingRetriever().getSetting(
                                    "DISABLE_TEASE_CLICK_TO_PLAY",
                                    StringUtils::testIntegerTruth
                            ) ?: false))

            MlnUriIntents.launchIntents(context, tabIntent, articleIntent)
        } else {
            MlnUriIntents.launchIntents(context, tabIntent)
        }
    }

    /**
     * Clicks are ignored while no presenter is attached. The header, title and footer are matched
     * by id, and any other view is matched by identity against the article rows. The return inside
     * the loop exits onClick once a row is found.
     */
    override fun onClick(v: View) {
        presenter?.let { presenter ->
            when (v.id) {
                headerImageFrame.id -> presenter.openHeader()
                footerTitle.id, tileTitle.id -> presenter.openTile()
                else -> {
                    articles.forEachIndexed { index, articleHolder ->
                        if (articleHolder.itemView == v) {
                            presenter.openArticle(index)
                            return
                        }
                    }
                }
            }
        }
    }

    /**
     * Wraps one inflated article row and looks up its views once, with the same fail-fast checks
     * as the outer holder.
     */
    private class ArticleHolder(val itemView: View) {
        private val titleView: TextView = itemView.findViewById<View>(R.id.article_title) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.article_title)} and type ${TextView::class.java.simpleName}")
        private val bodyView: TextView = itemView.findViewById<View>(R.id.article_body) as? TextView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.article_body)} and type ${TextView::class.java.simpleName}")
        private val imageView: ImageView = itemView.findViewById<View>(R.id.article_image) as? ImageView
                ?: throw IllegalStateException("Unable to find view with id ${itemView.resources.getResourceEntryName(
                        R.id.article_image)} and type ${ImageView::class.java.simpleName}")
        private val mediaTypeImageView: ImageView = itemView.findViewById<View>(R.id.article_media_type) as? ImageView ?: throw IllegalStateException(
                "Unable to find view with id ${itemView.resources.getResourceEntryName(R.id.article_media_type)} and type ${ImageView::class.java.simpleName}")

        /**
         * Makes the row visible again in case hide() was called on it earlier. Video stories
         * always load an image, falling back to the default video still and showing the media-type
         * badge. Other stories bind the image only through bindOrHide on imageUrl and hide the
         * badge.
         */
        fun setStory(story: NewsListData.Story) {
            itemView.isVisible = true
            titleView.text = story.title
            bodyView.bindOrHide(story.body) { body -> text = body }

            if (story.mediaType == MediaItem.MediaType.VIDEO) {
                Picasso.get()
                        .load(
                                story.imageUrl
                                        ?: itemView.context.resources.getString(R.string.default_video_still)
                        )
                        .centerCrop()
                        .fit()
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageView)
                mediaTypeImageView.visibility = View.VISIBLE
            } else {
                imageView.bindOrHide(story.imageUrl) { url ->
                    Picasso.get()
                            .load(url)
                            .centerCrop()
                            .fit()
                            .placeholder(R.drawable.image_placeholder)
                            .into(this)
                }
                mediaTypeImageView.visibility = View.GONE
            }


        }

        fun hide() {
            itemView.isVisible = false
        }
    }

    /**
     * hasHero is fixed per factory and passed to every holder it creates. Each holder inflates
     * news_list_widget without attaching it to the parent, leaving attachment to the caller.
     */
    class Factory(private val hasHero: Boolean) : ViewHolderFactory<NewsListViewHolder> {
        override fun getViewHolderType(): Class<NewsListViewHolder> = NewsListViewHolder::class.java

        override fun createViewHolder(parent: ViewGroup): NewsListViewHolder =
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.news_list_widget, parent, false)
                        .let { NewsListViewHolder(it, hasHero) }
    }
}
