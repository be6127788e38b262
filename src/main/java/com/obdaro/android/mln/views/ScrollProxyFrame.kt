package com.obdaro.android.mln.views

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.FrameLayout
import kotlin.math.max
import kotlin.math.min

class ScrollProxyFrame @JvmOverloads constructor(
    context: Context,
    attrSet: AttributeSet? = null,
    defStyle: Int = 0
)
    : FrameLayout(context, attrSet, defStyle), ArticleViewGroup.OffsetListener {
    private var overrideHeight = -1
    private val postRect = Rect()
    private val rectOffset = Point()

    init {
        descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
        setWillNotDraw(true)
    }

    fun reset() {
        overrideHeight = -1
    }

    fun resizeTo(newHeight: Int) {
        if (overrideHeight != newHeight) {
            overrideHeight = newHeight
            // The layout pass is delayed half a second; repeated calls with the same height do not
            // queue more.
            postDelayed({ requestLayout() }, 500)
        }
    }

    private fun syncOffset(overlordTop: Int? = null) {
        getChildAt(0)?.let { child ->
            if (getGlobalVisibleRect(postRect, rectOffset)) {
                // A top reported by the owning group is relative to it, so our own top is added;
                // otherwise the on-screen y is used.
                val currentOverlordTop = if (overlordTop != null) top + overlordTop else rectOffset.y
                // Clamps the child between our top and bottom: it slides down by the amount we are
                // scrolled off-screen, but never past our bottom edge.
                child.offsetTopAndBottom(
                    min(max(0, -currentOverlordTop), height - child.height)
                        - child.top
                )

                // scroll the child's content to match its offset
                child.scrollTo(0, child.top)
            }
        }
    }

    override fun onOffsetTopAndBottom(overlordTop: Int?) {
        syncOffset(overlordTop)
    }

    /**
     * Any move by the parent re-runs the sync so the child stays pinned to the visible area.
     */
    override fun offsetTopAndBottom(offset: Int) {
        // Overlord owns us, so accept requested changes, then realign bottom of children
        super.offsetTopAndBottom(offset)
        syncOffset()
    }


    /**
     * Two passes: first learn the child's natural height, then remeasure it capped to what the
     * parent can actually show.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        getChildAt(0)?.let { child ->
            // Measure child unconstrained, or exactly at the override height if one is set
            child.measure(
                widthMeasureSpec,
                overrideHeight
                    .takeIf { it >= 0 }
                    ?.let { MeasureSpec.makeMeasureSpec(it, MeasureSpec.EXACTLY) }
                    ?: MeasureSpec.UNSPECIFIED)

            // Adopt our desired size, so that system can get an unconstrained height
            setMeasuredDimension(child.measuredWidth, child.measuredHeight)

            // Find the size we should be within parent, and force child to it below a new (limited) parent
            val effectiveParentMeasureSpec = parent?.let {
                when (it) {
                    is ArticleViewGroup -> it.getParentMeasureSpec()

                    // snag what our parent wouldn't be able to enforce
                    is ViewGroup -> MeasureSpec.makeMeasureSpec(it.measuredHeight, MeasureSpec.EXACTLY)
                    else -> null
                }
            } ?: heightMeasureSpec

            // find our maximum height permitted
            val viewHeight = MeasureSpec.getSize(effectiveParentMeasureSpec)

            // force our child to measure itself against a limitation
            child.measure(
                widthMeasureSpec,
                if (viewHeight > child.measuredHeight) {
                    MeasureSpec.makeMeasureSpec(child.measuredHeight, MeasureSpec.EXACTLY)
                } else {
                    effectiveParentMeasureSpec
                })
        } ?: super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        syncOffset()
    }

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo?) {
        // Reported as scrollable because the child's content is scrolled inside this frame.
        info?.isScrollable = true
        super.onInitializeAccessibilityNodeInfo(info)
    }
}
