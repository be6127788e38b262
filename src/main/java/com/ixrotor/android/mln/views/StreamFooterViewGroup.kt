package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.height
import com.ixrotor.android.mln.kotlin.extensions.left
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.right
import com.ixrotor.android.mln.kotlin.extensions.width
import com.ixrotor.android.mln.views.utils.MeasureUtils
import kotlin.properties.Delegates

/**
 * This [ViewGroup] lays out its children horizontally, including a `TextView` that simply shows whatever is set
 * as [text] - this is purposely unbounded in terms of logic in order to hold a piece of text - such as "Custom Text".
 * In addition, you may control whether the view is drawn via [isShowing] setter.  In addition, the
 * [StreamFooterViewGroup.drawSeparator] property is also available for whether you wish to draw a gray
 * separator or not.
 */
class StreamFooterViewGroup @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : ViewGroup(context, attributeSet) {

    private val labelView: TextView
    private val rect: Rect = Rect()
    /**
     * Color of the separator line drawn across the top of the view.
     */
    private val paint = Paint().apply { color = Color.parseColor("#EBEBEB") }
    private val separatorHeight: Int
    /** The text shown in the label. */
    var text: CharSequence?
        get() {
            return labelView.text
        }
        set(value) {
            labelView.text = value
        }
    /** The desired visibility of the separator, or rather, a gray line above the view - default == true. */
    var drawSeparator: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (oldValue != newValue) requestLayout()
    }
    /** The desired visibility of the view - default == true. */
    var isShowing: Boolean by Delegates.observable(true) { _, oldValue, newValue ->
        if (oldValue != newValue) requestLayout()
    }

    init {
        labelView = TextView(context, attributeSet).apply {
            layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            setPadding(0, 0, 0, 0)
            addView(this)
        }

        // About one physical pixel per dp, so the separator is 1dp thick; truncation gives 1 at
        // density 1.5.
        separatorHeight = context.resources.displayMetrics.density.toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width sums all children side by side; height takes the tallest child including margins.
        var totalWidth = 0
        var maxH = 0
        allViews(this).forEach { view ->
            measureChild(view, widthMeasureSpec, heightMeasureSpec)
            totalWidth += view.measuredWidth + view.margins.width
            maxH = maxH.coerceAtLeast(view.measuredHeight + view.margins.height)
        }
        totalWidth += paddingLeft + paddingRight
        maxH += paddingTop + paddingBottom

        // The separator sits above the children, so its height is added to the measured height.
        if (drawSeparator) maxH += separatorHeight

        val clampedWidth = MeasureUtils.clampToSpec(totalWidth, widthMeasureSpec)
        // Only the label is shrunk when the summed width overflows the spec; other children keep
        // their measured widths.
        if (totalWidth != clampedWidth) {
            // Shrink the label so the children fit into the clamped width.
            val labelWidth = clampedWidth - (totalWidth - labelView.measuredWidth)
            labelView.measure(
                    View.MeasureSpec.makeMeasureSpec(labelWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(labelView.measuredHeight, View.MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(
                MeasureUtils.clampToSpec(totalWidth, widthMeasureSpec),
                MeasureUtils.clampToSpec(if (isShowing) maxH else 0, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        if (isShowing) {
            var left = paddingLeft
            // Height available for centering children, excluding padding and the separator band.
            val maxHeight = measuredHeight - paddingTop - paddingBottom - if (drawSeparator && isShowing) separatorHeight else 0
            val top = paddingTop
            allViews(this).forEach { view ->
                val childTop = (maxHeight - view.margins.height - view.measuredHeight) / 2 + top
                val childLeft = left + view.margins.left
                view.layout(childLeft, childTop, childLeft + view.measuredWidth, childTop + view.measuredHeight)
                // The next child starts after this child's right margin, so children run left to
                // right without overlap.
                left = childLeft + view.measuredWidth + view.margins.right
            }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (isShowing) {
            super.dispatchDraw(canvas)

            if (drawSeparator) {
                // The clip bounds' top edge is the separator's top edge; only its bottom is moved
                // down by separatorHeight.
                canvas.getClipBounds(rect)
                rect.bottom = rect.top + separatorHeight
                canvas.drawRect(rect, paint)
            }
        }
    }

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}
