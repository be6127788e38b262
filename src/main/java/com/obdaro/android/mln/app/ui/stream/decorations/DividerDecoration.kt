/*
 * Draws a horizontal line over each visible RecyclerView row whose view holder implements
 * Dividable, after the rows themselves are drawn. Each holder picks whether its line sits at its
 * top or bottom edge and shifts it by an offset. The row's translationY is added so lines follow
 * moving rows. The line spans the child's width, or the display width minus the inset on each
 * side. A bottom line directly followed by the next row's top line is skipped, so the shared edge
 * gets one line.
 */
package com.obdaro.android.mln.app.ui.stream.decorations

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.recyclerview.widget.RecyclerView
import timber.log.Timber

class DividerDecoration(
  private val divider: Drawable,
  private val dividerHeight: Int,
  private val inset: Int? = null
) : RecyclerView.ItemDecoration() {
  /**
   * True only for a BOTTOM row immediately above a TOP row, the single pairing where both lines
   * would mark the same edge.
   */
  private fun wouldOverlap(topView: Dividable, bottomView: Dividable) =
    topView.getDirection() == Dividable.Direction.BOTTOM &&
        bottomView.getDirection() == Dividable.Direction.TOP

  override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
    super.onDrawOver(canvas, parent, state)
    canvas.save()
    val childCount = parent.childCount
    for (i in 0 until childCount) {
      val child = parent.getChildAt(i)
      val holder = parent.getChildViewHolder(child)
      // The last visible child has no next holder, so its line is never skipped.
      val nextHolder = if (i + 1 < childCount)
        parent.getChildViewHolder(parent.getChildAt(i + 1))
      else
        null
      if (holder is Dividable) {
        if(nextHolder is Dividable && wouldOverlap(holder, nextHolder)) {
          Timber.d("Skipping divider draw on view #$i")
          continue
        }
        val direction = holder.getDirection()
        val offset = holder.getOffset()
        when(direction) {
            Dividable.Direction.TOP -> {
              // The line ends at the child's shifted top edge and extends dividerHeight upward;
              // for example, top 200, translation 0, offset 0 and height 2 give bounds 198 to 200.
              val bottom = child.top + Math.round(child.translationY) + offset
              val top = bottom - dividerHeight
              val left: Int
              val right: Int
              if (inset != null) {
                left = inset
                // This uses the display width, not the parent's, so inset 16 on a 1080px display
                // runs the line from 16 to 1064.
                right = child.context.resources.displayMetrics.widthPixels - left
              } else {
                left = child.left
                right = left + child.width
              }
              divider.setBounds(left, top, right, bottom)
              divider.draw(canvas)
            }
            Dividable.Direction.BOTTOM -> {
              // Drawn just above the child's bottom edge
              val bottom = child.bottom + Math.round(child.translationY) + offset
              val top = bottom - dividerHeight
              val left: Int
              val right: Int
              if (inset != null) {
                left = inset
                right = child.context.resources.displayMetrics.widthPixels - left
              } else {
                left = child.left
                right = left + child.width
              }
              divider.setBounds(left, top, right, bottom)
              divider.draw(canvas)
            }
          }
      }
    }
    canvas.restore()
  }

  interface Dividable {
    fun isDividable(): Boolean
    fun getDirection(): Direction
    fun getOffset(): Int

    enum class Direction { TOP, BOTTOM }
  }
}
