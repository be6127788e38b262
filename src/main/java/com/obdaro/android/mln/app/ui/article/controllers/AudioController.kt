/*
 * Binds an article with audio media to a native card view. Taps on the play icon or its background
 * record a media-view event and start the audio service, the first image fills a cropping image
 * view, and the title gets a tinted speaker icon in front. The views are looked up once at
 * construction and the constructor throws if one is missing or has the wrong type. bind sets the
 * click listeners and unbind clears them. Card progress from the holder is passed on to the image
 * view as a preview percent.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.article.HybridArticleViewHolder
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.views.CropImageView
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class AudioController(nativeView: View) : NativeController(nativeView),
        HybridArticleViewHolder.CardProgressListener {

    /**
     * Resolved at construction; a missing id or a view that is not a CropImageView fails at once,
     * with the resource entry name in the message.
     */
    private val imageView: CropImageView =
            nativeView.findViewById<View>(R.id.image_view) as? CropImageView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.image_view)} and type ${CropImageView::class.java.simpleName}")

    /**
     * The tint filter is applied once here, so the icon keeps the theme tint that was current when
     * the controller was built.
     */
    private val playIcon: ImageView = (nativeView.findViewById<View>(R.id.audio_play_icon) as? ImageView)
            ?.also {
                it.setColorFilter(MobileLocalNews.getAppThemeTinter().tintFilter())
            }
            ?: throw IllegalStateException(
                    "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_play_icon)} and type ${ImageView::class.java.simpleName}")

    private val playBackground: ImageView =
            nativeView.findViewById<View>(R.id.audio_background) as? ImageView
                    ?: throw IllegalStateException(
                            "Unable to find view with id ${nativeView.resources.getResourceEntryName(R.id.audio_background)} and type ${ImageView::class.java.simpleName}")

    /**
     * Built once per controller and reused on every bind, since the drawable and its tint don't
     * depend on the article.
     */
    private val icon = getIcon()

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        // One listener is shared by both tap targets, so either target records the same event and
        // starts the same audio.
        val listener = View.OnClickListener {
            // The event is recorded only when the first audio item has a URL; the title falls back
            // to that URL, so an untitled article logs its audio URL as its title.
            article.getMedia(MediaItem.MediaType.AUDIO)
                    .firstOrNull()
                    ?.entry?.url?.let { audioUrl ->
                val title = article.title ?: audioUrl
                recordMediaViewEvent(subcategory.parent, subcategory, title, audioUrl, MediaItem.MediaType.AUDIO)
            }

            val contentUri = article.clickAction.contentUri
            // Playback starts only when the click action's content URI has an article filter;
            // otherwise a short toast is shown, after any event has already been recorded.
            if (contentUri.articleFilter != null) {
                AudioService.startAudio(nativeView.context, contentUri)
            } else {
                Toast.makeText(nativeView.context, "Unable to get audio source.", Toast.LENGTH_SHORT).show()
            }
        }

        playIcon.setOnClickListener(listener)
        playBackground.setOnClickListener(listener)

        val imageUrl = article.getMedia(MediaItem.MediaType.IMAGE)
                .firstOrNull()
                ?.entry
                ?.url

        // The first image's URL, which is null when the article has no image, goes to bindOrHide,
        // and the block loads it with a ratio of 1f, centered.
        imageView.bindOrHide(imageUrl) {
            loadImage(it, 1f, Gravity.CENTER)
        }

        // The title is prefixed with the icon span plus a space, so an empty icon string still
        // leaves a leading space.
        configureTitle(
                titleView,
                SpannableStringBuilder().append(icon).append(" "),
                article.title)
    }

    /**
     * Clearing both listeners drops the lambda that captured the previous article and subcategory.
     */
    override fun unbind() {
        super.unbind()
        playIcon.setOnClickListener(null)
        playBackground.setOnClickListener(null)
    }

    /**
     * Sizes the drawable to its intrinsic bounds, which ImageSpan uses to draw it, and places it
     * over a one-character placeholder; if the drawable is null the result is an empty string.
     */
    private fun getIcon(): SpannableString {
        val playIcon = AppThemeTinter.getDrawable(
                nativeView.context,
                R.drawable.ic_volume_up_white_18dp,
                MobileLocalNews.getAppThemeTinter().color)

        playIcon?.setBounds(0, 0, playIcon.intrinsicWidth, playIcon.intrinsicHeight)

        return playIcon?.let {
            SpannableString(" ").apply {
                setSpan(ImageSpan(it), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        } ?: SpannableString("")
    }

    /**
     * Forwards the holder's card-transition progress to the image view's preview percent.
     */
    override fun onCardProgress(percentCard: Float) {
        imageView.setPreviewPercent(percentCard)
    }
}
