/*
 * Stacks the non-gone TextView children top to bottom and shares one line budget, maxLines, across
 * them. onMeasure gives each child at most its own line cap, limited by the lines still left, and
 * records every child that got at least one line in visibleSet. onLayout and drawChild read that
 * set, so they rely on a measure pass having run first. Children left out of the set are neither
 * placed nor drawn.
 */
package com.ixrotor.android.mln.views

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.util.SparseIntArray
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ixrotor.android.mln.kotlin.extensions.allViews
import com.ixrotor.android.mln.kotlin.extensions.bottom
import com.ixrotor.android.mln.kotlin.extensions.height
import com.ixrotor.android.mln.kotlin.extensions.left
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.kotlin.extensions.top
import com.ixrotor.android.mln.kotlin.extensions.width
import com.ixrotor.android.mln.views.utils.MeasureUtils
import kotlin.properties.Delegates

/**
 * This [ViewGroup] is specialized to stack a collection of [TextView]'s vertically.  It accepts a
 * [maxLines] property, which indicates the entire number of lines that will be shown in an aggregate manner across
 * all the children `TextView`s.
 */
class MaxLineTextViewGroup @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : ViewGroup(context, attributeSet) {

    /**
     * Maps a child's hashCode to the maxLines it had before this group first overwrote it.
     */
    private val maxLineLookup = SparseIntArray()
    /**
     * Hashes of the children that were given a positive line count in the last measure pass.
     */
    private val visibleSet = LinkedHashSet<Int>()

    /** The max number of lines that will be shown in the aggregate of the child [TextView]'s. */
    var maxLines: Int by Delegates.observable(Int.MAX_VALUE) { _, oldValue, newValue ->
        if (oldValue != newValue) requestLayout()
    }

    init {
        // Reads android:maxLines from XML; if it is absent, Int.MAX_VALUE leaves the total
        // uncapped.
        maxLines = styledAttributes(attributeSet, context, intArrayOf(android.R.attr.maxLines)) {
            getInt(0, Int.MAX_VALUE)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var maxWidth = paddingLeft + paddingRight
        var height = paddingTop + paddingBottom

        visibleSet.clear()
        val children = allViews(this).filter { it.visibility != View.GONE }.map { it as TextView }.toList()
        // Reserves each child's minLines up front, so lines holds only the spare lines. For
        // example, maxLines 5 and two children with minLines 1 each leaves 3.
        var lines = maxLines - children.sumBy { it.minLines }
        children.forEach { view ->
            val hash = view.hashCode()
            // Remember each child's own max lines the first time it is measured.
            val childMaxLines = maxLineLookup.get(view.hashCode(), -1).let { if (it < 0) {
                // The cache is needed because view.maxLines is overwritten below; without it, a
                // later pass would treat the reduced value as the child's own cap.
                maxLineLookup.put(hash, view.maxLines)
                view.maxLines
            } else it }
            // Continuing the example, a child with its own cap of 10 and minLines 1 gets min(10, 1
            // + 3) = 4.
            val childMax = childMaxLines.coerceAtMost(view.minLines + lines)
            // A child whose budget is zero or less is skipped: it is not measured and is not added
            // to visibleSet.
            if (childMax > 0) {
                view.maxLines = childMax
                measureChildWithMargins(
                    view, widthMeasureSpec, 0,
                    0, 0
                )
                maxWidth = maxWidth.coerceAtLeast(paddingLeft + paddingRight + view.measuredWidth + view.margins.width)
                height += view.measuredHeight + view.margins.height

                // Charges only the lines used beyond minLines. If that child shows 2 lines, lines
                // becomes 3 - (2 - 1) = 2.
                lines -= view.lineCount.coerceAtMost(childMax) - view.minLines
                visibleSet.add(hash)
            }
        }

        setMeasuredDimension(
            MeasureUtils.clampToSpec(maxWidth, widthMeasureSpec),
            MeasureUtils.clampToSpec(height, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var top = paddingTop
        // Places only the children measured as visible, each below the previous one's bottom
        // margin.
        allViews(this).filter { it.visibility != View.GONE && it.hashCode() in visibleSet }.forEach { view ->
            val left = paddingLeft + view.margins.left
            top += view.margins.top
            view.layout(left, top, left + view.measuredWidth, top + view.measuredHeight)
            top += view.margins.bottom + view.measuredHeight
        }
    }

    override fun drawChild(canvas: Canvas?, child: View?, drawingTime: Long): Boolean {
        // Returning false skips drawing for children that got no lines.
        return if (child != null && child.hashCode() in visibleSet) super.drawChild(canvas, child, drawingTime) else false
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(p: LayoutParams): LayoutParams {
        return MarginLayoutParams(p)
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        return MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }
}
