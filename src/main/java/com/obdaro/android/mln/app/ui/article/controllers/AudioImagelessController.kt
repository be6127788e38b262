/*
 * Gives an audio article without an image the same click behavior as the image variant. The play
 * icon and its background share one listener, which records a media-view event and starts the
 * audio service, and the title gets a tinted speaker icon in front. The views are looked up at
 * construction and the constructor throws if one is missing or has the wrong type. bind installs
 * the listeners and unbind removes them.
 */
package com.obdaro.android.mln.app.ui.article.controllers

import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.ixrotor.android.mln.views.utils.AppThemeTinter

class AudioImagelessController(nativeView: View) : NativeController(nativeView) {

    /**
     * The tint is applied once at construction, using the app theme's current filter.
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
     * Created once and reused across binds, because nothing in it depends on the bound article.
     */
    private val icon = getIcon()

    override fun bind(article: Article, subcategory: Subcategory) {
        super.bind(article, subcategory)
        val listener = View.OnClickListener {
            // Recorded only when the first audio item has a URL; that URL becomes the title when
            // the article has none.
            article.getMedia(MediaItem.MediaType.AUDIO)
                .firstOrNull()
                ?.entry?.url?.let { audioUrl ->
                    val title = article.title ?: audioUrl
                    recordMediaViewEvent(subcategory.parent, subcategory, title, audioUrl, MediaItem.MediaType.AUDIO)
                }

            val contentUri = article.clickAction.contentUri
            // Without an article filter on the click action's URI, no audio starts and a toast is
            // shown instead.
            if (contentUri.articleFilter != null) {
                AudioService.startAudio(nativeView.context, contentUri)
            } else {
                Toast.makeText(nativeView.context, "Unable to get audio source.", Toast.LENGTH_SHORT).show()
            }
        }
        playIcon.setOnClickListener(listener)
        playBackground.setOnClickListener(listener)

        configureTitle(
            titleView,
            SpannableStringBuilder().append(icon).append(" "),
            article.title)
    }

    /**
     * Removing the listeners releases the captured article and subcategory.
     */
    override fun unbind() {
        super.unbind()
        playIcon.setOnClickListener(null)
        playBackground.setOnClickListener(null)
    }

    /**
     * Returns a one-character span that holds the drawable sized to its intrinsic bounds, or an
     * empty string when the drawable is null.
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
}
