/*
 * Shows one image full screen with a footer for its title, description and author, plus share and
 * exit buttons. The image comes either from a parcelled ImageData in the launching intent, loaded
 * at once by Picasso while the enter transition waits for it, or from an MlnUri that is resolved
 * to an article whose first matching media item becomes the ImageData. In both paths setData
 * stores the data, fills the footer and records a screen event for the subcategory chosen by the
 * uri, so that subcategory must be resolved before setData runs. Footer taps toggle an expanded
 * state, image taps only collapse it, and onDestroy drops the pending subscription and Picasso
 * request.
 */
package com.obdaro.android.mln.app.ui.stream.gallery.activities

import android.animation.Animator
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.CrossSubscribableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.content.navigation.MlnUriIntents
import com.obdaro.android.mln.session.MLNSession
import com.obdaro.mlndata.content.ContentRetriever
import com.obdaro.mlndata.content.Subcategory
import com.obdaro.mlndata.content.impl.MediaItem
import com.obdaro.mlndata.content.impl.Shareable
import com.obdaro.mlndata.content.uri.MlnUri
import com.obdaro.mlndata.content.util.Articles
import com.github.chrisbanes.photoview.PhotoView
import com.ixrotor.android.mln.content.resolveContent
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.findViewAndAssert
import com.ixrotor.android.mln.views.utils.AppThemeTinter
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import timber.log.Timber

class ImageViewerActivity : CrossSubscribableActivity() {

    /**
     * Parcelable carrier for one image; writeToParcel and the Parcel constructor must keep the
     * same field order, since values are read back by position.
     */
    data class ImageData(
            val imageUrl: String,
            val share: Shareable.Share?,
            val title: String?,
            val description: String?,
            val author: String?
    ) : Parcelable {
        /**
         * imageUrl is asserted non-null, so a parcel holding a null first string throws here; a
         * share that does not deserialize as Shareable.Share becomes null through the safe cast.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString()!!,
                parcel.readSerializable() as? Shareable.Share,
                parcel.readString(),
                parcel.readString(),
                parcel.readString())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(imageUrl)
            parcel.writeSerializable(share)
            parcel.writeString(title)
            parcel.writeString(description)
            parcel.writeString(author)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the companion becomes the static CREATOR field that Android looks up
         * when unparcelling ImageData.
         */
        companion object CREATOR : Parcelable.Creator<ImageData> {
            override fun createFromParcel(parcel: Parcel): ImageData {
                return ImageData(parcel)
            }

            override fun newArray(size: Int): Array<ImageData?> {
                return arrayOfNulls(size)
            }
        }
    }

    private lateinit var subcategory: Subcategory
    private var imageData: ImageData? = null
    /**
     * Flipped by toggleFooter only after a real state change, so repeated collapse requests on a
     * collapsed footer do nothing.
     */
    private var footerExpanded: Boolean = false
    /**
     * Kept so a new toggle can cancel a background animation still running from the previous one.
     */
    private var expandAnimation: Animator? = null
    /**
     * Set only on the uri path and released in onDestroy.
     */
    private var contentSubscription: Subscription? = null

    private lateinit var photoView: PhotoView
    private lateinit var footer: ViewGroup
    private lateinit var titleView: TextView
    private lateinit var descView: TextView
    private lateinit var authView: TextView
    private lateinit var showButton: TextView
    private lateinit var exitButton: ImageButton
    private lateinit var shareButton: ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Returns before any view is bound, which leaves the lateinit views unset; onDestroy
        // guards for that.
        if (isFinishing || isExpiring()) return

        setContentView(R.layout.activity_gallery_image_view)
        AppThemeTinter.colorizeStatusBar(Color.BLACK, true, false, this)

        findViewById<ViewGroup>(R.id.baseLayout).apply {
            photoView = findViewAndAssert<PhotoView>(R.id.image)
                    .apply { setOnClickListener { toggleFooter(expand = false) } }
            footer = findViewAndAssert(R.id.footer_layout)
            titleView = footer.findViewAndAssert(R.id.image_title)
            descView = footer.findViewAndAssert(R.id.image_description)
            authView = footer.findViewAndAssert(R.id.image_credit)
            showButton = footer.findViewAndAssert<TextView>(R.id.show_button)
                    .apply { setOnClickListener { toggleFooter() } }
            exitButton = footer.findViewAndAssert<ImageButton>(R.id.exit_fullscreen)
                    .apply { setOnClickListener { onBackPressed() } }
            shareButton = footer.findViewAndAssert<ImageButton>(R.id.share)
                    .apply { setOnClickListener { shareImage() } }
                    .apply { setColorFilter(Color.WHITE) }
        }

        val contentData: ImageData? = intent.getParcelableExtra(EXTRA_CONTENT_DATA)
        val contentUri: MlnUri? = intent.getSerializableExtra(EXTRA_CONTENT_URI) as? MlnUri

        // Each filter must be non-null; first() throws NoSuchElementException when no category or
        // subcategory matches.
        contentUri?.let {
            with(MobileLocalNews.getContentRetriever()) {
                subcategory = categories.first { category -> it.categoryFilter!!.call(category) }
                        .subcategories.first { subcategory -> it.subcategoryFilter!!.call(subcategory) }
            }
        }

        if (contentData != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Shared-element transitions match views by name, so the image URL serves as the
                // shared name.
                photoView.transitionName = contentData.imageUrl
            }
            // Holds the enter transition until Picasso reports success, so the animation runs on a
            // drawn image; on failure the activity finishes instead.
            supportPostponeEnterTransition()

            setData(contentData)
            Picasso.get().load(contentData.imageUrl).noFade().noPlaceholder().into(
                    photoView,
                    object : Callback {
                        override fun onSuccess() {
                            supportStartPostponedEnterTransition()
                        }

                        override fun onError(exception: Exception) {
                            Timber.w(exception, "Unable to download image, finish activity as there is no more to do")
                            finish()
                        }
                    })
        } else if (contentUri != null) {
            contentSubscription = downloadImageData(MobileLocalNews.getContentRetriever(), contentUri)
        } else {
            // Neither extra was supplied, so there is nothing to show.
            throw IllegalStateException("Unable to start image viewer without image data or a uri to resolve image data")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unsubscribing stops a late article result from calling setData or Picasso on a destroyed
        // activity.
        contentSubscription?.unsubscribe()
        contentSubscription = null
        // The views are lateinit and stay unset when onCreate returned early, so touching them
        // would throw; the catch absorbs that.
        try {
            showButton.setOnClickListener(null)
            exitButton.setOnClickListener(null)
            shareButton.setOnClickListener(null)
            Picasso.get().cancelRequest(photoView)
        } catch (_: Throwable) {
        }
    }

    /**
     * expand = null toggles; true only expands and false only collapses. Example: collapsed footer
     * with expand = false matches neither branch and returns without animating; expanded footer
     * with expand = false collapses.
     */
    private fun toggleFooter(expand: Boolean? = null) {
        TransitionManager.beginDelayedTransition(footer, Fade().apply { duration = 500L })

        // Black at alpha 200 of 255 behind the expanded text; the collapsed state is fully
        // transparent.
        val expanded = Color.argb(200, 0, 0, 0)
        val collapsed = Color.TRANSPARENT

        val start: Int
        val end: Int
        if (footerExpanded && expand != true) {
            descView.maxLines = 2
            titleView.visibility = View.GONE
            authView.visibility = View.GONE
            showButton.setText(R.string.activity_image_viewer_show_more)

            start = expanded
            end = collapsed
        } else if (!footerExpanded && expand != false) {
            descView.maxLines = Integer.MAX_VALUE
            // Title and author are revealed only when non-blank, so empty fields stay hidden even
            // when expanded.
            titleView.visibility = if (imageData?.title.isNullOrBlank()) View.GONE else View.VISIBLE
            authView.visibility = if (imageData?.author.isNullOrBlank()) View.GONE else View.VISIBLE
            showButton.setText(R.string.activity_image_viewer_show_less)

            start = collapsed
            end = expanded
        } else {
            return
        }

        // Cancelling first keeps two animators from writing the background colour at once.
        expandAnimation?.cancel()

        // ObjectAnimator drives setBackgroundColor through the "backgroundColor" property, and
        // ArgbEvaluator blends each colour channel between start and end over 500 ms.
        expandAnimation = ObjectAnimator.ofObject(footer, "backgroundColor", ArgbEvaluator(), start, end).apply {
            duration = 500L
        }

        footerExpanded = !footerExpanded
        expandAnimation?.start()
    }

    private fun shareImage() {
        // Without share data there is nothing to send; setData also hides the button in that case.
        val share = imageData?.share ?: return
        // The shown bitmap goes to the media store, whose uri the share carries
        val image: Uri? = (photoView.drawable as? BitmapDrawable)?.bitmap
                ?.let { MediaStore.Images.Media.insertImage(contentResolver, it, share.title, null) }
                ?.let { Uri.parse(it) }

        // When the drawable is not a BitmapDrawable or the media store insert returns null, the
        // image uri is null and the share is sent without it.
        startActivity(MlnUriIntents.shareIntent(this, share, image))
    }

    /**
     * first() and toSingle() take only the first emitted article, and an empty stream reaches the
     * error handler; results are handled on the main thread because they touch views.
     */
    private fun downloadImageData(content: ContentRetriever, uri: MlnUri): Subscription {
        Timber.e("uri:" + uri)
        return content.resolveContent(uri, MobileLocalNews.getPushModule().pushManager.weatherManager)
                .first()
                .toSingle()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ article ->
                    Timber.e("got article:" + article.title)
                    // The uri's media filter, when present, picks the media; otherwise the
                    // article's image media is used, and only the first item is shown.
                    val media: MediaItem? = (uri.mediaFilter?.getMedia(article)
                            ?: article.getMedia(MediaItem.MediaType.IMAGE)).firstOrNull()

                    if (media == null) {
                        Timber.w("Unable to find media item for uri %s", uri)
                        finish()
                        return@subscribe
                    }

                    val data = ImageData(
                            media.entry.url,
                            Articles.getShareData(article),
                            article.title, article.summary, article.author)

                    setData(data)

                    // This path never postponed the enter transition, so the image is loaded
                    // without a completion callback.
                    Picasso.get().load(data.imageUrl).into(photoView)
                }, { e ->
                    Timber.e(e, "Failed to load article content for image viewer")
                    finish()
                })
    }

    /**
     * Reads subcategory, so it may only run after the uri has been resolved in onCreate.
     */
    private fun setData(data: ImageData) {
        imageData = data

        val session = MLNSession.getExistingInstance(this)
        // The event is labelled with the title, or with the image URL when the title is null.
        session.recordEvent(session.eventFactory
                .createImageScreenEvent(subcategory.parent, subcategory, data.title ?: data.imageUrl))

        // INVISIBLE rather than GONE keeps the button's space in the footer layout.
        shareButton.visibility = if (data.share == null) View.INVISIBLE else View.VISIBLE

        titleView.bindOrHide(data.title) { text = it }
        // Title and author are forced hidden after binding so the footer opens in its collapsed
        // form; toggleFooter shows them on expand.
        titleView.visibility = View.GONE

        descView.bindOrHide(data.description) { text = it }

        authView.bindOrHide(data.author) { text = it }
        authView.visibility = View.GONE
    }

    companion object {
        private const val EXTRA_CONTENT_DATA = "ImageViewerActivity.EXTRA_CONTENT_DATA"
        private const val EXTRA_CONTENT_URI = "ImageViewerActivity.EXTRA_CONTENT_URI"
        private const val EXTRA_SUBCATEGORY_DATA = "ImageViewerActivity.EXTRA_SUBCATEGORY_DATA"

        @JvmStatic
        fun newIntent(context: Context, uri: MlnUri): Intent {
            return Intent(context, ImageViewerActivity::class.java)
                    .putExtra(EXTRA_CONTENT_URI, uri)
        }

        @JvmStatic
        fun newIntentWithTransition(context: Context, uri: MlnUri, imageData: ImageData): Intent {
            return Intent(context, ImageViewerActivity::class.java)
                    .putExtra(EXTRA_CONTENT_DATA, imageData)
                    .putExtra(EXTRA_CONTENT_URI, uri)
        }
    }
}
