/*
 * Builds the stream cards that tease an article. A factory picks one of four view holder variants
 * from the media type and a condensed flag, and each variant shows the title, description, footer,
 * image and media badge that its presenter pushes through the ArticleTeasePresenter.View
 * callbacks. Taps call back into the presenter, which answers through navigate, share or the
 * launch methods; each of these starts an activity or the audio service from the item's context.
 * Several click targets depend on settings that are read at bind time, so whether a tap plays,
 * opens a gallery or navigates can differ between binds. The video variant can also take a player
 * from a scroll listener and play a muted preview. The preview ends ten seconds after its first
 * frame, the variant gives the player back, and the still image returns.
 */
package com.obdaro.android.mln.app.ui.stream.content.article

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ImageSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.math.MathUtils
import com.obdaro.android.mln.R
import com.obdaro.android.mln.app.ui.stream.gallery.activities.GalleryActivity
import com.obdaro.android.mln.app.ui.stream.util.DateUtils
import com.obdaro.android.mln.app.ui.stream.video.activities.VideoStreamActivity
import com.obdaro.android.mln.app.ui.stream.video.interfaces.PlayerActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.audio.AudioService
import com.obdaro.android.mln.categoryviewer.ArticleImageData
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.kotlin.getSetting
import com.obdaro.android.mln.video.ExoUtils
import com.obdaro.android.mln.video.PlayerScrollListener
import com.obdaro.mlndata.content.Article
import com.obdaro.mlndata.content.impl.ClickAction
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.MediaItem.MediaType.AUDIO
import com.obdaro.mlndata.content.impl.MediaItem.MediaType.IMAGE
import com.obdaro.mlndata.content.impl.MediaItem.MediaType.VIDEO
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.StringUtils
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.util.Util
import com.google.android.exoplayer2.video.VideoListener
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.context
import com.ixrotor.android.mln.kotlin.extensions.findDrawable
import com.ixrotor.android.mln.streams.adapter.PresentableViewHolder
import com.ixrotor.android.mln.streams.adapter.ViewHolderFactory
import com.ixrotor.android.mln.streams.adapter.hookable.StreamTintHook
import com.ixrotor.android.mln.views.AspectImageView
import com.ixrotor.android.mln.views.StreamFooterViewGroup
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Picasso
import pl.droidsonroids.gif.GifImageView
import rx.Subscription
import timber.log.Timber
import java.util.Formatter
import java.util.Locale
import kotlin.math.roundToInt

/**
 * Looks up a child view of the expected type, failing if it is missing or of another type.
 */
private inline fun <reified T : View> View.requireView(id: Int): T =
        findViewById<View>(id) as? T
                ?: throw IllegalStateException("Unable to find view with id ${resources.getResourceEntryName(id)} and type ${T::class.java.simpleName}")

/**
 * Shared base for the four tease layouts. It looks up the card, title, description, footer and
 * share views that every layout has, so each inflated layout must contain these ids and types or
 * construction throws IllegalStateException.
 */
sealed class ArticleTeaseViewHolder private constructor(itemView: View)
    : PresentableViewHolder<ArticleTeasePresenter.View, ArticleTeasePresenter>(itemView), ArticleTeasePresenter.View,
        StreamTintHook.Tintable {
    companion object {
        /**
         * Bounds for the full layout's image ratio. A reported ratio of 0.5 is raised to 0.5625,
         * and one of 2.0 is lowered to about 1.333 before loading.
         */
        private const val MIN_IMAGE_RATIO = 9f / 16f
        private const val MAX_IMAGE_RATIO = 4f / 3f
    }

    private val cardView: CardView = itemView.requireView(R.id.root_card)
    private val titleView: TextView = itemView.requireView(R.id.title)
    private val descriptionView: TextView = itemView.requireView(R.id.description)
    private val footerView: StreamFooterViewGroup = itemView.requireView(R.id.stream_footer)
    private val shareView: ImageView = itemView.requireView(R.id.share)
    // Holds the pending media type lookup started by the video variant. Base detach unsubscribes
    // it and sets it to null, so a late result is not delivered to a holder that has been rebound.
    protected var mediaTypeSubscription: Subscription? = null

    init {

        shareView.setColorFilter(ContextCompat.getColor(context, R.color.share_icon_gray))
        // The default tap on the whole card navigates, and does nothing while no presenter is
        // bound. setMediaClick and the variants' setMediaType may replace this listener later, and
        // the last one set wins.
        itemView.setOnClickListener { presenter?.navigate() }
        shareView.setOnClickListener { presenter?.share() }
    }

    override fun setTint(tint: Int) {
        AppThemeTinter(tint, false).tintForeground(itemView)
    }

    override fun setTitle(title: String?) {
        titleView.bindOrHide(title) { text = it }
    }

    // The base layout shows only the text and ignores duration; only the audio variant uses it.
    override fun setDescription(description: String?, duration: Int?) {
        descriptionView.bindOrHide(description) { text = it }
    }

    // The footer shows when there is an elapsed time to print or the article can be shared. For
    // example, a null pubEpoch with shareable true keeps the footer visible with empty text and
    // the share icon shown. When hidden, the share icon is GONE, so it takes no space.
    override fun setFooter(pubEpoch: Long?, shareable: Boolean) {
        val elapsedTime = pubEpoch?.let { DateUtils.formatElapsedTime(context.resources, it) }
        footerView.isShowing = !elapsedTime.isNullOrBlank() || shareable
        footerView.text = elapsedTime
        shareView.visibility = if (shareable) View.VISIBLE else View.GONE
    }

    // Both whens are exhaustive over Article.Style with no else branch, so any new style value
    // must be mapped in both or this stops compiling.
    override fun setStyle(style: Article.Style) {
        val titleTint = when (style) {
            Article.Style.NORMAL -> R.color.article_stream_title_color_normal
            Article.Style.IMPORTANT -> R.color.article_stream_title_color_important
            Article.Style.WARNING -> R.color.article_stream_title_color_warning
        }
        val backgroundTint = when (style) {
            Article.Style.NORMAL -> R.color.stream_card_background
            Article.Style.IMPORTANT -> R.color.article_stream_background_color_important
            Article.Style.WARNING -> R.color.article_stream_background_color_warning
        }
        titleView.setTextColor(ContextCompat.getColor(context, titleTint))
        cardView.setCardBackgroundColor(ContextCompat.getColor(context, backgroundTint))
    }

    // Base teardown only cancels the pending lookup. Subclasses that override detach decide
    // whether to call it.
    override fun detach() {
        mediaTypeSubscription?.unsubscribe()
        mediaTypeSubscription = null
    }

    override fun share(data: Shareable.Share) {
        val shareIntent = MlnUriIntents.shareIntent(context, data)
        context.startActivity(shareIntent)
    }

    // The intent comes from the click action's screen type and content uri; fallbackUrl and
    // shouldAutoPlay are passed through unchanged.
    override fun navigate(clickAction: ClickAction, fallbackUrl: String?, shouldAutoPlay: Boolean) {
        val intent = MlnUriIntents.forScreen(context, clickAction.screenType, clickAction.contentUri, fallbackUrl, shouldAutoPlay)
        context.startActivity(intent)
    }

    override fun onLaunchAudio(uri: MlnUri) {
        AudioService.startAudio(context, uri)
    }

    override fun onLaunchVideoStream(uri: MlnUri) {
        val intent = VideoStreamActivity.newIntent(context, uri, true)
        context.startActivity(intent)
    }

    override fun onLaunchImageStream(uri: MlnUri) {
        val intent = GalleryActivity.newIntent(context, uri, false)
        context.startActivity(intent)
    }

    // Does nothing by default; only the video variant starts a preview from the url.
    override fun setVideoUrl(videoUrl: String?) {}
    // Wires the tap for a media image or badge from settings that are read anew on each call. Each
    // setting goes through StringUtils.testIntegerTruth and counts as false when getSetting yields
    // null. For AUDIO the listener is null, which removes any listener from the target. For VIDEO
    // the listener goes on the whole card instead of the passed view unless
    // DUAL_TEASE_ACTION_ENABLED is set.
    protected fun setMediaClick(view: View, type: MediaItem.MediaType) {
        val retriever = MobileLocalNews.getSettingRetriever()
        val listener = when (type) {
            AUDIO -> null
            VIDEO -> {
                val videoTeaseAsIntent = retriever.getSetting("VIDEO_TEASE_INTENT") { StringUtils.testIntegerTruth(it) } ?: false
                val disableTeaseClickToPlayOverride = retriever.getSetting("DISABLE_TEASE_CLICK_TO_PLAY") { StringUtils.testIntegerTruth(it) } ?: false
                val autoPlay = ExoUtils.getAutoPlay(view.context)
                // Navigating with autoplay needs the player preference on and no override. For
                // example, autoPlay true with DISABLE_TEASE_CLICK_TO_PLAY set gives false.
                val videoAutoplay = !disableTeaseClickToPlayOverride && autoPlay
                // When VIDEO_TEASE_INTENT is set, the tap opens the video stream screen instead of
                // the article.
                if (videoTeaseAsIntent) View.OnClickListener { presenter?.launchVideoStream() }
                else View.OnClickListener { presenter?.navigate(videoAutoplay) }
            }
            IMAGE -> {
                val galleryTeaseTap = retriever.getSetting("GALLERY_TEASE_INTENT") { StringUtils.testIntegerTruth(it) } ?: false
                if (galleryTeaseTap) View.OnClickListener { presenter?.launchImageStream() }
                else View.OnClickListener { presenter?.navigate() }
            }
        }
        val dualTeaseActionEnabled = retriever.getSetting("DUAL_TEASE_ACTION_ENABLED") { StringUtils.testIntegerTruth(it) } ?: false
        // Example: a VIDEO type with the dual action off replaces the card's navigate listener, so
        // tapping anywhere on the card plays or navigates the same way. With the dual action on,
        // only the passed view gets it.
        if (type == VIDEO && !dualTeaseActionEnabled) {
            itemView.setOnClickListener(listener)
        } else {
            view.setOnClickListener(listener)
        }
    }

    // Audio layout. A play frame over the image launches audio, the title carries a leading volume
    // icon, and the description is prefixed with a rounded minute count.
    class Audio(itemView: View) : ArticleTeaseViewHolder(itemView) {

        private val imageView: ImageView = itemView.requireView(R.id.image_view)
        private val titleView: TextView = itemView.requireView(R.id.title)
        private val descriptionView: TextView = itemView.requireView(R.id.description)
        private val audioPlayFrame: FrameLayout = itemView.requireView(R.id.audio_play_frame)
        private val audioPlayBackground: ImageView = itemView.requireView(R.id.audio_play_background)
        private val audioPlayIcon: ImageView = itemView.requireView(R.id.audio_play_icon)
        /**
         * Built once per holder, tinted with the app theme color, and reused for every title bound
         * to this holder.
         */
        private val icon = getIcon()
        private val newBgDims = context.resources.getDimension(R.dimen.large_audio_tease_background).toInt()
        private val newIconDims = context.resources.getDimension(R.dimen.large_audio_tease_icon).toInt()



        /**
         * Wraps the tinted drawable in an ImageSpan over a single space so it can be placed in
         * front of text. The bounds are set to the intrinsic size first because ImageSpan draws
         * within the drawable's bounds. If no drawable is found, an empty string is returned and
         * the title starts with just the two spaces.
         */
        private fun getIcon(): SpannableString {
            val drawable = AppThemeTinter.getDrawable(context, R.drawable.ic_volume_up_white_18dp, MobileLocalNews.getAppThemeTinter().color)
            drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            return when (drawable) {
                null -> SpannableString("")
                else -> SpannableString(" ").apply {
                    val span = ImageSpan(drawable)
                    setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
            }
        }

        override fun setTint(tint: Int) {
            super.setTint(tint)
            // Also colors the play icon with the same tint as the rest of the foreground.
            AppThemeTinter.colorizeImageView(audioPlayIcon, tint)
        }

        private var mediaType: MediaItem.MediaType? = null

        /**
         * Type, count and duration do not change the display here. The play frame is shown on
         * every bind, and both it and the image launch audio.
         */
        override fun setMediaType(type: MediaItem.MediaType?, imageCount: Int, duration: Int?) {
            mediaType = type
            audioPlayFrame.visibility = View.VISIBLE
            audioPlayFrame.setOnClickListener {
                presenter?.launchAudio()
            }

            imageView.setOnClickListener {
                presenter?.launchAudio()
            }
        }

        override fun setImage(imageData: ArticleImageData?) {
            imageView.bindOrHide(imageData, true) { image ->
                Picasso.get()
                        .load(image.url)
                        .fit()
                        .centerCrop()
                        .into(this)
            }
            // when there is no image display a larger play button
            if (imageData?.url == null) {
                // Setting new layout params replaces whatever the layout file gave these views.
                // The icon gets CENTER gravity set again explicitly; the background gets the
                // default gravity of new FrameLayout params.
                audioPlayBackground.layoutParams = FrameLayout.LayoutParams(newBgDims, newBgDims)
                audioPlayIcon.layoutParams = FrameLayout.LayoutParams(newIconDims, newIconDims).apply { gravity = Gravity.CENTER }
            }
        }

        override fun setTitle(title: String?) {
            titleView.bindOrHide(title) {
                // Gives icon span, two spaces, then the title, for example the icon followed by "
                // Storm update".
                text = SpannableStringBuilder().append(icon).append("  ").append(it)
            }
        }

        override fun setDescription(description: String?, duration: Int?) {
            descriptionView.bindOrHide(description) {
                val textBuilder = StringBuilder()
                // Seconds are rounded to whole minutes: 90 becomes 1.5 and rounds to 2, giving "2
                // min - " before the text, while 20 rounds to 0 and gives "0 min - ". A null or
                // non-positive duration adds no prefix.
                if (duration != null && duration > 0) {
                    val minutes = (duration / 60f).roundToInt()
                    textBuilder.append("$minutes min - ")
                }
                textBuilder.append(it)
                text = textBuilder
            }
        }

        /**
         * Drops the listeners that setMediaType installs, so the detached views keep no callbacks
         * into the presenter.
         */
        override fun detach() {
            audioPlayFrame.setOnClickListener(null)
            imageView.setOnClickListener(null)
        }
    }

    // Video layout with a still, a badge with duration text, and a TextureView for a muted
    // preview. The player comes in through setPlayer from the scroll listener and is taken back
    // through relinquishPlayer. A preview runs only while shouldPlayTease holds. After the first
    // rendered frame the still hides, and a ten second timer ends the preview, dims the card and
    // switches the badge to the click-to-watch prompt.
    class Video(itemView: View) : ArticleTeaseViewHolder(itemView), PlayerScrollListener.PlayableTease {
        private val mediaTypeText: TextView = itemView.requireView(R.id.media_type_text)
        private val mediaTypeGif: GifImageView = itemView.requireView(R.id.media_type_gif)
        private val dimmerView: View = itemView.requireView(R.id.dimmer_view)
        private val textureView: TextureView = itemView.requireView(R.id.texture_surface)
        private val imageView: ImageView = itemView.requireView(R.id.image_view)
        /**
         * Formatted duration such as 1:05, kept so endPreview can redraw the badge after the
         * preview stops.
         */
        private var duration: String? = null
        /**
         * Source built for the current video url; cleared on detach so a rebound holder does not
         * reuse the previous item's source.
         */
        var mediaSourceObject: ExoUtils.MediaSourceObject? = null
        /**
         * Player lent through setPlayer; null whenever this holder is not playing.
         */
        private var player: SimpleExoPlayer? = null

        /**
         * All three must hold: the player preference, no DISABLE_TEASE_AUTOPLAY setting, and a
         * hosting PlayerActivity whose autoPlay is true. A context of any other type gives false.
         */
        private fun shouldPlayTease(): Boolean {
            val autoPlay = ExoUtils.getAutoPlay(context)
            val forceDisable = MobileLocalNews.getSettingRetriever().getSetting("DISABLE_TEASE_AUTOPLAY") { StringUtils.testIntegerTruth(it) }
                    ?: false
            val startAutoPlay = (context as? PlayerActivity)?.autoPlay ?: false
            return autoPlay && !forceDisable && startAutoPlay
        }

        /**
         * While playing, the badge shows the equalizer animation and the stream label; otherwise
         * it shows a play arrow with the click-to-watch prompt. Either label includes the duration
         * when one is known.
         */
        private fun setDurationText(durationString: String?, playable: Boolean) {
            val bottomText = when {
                playable -> {
                    mediaTypeGif.setImageResource(R.drawable.equalizer_gif)
                    durationString?.let { context.getString(R.string.stream_video_duration, it) }
                            ?: context.getString(R.string.stream_video)
                }
            // show just the play image and prompt to click to watch
                else -> {
                    mediaTypeGif.setImageResource(R.drawable.play_arrow_white_24dp)
                    durationString?.let { context.getString(R.string.click_to_watch_duration, it) }
                            ?: context.getString(R.string.click_to_watch)
                }
            }
            mediaTypeText.text = bottomText
        }

        override fun setMediaType(type: MediaItem.MediaType?, imageCount: Int, duration: Int?) {
            // Duration is in seconds. For example, 65 becomes 65000 ms, ExoPlayer formats it as
            // 01:05, and the leading zero is cut to give 1:05. A value of 3725 formats as 1:02:05
            // and is left as is. A null or non-positive duration keeps whatever this.duration
            // already held.
            if (duration != null && duration > 0) {
                val videoLength = (duration * 1000).toLong()
                val builder = StringBuilder()
                this.duration = Util.getStringForTime(builder, Formatter(builder, Locale.getDefault()), videoLength).let {
                    // trim the leading zero from the hours or minutes number
                    if (it.getOrNull(0) == '0')
                        it.substring(1, it.length)
                    else it
                }
            }
            setDurationText(this.duration, shouldPlayTease())
        }

        override fun setImage(imageData: ArticleImageData?) {
            // Without an image url the still falls back to a default url from resources, so the
            // image view is always shown. The dimmer is hidden because a new bind starts undimmed,
            // which also lets setPlayer accept a player again.
            val url = imageData?.url ?: imageView.context.getString(R.string.default_video_still)
            with(imageView) {
                dimmerView.visibility = View.GONE
                visibility = View.VISIBLE
                Picasso.get().load(url).placeholder(R.drawable.image_placeholder).into(this)
            }
            // A tap on the still follows the VIDEO rules of setMediaClick, which may put the
            // listener on the whole card instead.
            setMediaClick(imageView, VIDEO)
        }

        override fun setVideoUrl(videoUrl: String?) {
            // Nothing is resolved when the preview is off. Any earlier lookup is cancelled first,
            // so only the latest url can start playback. The resolved type chooses the media
            // source, which plays at once only if a player is already held; otherwise setPlayer
            // starts it later. Lookup errors are only logged.
            if (shouldPlayTease()) {
                mediaTypeSubscription?.unsubscribe()
                if (videoUrl != null) {
                    mediaTypeSubscription = ExoUtils.resolveMediaType(videoUrl).subscribe({
                        mediaSourceObject = ExoUtils.getMediaSourceObject(context, videoUrl, it)
                        playMedia(mediaSourceObject?.mediaSource)
                    }, {
                        Timber.w(it, "Error getting video type for $videoUrl. Not playing media")
                    })
                }
            }
        }

        /**
         * Attaches the held player to the source object and starts it. It also puts the video tap
         * rules on the texture view, even when there is no player yet.
         */
        fun playMedia(source: MediaSource?) {
            mediaSourceObject?.setPlayer(player)
            play(player, source)
            setMediaClick(textureView, VIDEO)
        }

        /**
         * Base detach cancels the lookup first; then the player is handed back and the source
         * released before the reference is dropped.
         */
        override fun detach() {
            super.detach()
            relinquishPlayer()
            mediaSourceObject = null
        }

        private val videoListener = object : VideoListener {
            override fun onVideoSizeChanged(width: Int, height: Int, unappliedRotationDegrees: Int, pixelWidthHeightRatio: Float) {}

            // The first frame means the surface is drawing, so the still is hidden and the end of
            // the preview is scheduled ten seconds later. relinquishPlayer removes that callback
            // if the player is taken back first.
            override fun onRenderedFirstFrame() {
                imageView.visibility = View.GONE
                itemView.postDelayed(endPreview, 10000L)
            }
        }
        /**
         * Acts only if the player is still held. The dimmer it shows then makes setPlayer turn
         * down the player, so the preview does not start again until a new setImage hides the
         * dimmer.
         */
        private val endPreview = Runnable {
            if (player != null) {
                relinquishPlayer()
                imageView.visibility = View.VISIBLE
                dimmerView.visibility = View.VISIBLE
                setDurationText(duration, false)
            }
        }

        /**
         * The player is muted, prepared and set to start as soon as it is ready. The video
         * listener added here is removed in relinquishPlayer.
         */
        private fun play(player: SimpleExoPlayer?, mediaSource: MediaSource?) {
            if (shouldPlayTease() && player != null && mediaSource != null) {
                player.setVideoTextureView(textureView)
                player.addVideoListener(videoListener)
                player.volume = 0f
                player.prepare(mediaSource)
                player.playWhenReady = true
            }
        }

        /**
         * The whole card is reported as this tease's view.
         */
        override val view: View = itemView

        override fun setPlayer(player: SimpleExoPlayer) {
            // A dimmed card has already finished its preview, so it turns down the offer and keeps
            // no reference to the player.
            if (dimmerView.visibility != View.VISIBLE) {
                this.player = player
                mediaSourceObject?.setPlayer(player)
                play(player, mediaSourceObject?.mediaSource)
            }
        }

        /**
         * Steps in order: cancel the scheduled preview end, cancel the lookup, release the source,
         * then stop the player and unhook the listener. After that the still is shown again and
         * the reference is cleared. With no player held, only the callbacks, source and still are
         * reset.
         */
        override fun relinquishPlayer() {
            itemView.removeCallbacks(endPreview)
            mediaTypeSubscription?.unsubscribe()
            mediaTypeSubscription = null
            val localPlayer = player
            mediaSourceObject?.release()
            if (localPlayer != null) {
                localPlayer.stop()
                localPlayer.removeVideoListener(videoListener)
            }
            imageView.visibility = View.VISIBLE
            this.player = null
        }
    }

    // Large layout with an aspect-ratio image and a badge made of an animation, icon and text
    // chosen by media type.
    class Full(itemView: View) : ArticleTeaseViewHolder(itemView) {
        private val imageView: AspectImageView = itemView.requireView(R.id.image_view)
        private val mediaTypeGif: GifImageView = itemView.requireView(R.id.media_type_gif)
        private val mediaTypeIcon: ImageView = itemView.requireView(R.id.media_type_icon)
        private val mediaTypeText: TextView = itemView.requireView(R.id.media_type_text)

        override fun setImage(imageData: ArticleImageData?) {
            // The reported ratio is clamped to MIN_IMAGE_RATIO..MAX_IMAGE_RATIO before loading,
            // and a null ratio stays null.
            imageView.bindOrHide(imageData) { image ->
                val imageRatio = image.ratio?.let { MathUtils.clamp(it, MIN_IMAGE_RATIO, MAX_IMAGE_RATIO) }
                loadImage(image.url, imageRatio)
            }
        }

        /**
         * Resets the card tap to navigate on each bind, then lets a multi-image gallery replace
         * it. A single image, audio or no type leaves all three badge values null. Duration
         * matters only for video.
         */
        override fun setMediaType(type: MediaItem.MediaType?, imageCount: Int, duration: Int?) {
            var gifDrawable: Drawable? = null
            var iconDrawable: Drawable? = null
            var mediaText: String? = null
            itemView.setOnClickListener { presenter?.navigate() }
            when (type) {
                MediaItem.MediaType.IMAGE -> {
                    // The gallery badge appears only for more than one image; for example, 5 picks
                    // the plural text and passes "5" to it.
                    if (imageCount > 1) {
                        iconDrawable = context.findDrawable(R.drawable.ic_photo_library_white_24dp)
                        mediaText = context.resources.getQuantityString(R.plurals.gallery_header_photo, imageCount, imageCount.toString())
                        setMediaClick(itemView, IMAGE)
                    }
                }
                // Video shows the equalizer animation. The text appears only when a duration is
                // given: 65 prints 01:05, and 0 prints 00:00.
                MediaItem.MediaType.VIDEO -> {
                    gifDrawable = context.findDrawable(R.drawable.equalizer_gif)
                    duration?.let {
                        val builder = StringBuilder()
                        // Seconds are converted to milliseconds; unlike the video holder, the
                        // leading zero is kept.
                        mediaText = Util.getStringForTime(builder, Formatter(builder, Locale.getDefault()), it * 1000L)
                    }
                }
                MediaItem.MediaType.AUDIO -> {
                }
                null -> {
                }
            }
            mediaTypeGif.bindOrHide(gifDrawable) { setImageDrawable(it) }
            mediaTypeIcon.bindOrHide(iconDrawable) { setImageDrawable(it) }
            mediaTypeText.bindOrHide(mediaText) { text = it }
        }
    }

    // Compact layout with a cropped thumbnail and a badge without text. The thumbnail, not the
    // card, takes the navigate tap.
    class Condensed(itemView: View) : ArticleTeaseViewHolder(itemView) {
        private val imageView: ImageView = itemView.requireView(R.id.image_view)
        private val mediaTypeGif: GifImageView = itemView.requireView(R.id.media_type_gif)
        private val mediaTypeIcon: ImageView = itemView.requireView(R.id.media_type_icon)

        override fun setImage(imageData: ArticleImageData?) {
            imageView.bindOrHide(imageData) { image ->
                Picasso.get()
                        .load(image.url)
                        .fit()
                        .centerCrop()
                        .placeholder(R.drawable.image_placeholder)
                        .into(this)
            }
        }

        /**
         * Only the thumbnail's listener is reset to navigate on each bind; a multi-image gallery
         * then lets setMediaClick replace it. Duration is not shown here.
         */
        override fun setMediaType(type: MediaItem.MediaType?, imageCount: Int, duration: Int?) {
            var gifDrawable: Drawable? = null
            var iconDrawable: Drawable? = null
            imageView.setOnClickListener { presenter?.navigate() }
            when (type) {
                MediaItem.MediaType.IMAGE -> if (imageCount > 1) {
                    iconDrawable = context.findDrawable(R.drawable.ic_photo_library_white_24dp)
                    setMediaClick(imageView, IMAGE)
                }
                MediaItem.MediaType.VIDEO -> gifDrawable = context.findDrawable(R.drawable.equalizer_gif)
                MediaItem.MediaType.AUDIO -> {
                }
                null -> {
                }
            }
            mediaTypeGif.bindOrHide(gifDrawable) { setImageDrawable(it) }
            mediaTypeIcon.bindOrHide(iconDrawable) { setImageDrawable(it) }
        }
    }

    // Picks the layout. Audio and video types take precedence over the condensed flag, so a
    // condensed video still gets the video layout; any other type, including null, uses the
    // condensed or full layout.
    class Factory(private val condensed: Boolean, private val mediaType: MediaItem.MediaType?) : ViewHolderFactory<ArticleTeaseViewHolder> {
        override fun createViewHolder(parent: ViewGroup): ArticleTeaseViewHolder {
            // Views are inflated with the parent for layout params but not attached, since the
            // list attaches them itself.
            val inflater = LayoutInflater.from(parent.context)
            return when {
                mediaType == AUDIO -> Audio(inflater.inflate(R.layout.view_article_audio, parent, false))
                mediaType == VIDEO -> Video(inflater.inflate(R.layout.view_article_video, parent, false))
                condensed -> Condensed(inflater.inflate(R.layout.view_article_compact, parent, false))
                else -> Full(inflater.inflate(R.layout.view_article_full, parent, false))
            }
        }

        /**
         * Reports the sealed base type for all four variants.
         */
        override fun getViewHolderType(): Class<ArticleTeaseViewHolder> = ArticleTeaseViewHolder::class.java
    }
}
