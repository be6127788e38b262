/*
 * Shows a play/pause floating button either below or on top of a station image. It also sets a
 * blurred, darkened copy of the same image as the view's own background. setStationImage starts
 * two Picasso loads into targets held in fields, or waits for the first layout when the view has
 * no size yet; the load callbacks set the drawables and request a new layout. onMeasure sizes the
 * image card from the image's intrinsic size and the parent's limits, and stores in centerButton
 * whether the button must overlap the image, which onLayout then reads. Clicks pass the flag last
 * set by setPlaying to onControlClickListener.
 */
package com.obdaro.android.mln.audio.views

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.cardview.widget.CardView
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.transition.TransitionManager
import com.obdaro.android.mln.R
import com.obdaro.android.mln.application.MobileLocalNews
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.ixrotor.android.mln.views.picasso.BlurTransformation
import com.ixrotor.android.mln.views.picasso.DrawableTarget
import com.ixrotor.android.mln.views.utils.MeasureUtils
import com.squareup.picasso.Picasso
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class StreamingAudioView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {
    /**
     * Card whose background holds the sharp station image; it starts GONE and becomes visible only
     * when a non-null drawable arrives.
     */
    private val stationImage = CardView(context)
    private val mediaButton: FloatingActionButton
    var buttonSize = 0
    var innerPadding = 0
    var outerPadding = 0
    /**
     * Written by onMeasure and read by onLayout, so it holds a meaningful value only after a
     * measure pass.
     */
    private var centerButton = false
    private var isPlaying = false
    private var imageUrl: String? = null
    /**
     * Start time of the current load; clearImage sets it to null, which makes onStationImageLoad
     * treat the delay as 0 and skip the transition.
     */
    private var loadStartTime: Long? = null
    /**
     * Picasso holds targets only weakly, so both targets are kept in fields to stay alive until
     * their loads finish.
     */
    private val backgroundTarget: DrawableTarget = DrawableTarget(resources) { drawable: Drawable? ->
        onBackgroundImageLoad(drawable)
    }
    private val stationTarget: DrawableTarget = DrawableTarget(resources) { drawable: Drawable? ->
        onStationImageLoad(drawable)
    }

    /**
     * Receives the playing flag as it was at click time, so true means the tap happened while the
     * view showed the pause icon.
     */
    var onControlClickListener: ((Boolean) -> Unit)? = null
    /**
     * Changing the alpha re-filters the background that is set now; backgrounds loaded later get
     * the same tint through darkColorFilter. For example, 0.5 gives alpha (255 * 0.5).toInt() =
     * 127 of black drawn over the image.
     */
    var darkTintAlpha: Float by Delegates.observable(0f) { _, _, new ->
        (background)?.setColorFilter(ColorUtils.setAlphaComponent(Color.BLACK, (255 * new).toInt()).let { tint ->
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(tint, BlendModeCompat.SRC_OVER)
        })
    }

    /**
     * Built anew on each read, so it always follows the current darkTintAlpha.
     */
    private val darkColorFilter: ColorFilter
        get() = PorterDuffColorFilter(
                ColorUtils.setAlphaComponent(Color.BLACK, (255 * darkTintAlpha).toInt()),
                PorterDuff.Mode.SRC_OVER
        )

    /**
     * Passing the same URL again does nothing. For a new URL, both pending requests are canceled
     * first so a late result for the old URL can't replace the new image.
     */
    fun setStationImage(imageUrl: String?) {
        if (imageUrl != this.imageUrl) {
            Picasso.get().run {
                cancelRequest(stationTarget)
                cancelRequest(backgroundTarget)
                if (imageUrl != null) {
                    loadImage(imageUrl)
                } else {
                    clearImage()
                }
            }
            // Set after loadImage; a deferred load compares its URL with this field at layout
            // time, so only the latest URL starts loading.
            this.imageUrl = imageUrl
        }
    }

    /**
     * Only swaps the icon and the stored flag; playback itself is driven through
     * onControlClickListener.
     */
    fun setPlaying(isPlaying: Boolean) {
        this.isPlaying = isPlaying
        val drawableId = if (isPlaying) {
            R.drawable.pause_white_48dp
        } else {
            R.drawable.play_arrow_white_48dp
        }
        mediaButton.setImageResource(drawableId)
    }

    /**
     * SRC_IN keeps the shape of the button's background and paints all of it in the given color.
     */
    fun setTint(color: Int) {
        (mediaButton.background)?.let { drawable ->
            color.let { BlendModeColorFilterCompat.createBlendModeColorFilterCompat(it, BlendModeCompat.SRC_IN) }.let { blend ->
                drawable.colorFilter = blend
            }
        }
    }

    /**
     * Cancels both loads so their callbacks stop changing this view once it has left the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        with(Picasso.get()) {
            cancelRequest(stationTarget)
            cancelRequest(backgroundTarget)
        }
    }

    /**
     * StreamingAudioView prefers to use the intrinsic dimensions of the station image
     * supplied by [setStationImage], without exceeding the size supplied by the parent
     * through [widthMeasureSpec] and [heightMeasureSpec] less [outerPadding] on each side.
     * If the extra width available over the intrinsic width is smaller than the extra
     * height available over the intrinsic height, the available width is honored and the
     * height follows from the image's aspect ratio. Otherwise, the available height is
     * honored and the width follows from the aspect ratio.
     *
     * If the image, [innerPadding] and the button don't fit vertically, the button is
     * centered over the image. Without a station image, the desired dimensions are
     * [buttonSize] plus [outerPadding] on each side.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidth = MeasureSpec.getSize(widthMeasureSpec)
        val specWidthMode = MeasureSpec.getMode(widthMeasureSpec)
        val specHeight = MeasureSpec.getSize(heightMeasureSpec)
        val specHeightMode = MeasureSpec.getMode(heightMeasureSpec)

        // The button is always measured as an exact buttonSize square, whatever the parent's spec.
        mediaButton.measure(
            MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(buttonSize, MeasureSpec.EXACTLY)
        )

        val originalHeight = stationImage.background?.intrinsicHeight ?: -1
        val originalWidth = stationImage.background?.intrinsicWidth ?: -1
        // Width divided by height; it is used only inside the branch where both sizes are
        // positive, so a zero or missing size never reaches the division result.
        val heightWidthRatio = originalWidth.toFloat() / originalHeight.toFloat()
        @Suppress("LocalVariableName") val _measureWidth: Int
        @Suppress("LocalVariableName") var _measureHeight: Int
        if (originalHeight > 0 && originalWidth > 0) {
            val (measuredWidth: Int, measuredHeight: Int) = run {
                val measuredWidth = when (specWidthMode) {
                    MeasureSpec.AT_MOST -> min(originalWidth, specWidth - outerPadding * 2)
                    MeasureSpec.EXACTLY -> specWidth - outerPadding * 2
                    else -> originalWidth
                }
                val measuredHeight = when (specHeightMode) {
                    MeasureSpec.AT_MOST -> min(originalHeight, specHeight - outerPadding * 2)
                    MeasureSpec.EXACTLY -> specHeight - outerPadding * 2
                    else -> originalHeight
                }
                // wHead = maxWidth - originalWidth = extra width
                // hHead = maxHeight - originalHeight = extra height
                val widthTakesPrecedence = measuredWidth - originalWidth < measuredHeight - originalHeight
                // if width takes precedence then we are honoring maxWidth.  Reduce height.
                // else we are honoring maxHeight.  Reduce width.
                if (widthTakesPrecedence) Pair(measuredWidth, (measuredWidth / heightWidthRatio).toInt()) else Pair((measuredHeight * heightWidthRatio).toInt(), measuredHeight)
            }

            stationImage.measure(
                MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
            )

            // Continuing the example with buttonSize 56 and innerPadding 16: width is max(56, 280)
            // + 20 = 300 and height is 56 + 140 + 16 + 20 = 232, with the button stacked below the
            // image.
            _measureWidth = buttonSize.coerceAtLeast(measuredWidth) + outerPadding * 2
            _measureHeight = buttonSize + measuredHeight + innerPadding + outerPadding * 2

            // if too big for vertical, center the button over the image
            if (_measureHeight > MeasureUtils.clampToSpec(_measureHeight, heightMeasureSpec)) {
                _measureHeight = outerPadding * 2 + measuredHeight.coerceAtLeast(buttonSize)
                centerButton = true
            } else {
                centerButton = false
            }
        } else {
            // Without a usable image the view is just the centered button with outerPadding around
            // it.
            _measureWidth = buttonSize + outerPadding * 2
            _measureHeight = buttonSize + outerPadding * 2
            centerButton = true
        }

        setMeasuredDimension(
            MeasureUtils.clampToSpec(_measureWidth, widthMeasureSpec),
            MeasureUtils.clampToSpec(_measureHeight, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val left = (measuredWidth - mediaButton.measuredWidth) / 2
        val top: Int
        if (centerButton) {
            top = (measuredHeight - mediaButton.measuredHeight) / 2
            mediaButton.layout(left, top, left + buttonSize, top + buttonSize)
            if (stationImage.visibility != View.GONE) {
                val imageLeft = (measuredWidth - stationImage.measuredWidth) / 2
                val imageTop = (measuredHeight - stationImage.measuredHeight) / 2
                stationImage.layout(imageLeft, imageTop, imageLeft + stationImage.measuredWidth,
                        imageTop + stationImage.measuredHeight)
            }
        } else {
            // Despite its name, this holds the image's left offset, which centers the image across
            // the width.
            top = (measuredWidth - stationImage.measuredWidth) / 2
            val imageTop = outerPadding
            val imageBottom = imageTop + stationImage.measuredHeight
            stationImage.layout(top, imageTop, top + stationImage.measuredWidth, imageBottom)
            // Centers the button in the space below the image after innerPadding is reserved; with
            // the numbers above, 150 + (232 - 150 - 16 - 56) / 2 = 155.
            val top2 = imageBottom + (measuredHeight - imageBottom - innerPadding - mediaButton.measuredHeight) / 2
            mediaButton.layout(left, top2, left + mediaButton.measuredWidth, top2 + mediaButton.measuredHeight)
        }
    }

    internal fun loadImage(url: String) {
        // Both requests are resized to the view's measured size, so loading waits until that size
        // exists.
        if (measuredWidth > 0 && measuredHeight > 0) {
            loadStartTime = System.currentTimeMillis()
            Picasso.get().run {
                cancelRequest(stationTarget)
                // The sharp copy fits inside the area left after outerPadding, for the station
                // card.
                load(url)
                    .resize(measuredWidth - outerPadding * 2, measuredHeight - outerPadding * 2)
                    .centerInside()
                    .into(stationTarget)

                cancelRequest(backgroundTarget)
                // The blurred copy fills and crops to the whole view; onBackgroundImageLoad then
                // darkens it.
                load(url)
                    .resize(measuredWidth, measuredHeight)
                    .centerCrop()
                    .transform(BlurTransformation(25.0f, 0.1f))
                    .into(backgroundTarget)
            }
        } else {
            // Each call made before measuring adds its own listener; after layout only the one for
            // the current image URL starts a load.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                        v: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed on its first callback, so each listener runs at most once.
                    removeOnLayoutChangeListener(this)
                    if (url == imageUrl) loadImage(url)
                }
            })
        }
    }

    private fun clearImage() {
        loadStartTime = null
        onBackgroundImageLoad(null)
        onStationImageLoad(null)
    }

    private fun onBackgroundImageLoad(drawable: Drawable?) {
        drawable?.colorFilter = darkColorFilter
        background = drawable
    }

    private fun onStationImageLoad(drawable: Drawable?) {
        // Milliseconds since loadImage began, or 0 when no start was recorded.
        val loadDeltaMillis = loadStartTime?.let { start ->
            System.currentTimeMillis() - start
        } ?: 0L
        // The change is animated only when the card had no image and the result came more than
        // TRANSITION_TIMEOUT_MS after the load began.
        if (stationImage.background == null && stationImage.background == null && loadDeltaMillis > TRANSITION_TIMEOUT_MS) {
            TransitionManager.beginDelayedTransition(this)
        }
        stationImage.background = drawable
        stationImage.visibility = if (drawable == null) GONE else VISIBLE
        // A new image changes the intrinsic size that onMeasure relies on, so measuring has to run
        // again.
        requestLayout()
    }

    init {
        val appYes = MobileLocalNews.getAppThemeTinter()
        stationImage.visibility = GONE
        mediaButton = FloatingActionButton(context).apply {
            this.compatElevation = resources.displayMetrics.density * 8
            this.size = FloatingActionButton.SIZE_AUTO
            this.scaleType = ImageView.ScaleType.CENTER_INSIDE
            this.backgroundTintList = ColorStateList.valueOf(appYes.color)
            this.rippleColor = appYes.darkColor
        }

        val a = context.obtainStyledAttributes(attrs, R.styleable.StreamingAudioView)
        buttonSize = a.getDimension(R.styleable.StreamingAudioView_mediaButtonSize, 0f).toInt()
        innerPadding = a.getDimension(R.styleable.StreamingAudioView_innerPadding, 0f).toInt()
        outerPadding = a.getDimension(R.styleable.StreamingAudioView_outerPadding, 0f).toInt()
        // Clamped to 0..1 before the observable applies it, which keeps the computed alpha between
        // 0 and 255.
        darkTintAlpha = max(0.0f, min(1.0f, a.getFloat(R.styleable.StreamingAudioView_darkTintAlpha, 0.0f)))
        a.recycle()

        addView(mediaButton)
        addView(stationImage)
        mediaButton.setOnClickListener {
            onControlClickListener?.invoke(isPlaying)
        }
        setPlaying(false)
    }

    companion object {
        private const val TRANSITION_TIMEOUT_MS = 500
    }
}
