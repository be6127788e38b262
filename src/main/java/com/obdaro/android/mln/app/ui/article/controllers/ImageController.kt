/*
 * Binds an article's images to a native view. The first image loads at its own aspect ratio, a
 * photo-count header appears when there is more than one image, and a tap records a media-view
 * event and opens either a gallery or a single-image viewer. The gallery listener is built in bind
 * and kept in a field, so setCardMode can swap between it and a footer listener; unbind clears it.
 * In card mode, taps on both the image and the root view go to the footer listener.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.HybridArticleViewHolder
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.views.CropImageView

class ImageController(nativeView: View) : NativeController(nativeView),
        HybridArticleViewHolder.CardProgressListener {

    private val imageView: CropImageView =
            nativeView.findViewById<View>(R.id.image_view) as? CropImageView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.image_view)} and type ${CropImageView::class.java.simpleName}")

    private val galleryText: TextView =
            nativeView.findViewById<View>(R.id.gallery_text) as? TextView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.gallery_text)} and type ${TextView::class.java.simpleName}")

    private val galleryIconView: ImageView =
            nativeView.findViewById<View>(R.id.gallery_icon) as? ImageView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.gallery_icon)} and type ${ImageView::class.java.simpleName}")

    /**
     * Held between bind and unbind so that leaving card mode can reattach it; it is null before
     * bind and after unbind.
     */
    private var galleryListener: View.OnClickListener? = null

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        // Copied into a list so that its size and first item can be read repeatedly, including
        // later inside the click listener.
        val mediaItems = article.getMedia(MediaItem.MediaType.IMAGE).toList()

        // The header and icon show only for two or more images; with one image or none they are
        // hidden.
        showGallery(mediaItems.size > 1, mediaItems.size)

        var eventUrl: String? = null
        mediaItems.firstOrNull()?.entry?.let { mediaEntry ->
            // Fall back to a 16:9 ratio when the entry has no usable size
            val aspectRatio = if (mediaEntry.width > 0 && mediaEntry.height > 0) {
                // The ratio is height over width, for example 1080 / 1920 = 0.5625.
                mediaEntry.height.toFloat() / mediaEntry.width
            } else {
                0.5625f
            }
            // Kept for the event, so the listener can name the image even when the article has no
            // title.
            eventUrl = mediaEntry.url
            imageView.loadImage(mediaEntry.url, aspectRatio)
        }

        galleryListener = View.OnClickListener {
            val context = nativeView.context

            // The title falls back to the image URL and then to "Unknown"; the URL falls back to
            // "Unknown" when there is no image.
            recordMediaViewEvent(subcategory.parent, subcategory, article.title
                    ?: eventUrl ?: "Unknown", eventUrl ?: "Unknown", MediaItem.MediaType.IMAGE)

            // Several images open the gallery; one image or none opens the image viewer for the
            // same content URI.
            val intent = if (mediaItems.size > 1) {
                GalleryActivity.newIntent(context, article.clickAction.contentUri, false)
            } else {
                MlnUriIntents.forImageViewer(context, article.clickAction.contentUri)
            }

            context.startActivity(intent)
        }

        // In card mode the image keeps the footer listener that setCardMode set, so the gallery
        // listener is not attached here.
        if (!isCardMode) {
            imageView.setOnClickListener(galleryListener)
        }

        configureTitle(titleView, article.title)
    }

    override fun unbind() {
        super.unbind()
        // In card mode the image's listener is the footer one, and it is left in place.
        if (!isCardMode) {
            imageView.setOnClickListener(null)
        }
        galleryListener = null
    }

    override fun setCardMode(shouldBeCard: Boolean, footerListener: View.OnClickListener) {
        // A repeated call with the current mode is ignored, so the listeners are not reset.
        if (shouldBeCard == isCardMode) {
            return
        }

        when {
            shouldBeCard -> {
                cardModePaddingView.visibility = View.VISIBLE
                imageView.setOnClickListener(footerListener)
                nativeView.setOnClickListener(footerListener)
            }

            // Leaving card mode restores the gallery listener, which is null if unbind ran first.
            !shouldBeCard -> {
                cardModePaddingView.visibility = View.GONE
                nativeView.setOnClickListener(null)
                imageView.setOnClickListener(galleryListener)
            }
        }

        // Updated last, so bind and unbind see the new mode on their next call.
        isCardMode = shouldBeCard
    }

    private fun showGallery(shouldShow: Boolean, size: Int) {
        val visibility = if (shouldShow) View.VISIBLE else View.GONE
        // The count chooses the plural form and is also passed, as a string, as the format
        // argument.
        val headerText = nativeView.context.resources.getQuantityString(
            R.plurals.gallery_header_photo,
            size,
            size.toString())
        galleryText.text = headerText
        galleryText.setVisibility(visibility)
        galleryIconView.setVisibility(visibility)
    }

    /**
     * Forwards the holder's card-transition progress to the image view's preview.
     */
    override fun onCardProgress(percentCard: Float) {
        imageView.setPreviewPercent(percentCard)
    }
}
