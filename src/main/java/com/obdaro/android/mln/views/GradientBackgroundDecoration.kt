/*
 * Paints a vertical gradient, transparent at the top and endColor at the bottom, in the strip
 * below the active item of a PagingLayoutManager. It draws in onDraw, so the gradient sits behind
 * the items. The strip's height is the next item's peek height plus the list's bottom padding.
 */
package com.obdaro.android.mln.views

import android.graphics.Canvas
import android.graphics.drawable.GradientDrawable
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView

class GradientBackgroundDecoration(
        @ColorInt private val endColor: Int
) : RecyclerView.ItemDecoration() {
    /**
     * Built once; each frame only sets new bounds. The first color is endColor with alpha 0, and
     * the second is endColor unchanged.
     */
    private val gradient: GradientDrawable = GradientDrawable().apply {
        colors = intArrayOf(ColorUtils.setAlphaComponent(endColor, 0), endColor)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val pagingLayoutManager = parent.layoutManager as? PagingLayoutManager
                ?: throw IllegalStateException("GradientBackgroundDecoration can only be used with a PagingLayoutManager")
        val activePosition = pagingLayoutManager.activePosition
        val activeView = pagingLayoutManager.findViewByPosition(activePosition)
        val peekHeight = pagingLayoutManager.findViewByPosition(activePosition + 1)?.let {
            pagingLayoutManager.calculatePeekHeight(it)
        }
        // Nothing is drawn when the active item or the item after it is not laid out, for example
        // at the last position.
        if (activeView != null && peekHeight != null) {
            val gradientTop = activeView.bottom
            // For example, an active bottom of 800, a peek height of 120 and a bottom padding of
            // 24 give a strip from 800 to 944.
            val gradientBottom = gradientTop + peekHeight + parent.paddingBottom

            gradient.setBounds(0, gradientTop, parent.measuredWidth, gradientBottom)
            gradient.draw(c)
        }
    }
}
