/*
 * Paints selection bars after the items are drawn, asking each child's view holder whether it is
 * selected.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Canvas
import android.graphics.Paint
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import com.ixrotor.android.mln.kotlin.extensions.allViews

/**
 * Marks each item whose view holder is a selected Selectable with a bar of the colour along its
 * left edge, drawn over the item.
 */
class SelectedItemDecoration(@ColorInt color: Int) : RecyclerView.ItemDecoration() {

    interface Selectable {
        val isSelected: Boolean
    }

    private val paint = Paint().apply { this.color = color }

    override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // 4 dp in pixels, for example 12 px at density 3.
        val barWidth = 4 * parent.resources.displayMetrics.density
        for (child in parent.allViews()) {
            if ((parent.getChildViewHolder(child) as? Selectable)?.isSelected == true) {
                // Translation is added so the bar follows items while they animate or are dragged.
                val left = child.left + child.translationX
                val top = child.top + child.translationY
                canvas.drawRect(left, top, left + barWidth, top + child.height, paint)
            }
        }
    }
}
