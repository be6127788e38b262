/*
 * Binds a gallery teaser card in a stream list using one of three layouts: a single scaled image,
 * a fixed set of image views, or a horizontal scrolling strip. The companion factory inflates the
 * layout for a display format and returns the matching subclass. The shared base wires the title,
 * description, footer and share controls. The presenter pushes data in through the View setters,
 * and taps go back to it as openImage, share or navigate calls, which it answers by calling share
 * or navigate here to start an activity. Taps made while no presenter is attached are dropped.
 */
package com.obdaro.android.mln.app.ui.stream.content.image

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.bindView
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.util.MarginItemDecoration
import com.ixrotor.android.mln.views.AspectImageView
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.squareup.picasso.Picasso

abstract class GalleryTeaseViewHolder private constructor(itemView: View) :
    PresentableViewHolder<GalleryTeasePresenter.View, GalleryTeasePresenter>(itemView),
    GalleryTeasePresenter.View {

    private val titleView: TextView = itemView.bindView(R.id.title)
    private val descriptionView: TextView = itemView.bindView(R.id.description)
    private val footerView: StreamFooterViewGroup = itemView.bindView(R.id.stream_footer)
    /**
     * The share icon is tinted once, at construction, not on each bind.
     */
    private val shareView: ImageView = itemView.bindView<ImageView>(R.id.share)
        .also {
            it.setColorFilter(ContextCompat.getColor(context, R.color.share_icon_gray))
        }

    /**
     * Collects every ImageView in the card, and the share icon is one of them. Each gets an
     * openImage listener for its index, but the share listener set just below replaces the icon's,
     * so the order of those two steps matters.
     */
    private val imageViewList: List<ImageView> = (itemView as ViewGroup).allViews()
        .mapNotNull { it as? ImageView }
        .toList()

    init {
        imageViewList.forEachIndexed { index, imageView ->
            imageView.setOnClickListener {
                presenter?.openImage(index)
            }
        }
        shareView.setOnClickListener {
            presenter?.share()
        }

        // A tap that no clickable child handles reaches the card itself and navigates.
        itemView.setOnClickListener { presenter?.navigate() }
    }

    override fun setTitle(title: String?) {
        titleView.bindOrHide(title) { bindText -> text = bindText }
    }

    override fun setDescription(description: String?) {
        descriptionView.bindOrHide(description) { bindText -> text = bindText }
    }

    /**
     * A null pubDate is formatted as an empty string, so the footer still shows the image count.
     */
    override fun setFooter(imageCount: Int, pubDate: Long?, shareable: Boolean) {
        val pubDateDescription = pubDate?.let {
            DateUtils.formatElapsedTime(context.resources, it)
        }

        footerView.text = context.resources.getString(
            R.string.gallery_footer, imageCount, pubDateDescription ?: ""
        )

        // GONE rather than INVISIBLE, so a card that can't be shared leaves no gap for the icon.
        shareView.visibility = if (shareable) View.VISIBLE else View.GONE

    }

    override fun share(data: Shareable.Share) {
        context.startActivity(MlnUriIntents.shareIntent(context, data))
    }

    override fun navigate(screenType: ClickAction.ScreenType, contentUri: MlnUri, fallbackUrl: String?) {
        context.startActivity(MlnUriIntents.forScreen(context, screenType, contentUri, fallbackUrl))
    }

    private class SingleImage(itemView: View) : GalleryTeaseViewHolder(itemView) {

        /**
         * Subclass initializers run after the base init, so this listener replaces the indexed one
         * set there. A tap always opens index 0.
         */
        private val imageView: AspectImageView = itemView.bindView<AspectImageView>(R.id.image1)
            .also { view ->
                view.setOnClickListener {
                    presenter?.openImage(0)
                }
            }

        override fun setImages(images: List<ArticleImageData>) {
            // An empty list clears the image instead of leaving an old bitmap on a recycled
            // holder, and with no image to open a tap falls through to the card.
            imageView.isClickable = images.isNotEmpty()
            // The ratio is clamped before loading, e.g. 2.0 becomes 4/3 and 0.3 becomes 9/16. A
            // null ratio is passed through as null.
            images.firstOrNull()
                ?.let { data ->
                    imageView.loadImage(
                        data.url,
                        data.ratio?.let { ratio ->
                            MathUtils.clamp(ratio, MIN_IMAGE_RATIO, MAX_IMAGE_RATIO)
                        }
                    )
                }
                ?: imageView.clearImage()
        }

    }

    private class MultiImage(itemView: View) : GalleryTeaseViewHolder(itemView) {
        /**
         * These views are under tease_root, and the listeners set on them in init replace the base
         * ones. Indices here count from this list, so they may differ from the base list, which
         * also holds the share icon.
         */
        private val imageList: List<ImageView> = itemView.bindView<ViewGroup>(R.id.tease_root)
            .allViews()
            .mapNotNull { it as? ImageView }
            .toList()

        init {

            imageList.forEachIndexed { idx, imageView ->
                imageView.setOnClickListener {
                    presenter?.openImage(idx)
                }
            }
        }

        override fun setImages(images: List<ArticleImageData>) {
            // Only the first min(images.size, imageList.size) images are bound, e.g. 5 images into
            // 3 views binds 3 and 2 images into 3 views binds 2. Views past the image count are
            // cleared and made non-clickable, so a recycled holder shows nothing stale there.
            imageList.forEachIndexed { idx, view ->
                view.isClickable = idx < images.size
                if (idx >= images.size) {
                    // Cancels any load still in flight, so a late result can't fill a view that
                    // has just been cleared.
                    Picasso.get().cancelRequest(view)
                    view.setImageDrawable(null)
                }
            }
            // fit() sizes the decode to the view's measured bounds. The placeholder shows until
            // each load finishes.
            images.slice((0 until minOf(images.size, imageList.size)))
                .forEachIndexed { idx, dat ->
                    Picasso.get()
                        .load(dat.url)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .into(imageList[idx])
                }

        }


    }

    private class Scroller(
        itemView: View
    ) : GalleryTeaseViewHolder(itemView), GalleryScrollBinder.ClickListener,
        MarginItemDecoration.Augmentor {

        /**
         * The adapter is given this holder as its click listener, and onClick turns the tapped
         * position into openImage.
         */
        private val adapter: GalleryScrollBinder = GalleryScrollBinder(this)

        init {
            itemView.bindView<RecyclerView>(R.id.imageScrollView)
                .also { recyclerView ->
                    recyclerView.layoutManager = LinearLayoutManager(
                        context, RecyclerView.HORIZONTAL, false
                    )
                    recyclerView.adapter = adapter
                    // One decoration is added here, given tiny_pad and zero as its two specs.
                    recyclerView.addItemDecoration(
                        MarginItemDecoration(
                            MarginItemDecoration.Spec.newSpec(
                                context.resources.getDimension(R.dimen.tiny_pad)
                            ),
                            MarginItemDecoration.Spec.newSpec(0f)
                        )
                    )
                }
        }

        override fun setImages(images: List<ArticleImageData>) {
            adapter.setImages(images)
        }

        override fun onClick(position: Int) {
            presenter?.openImage(position)
        }

        /**
         * Zeroes all four sides of the rect it is handed.
         */
        override fun onAugmentMargins(outRect: Rect) {
            //we have no margins
            outRect.also {
                it.left = 0
                it.right = 0
                it.bottom = 0
                it.top = 0
            }
        }
    }

    companion object {
        /**
         * Image aspect ratios are clamped to between 0.5625 and about 1.333.
         */
        private const val MIN_IMAGE_RATIO = 9f / 16f
        private const val MAX_IMAGE_RATIO = 4f / 3f

        @JvmStatic
        fun factory(displayFormat: GalleryTeaseStreamData.DisplayFormat): ViewHolderFactory<GalleryTeaseViewHolder> {
            return object : ViewHolderFactory<GalleryTeaseViewHolder> {
                override fun createViewHolder(parent: ViewGroup): GalleryTeaseViewHolder {

                    // The inflated layout must contain every id the chosen subclass binds, or
                    // binding fails at construction.
                    val view = LayoutInflater.from(parent.context).inflate(displayFormat.layout, parent, false)

                    // Any format other than SINGLE or SCROLLER gets MultiImage.
                    return when (displayFormat) {
                        GalleryTeaseStreamData.DisplayFormat.SINGLE -> SingleImage(view)
                        GalleryTeaseStreamData.DisplayFormat.SCROLLER -> Scroller(view)
                        else -> MultiImage(view)
                    }
                }

                /**
                 * All three subclasses report the base class as their type.
                 */
                override fun getViewHolderType(): Class<GalleryTeaseViewHolder> {
                    return GalleryTeaseViewHolder::class.java
                }

            }
        }
    }


}
