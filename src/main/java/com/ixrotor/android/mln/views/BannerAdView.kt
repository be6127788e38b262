/*
 * Hosts one ad view at a fixed density-scaled 320 by 50 size, centred below the top padding, over
 * a white or black backdrop with an optional debug label drawn on top. Showing and hiding go
 * through the BottomBannerBehavior found for this view. setAd swaps in a new child, rebuilds the
 * label and asks the behavior to show. The label needs a measured width, so generateDebugText
 * waits for the first layout through a one-shot layout-change listener. The behavior reports back
 * through onShowing, which passes selected changes on to listener.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.getDensity
import com.ixrotor.android.mln.views.behavior.BottomBannerBehavior
import com.ixrotor.android.mln.views.utils.ChipTextSpan
import kotlin.properties.Delegates.observable
import timber.log.Timber

/**
 * Wrapper layout for ads. Includes logic for showing/hiding itself.
 **/
class BannerAdView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ViewGroup(context, attributeSet), BottomBannerBehavior.OnShowingListener {

    /** Allows a source code comment, analytics identifier or other string to be drawn on the ad
     * for debugging purposes. If this is set to null, no text is displayed. Has no effect if
     * [debug] is false. **/
    private var debugId: String? = null

    /**
     * If true, debug text will be shown on this BannerAdView. Default: false
     */
    var debug: Boolean by observable(false) { _, old, new ->
        if (old != new) invalidate()
    }

    /**
     * If true, the background is drawn black instead of white
     */
    var isDarkMode: Boolean by observable(false) { _, old, new ->
        if (old != new) invalidate()
    }

    /**
     * Assigning the same value does nothing; a change tells the behavior to show when false and to
     * hide when true.
     */
    var isHidden: Boolean by observable(false) { _, old, new ->
        if (old != new) {
            BottomBannerBehavior.getBehavior(this)?.setShowing(!new)
        }
    }

    /**
     * False when no behavior is found for this view.
     */
    val isDodging: Boolean
        get() = BottomBannerBehavior.getBehavior(this)?.isDodging ?: false

    /**
     * At density 2.0 this is 640 by 100 pixels, and the child is always measured at exactly this
     * size, whatever space is offered.
     */
    private val intrinsicWidth = (context.getDensity() * 320).toInt()
    private val intrinsicHeight = (context.getDensity() * 50).toInt()

    private val adWidthSpec: Int = View.MeasureSpec.makeMeasureSpec(intrinsicWidth, View.MeasureSpec.EXACTLY)
    private val adHeightSpec: Int = View.MeasureSpec.makeMeasureSpec(intrinsicHeight, View.MeasureSpec.EXACTLY)

    private val textPaint = TextPaint().apply {
        isAntiAlias = true
        // For example, 32 pixels at density 2.
        textSize = 16 * context.getDensity()
    }
    /**
     * Null when debugId is null or while waiting for the first layout; dispatchDraw then draws no
     * label.
     */
    private var debugTextLayout: StaticLayout? = null

    /**
     * The pending one-shot listener, kept so the next call can remove it before adding another.
     */
    private var layoutListener: OnLayoutChangeListener? = null
    var listener: OnShowingChangedListener? by WeakRef(null)

    init {
        // In the layout editor, a magenta child and a sample label are shown with debug on.
        if (isInEditMode) {
            // Layout Preview:
            debug = true
            debugId = "LayoutPreview/SampleID"
            addView(View(context).apply { setBackgroundColor(0xFFFF00FF.toInt()) })
            generateDebugText()
        }
    }

    fun setAd(adView: View, debugId: String) {
        // Clearing first keeps the single-child rule that onMeasure enforces.
        removeAllViews()
        this.debugId = debugId
        addView(adView)
        generateDebugText()
        isHidden = false
        setShowing(true)
    }

    fun recheckDodge() {
        BottomBannerBehavior.getBehavior(this)?.recheckDodging(true)
    }

    /**
     * Without a behavior, visibility cannot change and only a warning is logged; a layout pass is
     * requested either way.
     */
    private fun setShowing(showing: Boolean) {
        BottomBannerBehavior.getBehavior(this)?.setShowing(showing)
                ?: Timber.w("Unable to change visibility of BannerAdView without a BottomBannerBehavior")
        requestLayout()
    }

    override fun onShowing(behavior: BottomBannerBehavior, isShowing: Boolean) {
        // A hide is reported only while the behavior is dodging; otherwise the listener hears
        // nothing about it.
        if (isShowing || isDodging) {
            listener?.onShowingChanged(this, isShowing)
        }
    }

    internal fun generateDebugText() {
        // Drops any earlier label and pending listener so each call starts fresh; a null debugId
        // leaves no label.
        val currentListener = layoutListener
        if (currentListener != null) removeOnLayoutChangeListener(currentListener)
        layoutListener = null
        debugTextLayout = null

        debugId?.let {
            // Before the first layout, measuredWidth is 0 and there is no width for the text to
            // wrap against.
            if (measuredWidth <= 0) {
                // Need to wait until we're laid out before generating a static layout
                val listener = object : OnLayoutChangeListener {
                    override fun onLayoutChange(view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        // Removing itself first makes this fire only once.
                        removeOnLayoutChangeListener(this)
                        generateDebugText()
                    }
                }
                addOnLayoutChangeListener(listener)
                layoutListener = listener
            } else {
                val span = SpannableString(it)
                val paddingSpan = ChipTextSpan(radius = 3 * context.getDensity(), pad = 3 * context.getDensity(),
                        textColor = ContextCompat.getColor(context, R.color.debug_ad_color_fg),
                        backgroundColor = ContextCompat.getColor(context, R.color.banner_ad_debug_bg))
                span.setSpan(paddingSpan, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                @Suppress("DEPRECATION")
                debugTextLayout = StaticLayout(span, textPaint, measuredWidth, Layout.Alignment.ALIGN_NORMAL, 1F, 0F, false)
                invalidate()
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A second child throws, while no child at all is allowed.
        if (childCount > 1) throw IllegalStateException("BannerAdView should only support a single ad view")
        getChildAt(0)?.measure(adWidthSpec, adHeightSpec)
        setMeasuredDimension(
                /*width*/Measure.clamp(widthMeasureSpec, intrinsicWidth),
                /*height*/Measure.clamp(heightMeasureSpec, paddingTop + intrinsicHeight)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // With a measured width of 1080 and 640 intrinsic, left is 220. Vertical centring uses
        // only the space below paddingTop: a height of 120, padding of 20 and 100 intrinsic give a
        // top of 20.
        val left = (measuredWidth - intrinsicWidth) / 2
        val top = paddingTop + (measuredHeight - paddingTop - intrinsicHeight) / 2
        getChildAt(0)?.layout(left, top, left + intrinsicWidth, top + intrinsicHeight)
    }

    override fun dispatchDraw(canvas: Canvas) {
        // The backdrop is drawn before the children and the label after them, so the label sits
        // above the ad.
        val shouldDraw = visibility == View.VISIBLE
        if (shouldDraw) canvas.drawColor(if (isDarkMode) 0xFF000000.toInt() else 0xFFFFFFFF.toInt())
        super.dispatchDraw(canvas)
        if (shouldDraw && debug) debugTextLayout?.draw(canvas)
    }

    /**
     * Notified from onShowing.
     */
    interface OnShowingChangedListener {
        fun onShowingChanged(adView: BannerAdView, isShowing: Boolean)
    }
}
