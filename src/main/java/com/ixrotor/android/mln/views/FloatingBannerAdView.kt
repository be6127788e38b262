/*
 * A ViewGroup that hosts at most one ad child, sized to a 320dp by 50dp slot while floating or to
 * the parent's full width otherwise, painting a rounded background behind it and, in debug mode, a
 * chip with the ad's id on top. It attaches a FloatingAdBehavior through
 * CoordinatorLayout.AttachedBehavior. setAd, clearAd, recheckDodge and changes to isHidden all ask
 * FloatingAdBehavior.refreshVisibility to re-evaluate, and onShowingChanged from the Control
 * interface forwards to the listener. isFloating and isDarkMode together pick the background color
 * and the behavior's float margin. The debug text needs a measured width, so building it waits for
 * a layout pass when the view is still unmeasured.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Outline
import android.graphics.Paint
import android.os.Build
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils

import com.ixrotor.android.mln.kotlin.extensions.Measure
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.density
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.kotlin.extensions.padding
import com.ixrotor.android.mln.views.behavior.FloatingAdBehavior
import com.ixrotor.android.mln.views.utils.ChipTextSpan

import kotlin.properties.Delegates

class FloatingBannerAdView : ViewGroup,
        FloatingAdBehavior.Control, CoordinatorLayout.AttachedBehavior {

    /**
     * Fixed child width used whenever isFloating; adWidth either copies it or takes the parent's
     * spec size.
     */
    private val floatingAdWidth: Int
    /**
     * The child is always measured to exactly this height, in both floating and full-width modes.
     */
    private val adHeight: Int

    private val bgPaint: Paint
    private val textPaint: TextPaint

    /**
     * Holds the pending one-shot listener, so that generateDebugText can remove it before
     * installing another one and listeners never pile up.
     */
    private var layoutListener: OnLayoutChangeListener? = null
    private var debugTextLayout: StaticLayout? = null

    private val bgOutlineProvider : RoundOutlineProvider

    var listener: OnShowingChangedListener? by WeakRef(null)

    /** debug: Whether to show the ad's information (e.g. ad id) or not */
    var debug : Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) invalidate()
    }

    /** debugTextPad in pixel */
    var debugTextPad: Float

    /** Whether the attached [adView] is considered as a dark theme ad or not */
    var isDarkMode : Boolean by
    Delegates.observable(false) { _, old, new ->
        if (old != new) adjustColor(isFloating, new)
    }

    /** Whether the view should take placeholder(background) style or not */
    var isFloating : Boolean by Delegates.observable(true) { _, old, new ->
        if (old != new) adjustColor(new, isDarkMode)
    }

    /** Whether the ad view is kept hidden from the user even when an ad is present */
    var isHidden: Boolean by Delegates.observable(false) { _, old, new ->
        if (old != new) FloatingAdBehavior.refreshVisibility(this)
    }

    /**
     * False once clearAd has removed the child, whatever isHidden says, because adView then
     * returns null.
     */
    override val shouldShow: Boolean get() = !isHidden && adView != null

    /**
     * Reads false when no FloatingAdBehavior can be found for this view.
     */
    val isDodging: Boolean get() = FloatingAdBehavior.getBehavior(this)?.isDodging ?: false

    private val behavior: CoordinatorLayout.Behavior<*>

    override fun getBehavior(): CoordinatorLayout.Behavior<*> = behavior

    private var debugId : String? = null

    /**
     * getChildAt returns null when there are no children, so null here means no ad is attached.
     */
    private val adView : View? get() = getChildAt(0)

    @JvmOverloads
    constructor(context: Context, attributeSet: AttributeSet? = null) : super(context, attributeSet) {
        floatingAdWidth = context.dp(320)
        // adWidth is declared further down but must hold a value before the first measure, so it
        // starts at the floating width.
        adWidth = floatingAdWidth

        adHeight = context.dp(50)

        // isFloating is still true at this point, so this gives alpha 229 (255 * 0.9 = 229.5,
        // truncated), the same value as the floating light case in adjustColor.
        bgPaint = Paint()
        // 90% opaque white while floating
        bgPaint.color = if (isFloating) ColorUtils.setAlphaComponent(Color.WHITE, (255 * 0.9).toInt()) else Color.WHITE
        textPaint = TextPaint()
        textPaint.isAntiAlias = true
        textPaint.textSize = 16 * context.density
        // Corner radius of 3dp, shared by the view outline and the background drawn in
        // dispatchDraw through borderRadius.
        bgOutlineProvider = RoundOutlineProvider(context.density * 3)
        outlineProvider = bgOutlineProvider

        val floatingBehavior = FloatingAdBehavior(context)
        val displayMetrics = resources.displayMetrics
        adjustFloatingMargin(isFloating, floatingBehavior)
        // On screens at most 330dp wide, equal side padding centers the 320dp ad. For example, at
        // density 2 a 660px-wide screen gives (660 - 640) / 2 = 10px per side, and coerceAtLeast
        // stops the margin from going negative on screens narrower than the ad.
        if (displayMetrics.widthPixels <= dp(330)) {
            val margin = ((displayMetrics.widthPixels - floatingAdWidth)/2).coerceAtLeast(0)

            padding(left = margin, right = margin, bottom = 0)
        }
        behavior = floatingBehavior

        debugTextPad = 1 * context.density

        // In the layout editor, a magenta child and a sample id are set up so the preview shows
        // both the ad frame and the debug chip.
        if (isInEditMode) {
            debug = true
            debugId = "LayoutPreview/SampleID"
            View(context).apply {
                // Show a layout frame marker
                setBackgroundColor(Color.MAGENTA)
            }.also { addView(it) }
            generateDebugText()
        }
    }

    /**
     * Four cases: floating and dark gives translucent dark gray, floating alone gives translucent
     * white, and when not floating the color is opaque black or white. The float margin is
     * recomputed as well because it also depends on floating.
     */
    private fun adjustColor(floating: Boolean, dark: Boolean) {
        bgPaint.color = when {
            floating && dark -> Color.parseColor("#B2454545")
            floating -> Color.parseColor("#E5FFFFFF")
            dark -> Color.BLACK
            else -> Color.WHITE
        }

        (behavior as? FloatingAdBehavior)?.let {
            adjustFloatingMargin(floating, it)
        }
        invalidate()
    }

    private fun adjustFloatingMargin(floating: Boolean, floatingBehavior: FloatingAdBehavior) {
        val displayMetrics = resources.displayMetrics
        // For example, a 411dp-wide screen in floating mode gets a 7dp margin, while the same
        // screen in full-width mode, or any screen narrower than 360dp, gets 0.
        floatingBehavior.floatMargin = if (displayMetrics.widthPixels >= dp(360) && floating) dp(7) else 0
    }

    /** Radius of the background */
    var borderRadius: Float
        get() = bgOutlineProvider.radius
        set(value) { bgOutlineProvider.radius = value }

    /**
     * All existing children are removed before adding, which keeps the single-child rule that
     * onMeasure enforces.
     */
    fun setAd(adView: View, debugId: String) {
        this.debugId = debugId

        removeAllViews()
        addView(adView)

        generateDebugText()
        // Visibility has to be re-evaluated after the child swap, because shouldShow depends on
        // adView.
        FloatingAdBehavior.refreshVisibility(this)
    }

    fun clearAd() {
        debugId = null
        removeAllViews()
        generateDebugText()
        FloatingAdBehavior.refreshVisibility(this)
    }

    fun recheckDodge() {
        FloatingAdBehavior.refreshVisibility(this)
    }

    /** Called by the FloatingAdBehavior when the showing state changes */
    override fun onShowingChanged(isShowing: Boolean) {
        // Only forces VISIBLE when showing; a hide leaves visibility unchanged here.
        if (isShowing && this.visibility != View.VISIBLE) this.visibility = View.VISIBLE

        listener?.onShowingChanged(this, isShowing)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Throws IllegalStateException when a second child has been added by other means than
        // setAd.
        check(childCount <= 1) { "FloatingBannerAdView should only support a single ad view" }

        // When not floating, the child takes the whole spec size; for example, a 1080px spec gives
        // a 1080px-wide ad.
        adWidth = if (isFloating) floatingAdWidth else MeasureSpec.getSize(widthMeasureSpec)

        adView?.measure(MeasureSpec.makeMeasureSpec(adWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(adHeight, MeasureSpec.EXACTLY))

        // The wanted size is the ad plus padding on each axis, passed to Measure.clamp together
        // with the incoming spec.
        setMeasuredDimension(
                Measure.clamp(widthMeasureSpec, adWidth + paddingLeft + paddingRight),
                Measure.clamp(heightMeasureSpec, adHeight + paddingTop + paddingBottom)
        )
    }

    private var adWidth: Int

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // The child sits at the padding offset with the exact ad size; l, t, r and b are ignored,
        // so any extra space stays empty at the right and bottom.
        adView?.layout(paddingLeft, paddingTop,
                paddingLeft + adWidth,
                paddingTop + adHeight)
    }

    /**
     * The background is drawn before the children so that the ad paints over it, and the debug
     * chip is drawn after them so it stays on top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        val isVisible = visibility == View.VISIBLE
        if (isVisible) canvas.drawRoundRect(
                /* left = */ 0f, /* top = */ 0f,
                measuredWidth.toFloat(), measuredHeight.toFloat(),
                /* rx = */ borderRadius, /* ry = */ borderRadius,
                bgPaint)

        super.dispatchDraw(canvas)

        debugTextLayout?.let { textLayout ->
            adView?.let { v ->
                // Draw debug Text
                if (isVisible && debug) {
                    val saveCount = canvas.save()
                    // Moves the origin to the child's top-left corner plus the pad so the chip
                    // sits inside the ad's corner; the save/restore pair keeps this translation
                    // out of later drawing.
                    canvas.translate(v.left + debugTextPad, v.top + debugTextPad)
                    debugTextLayout?.draw(canvas)
                    canvas.restoreToCount(saveCount)
                }
            }
        }
    }

    /**
     * Generate the debuggable string (ad id) for the currently attached ad and generate it's
     * StaticLayout. Once generated, it is drawn over the child view.
     *
     * This method can be called with side effect to update the currently drawn text.
     */
    internal fun generateDebugText() {
        // The old listener and layout are cleared first, so a stale chip never shows after the id
        // changes; with a null debugId nothing new is built and the chip disappears.
        layoutListener?.let { this.removeOnLayoutChangeListener(it) }
        layoutListener = null
        debugTextLayout = null
        debugId?.let { id ->
            // Defer the text layout generation until the width/measurement is available.
            if (measuredWidth <= 0) {
                val listener =
                        listener@
                        OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                    removeOnLayoutChangeListener(layoutListener)
                    this@FloatingBannerAdView.generateDebugText()
                }
                addOnLayoutChangeListener(listener)
                layoutListener = listener
            } else {
                val adSpan = SpannableString(id)

                adSpan.setSpan(ChipTextSpan(
                        radius = 3f * context.density,
                        pad = 3f * context.density,
                        textColor = ContextCompat.getColor(context, R.color.debug_ad_color_fg),
                        backgroundColor = ContextCompat.getColor(context, R.color.banner_ad_debug_bg)),
                        0, id.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                // Uses StaticLayout.Builder on API 23 and above and the older constructor below
                // that; both wrap the text at the measured width.
                debugTextLayout =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                    StaticLayout.Builder.obtain(adSpan, 0, adSpan.length, textPaint, measuredWidth)
                    .build()
                else StaticLayout(adSpan, textPaint, measuredWidth, Layout.Alignment.ALIGN_NORMAL,
                        1f, 0f, false)
                invalidate()
            }
        }
    }

    /**
     * Builds the outline from the measured size, with a radius that borderRadius can change.
     */
    private class RoundOutlineProvider(var radius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(
                    /* left = */ 0, /* top = */ 0,
                    view.measuredWidth, view.measuredHeight,
                    /* radius = */ this.radius)
        }
    }

    /**
     * Receives each showing change forwarded from onShowingChanged, together with this view.
     */
    interface OnShowingChangedListener {
        fun onShowingChanged(adView: FloatingBannerAdView, isShowing: Boolean)
    }
}
