/*
 * ItemTouchHelper callback that lets a Controller decide, per adapter position, whether an item
 * may be dragged or swiped, and then reports the move or delete to it. attach builds the callback
 * and wires it to a RecyclerView in one step; the returned instance can then have its tintColor
 * set. onChildDraw paints the delete icon beside the swiped item, then lets the base class move
 * the item.
 */
package com.ixrotor.android.mln.streams.util

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * Drag to move and swipe to delete, each allowed per position by the controller, which also
 * carries out the change. While an item is swiped the delete icon shows in the space it leaves.
 */
class StreamTouchHelper private constructor(
    dragDirs: Int,
    swipeDirs: Int,
    deleteIcon: Drawable,
    private val controller: Controller
) : ItemTouchHelper.SimpleCallback(dragDirs, swipeDirs) {

    interface Controller {
        fun canMove(position: Int): Boolean
        fun move(source: Int, target: Int)
        fun canDelete(position: Int): Boolean
        fun delete(position: Int)
    }

    /**
     * mutate gives this icon its own state, so tinting it does not change other users of the same
     * drawable.
     */
    private val icon = DrawableCompat.wrap(deleteIcon.mutate())

    /**
     * Starts at 0, and the icon keeps its own colours until a tint is assigned, because only the
     * setter applies it.
     */
    var tintColor: Int = 0
        set(value) {
            field = value
            DrawableCompat.setTint(icon, value)
        }

    /**
     * Returning 0 turns off dragging for this holder only; otherwise the directions given at
     * construction apply.
     */
    override fun getDragDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        if (controller.canMove(viewHolder.adapterPosition)) super.getDragDirs(recyclerView, viewHolder) else 0

    override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) =
        if (controller.canDelete(viewHolder.adapterPosition)) super.getSwipeDirs(recyclerView, viewHolder) else 0

    /** Only onto a position that may move too. */
    override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
        // A target that may not move blocks the drop, which keeps fixed items in place.
        if (!controller.canMove(target.adapterPosition)) return false
        // Returning true tells ItemTouchHelper the move happened, so the controller must update
        // the adapter to match.
        controller.move(viewHolder.adapterPosition, target.adapterPosition)
        return true
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        controller.delete(viewHolder.adapterPosition)
    }

    override fun onChildDraw(
        c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder,
        dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean
    ) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX != 0f) {
            val item = viewHolder.itemView
            // Centres the icon vertically and uses the same gap as the inset from the edge; a 72
            // px row with a 24 px icon gives a 24 px margin.
            val margin = (item.height - icon.intrinsicHeight) / 2
            val top = item.top + margin
            // The icon sits on the side the item leaves: a right swipe shows it at the left edge,
            // a left swipe at the right.
            val left = if (dX > 0) item.left + margin else item.right - margin - icon.intrinsicWidth
            icon.setBounds(left, top, left + icon.intrinsicWidth, top + icon.intrinsicHeight)
            icon.draw(c)
        }
        // The base call still applies the item's translation, which moves the item with the
        // finger.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
    }

    companion object {
        @JvmStatic
        fun attach(dragDirs: Int, swipeDirs: Int, recyclerView: RecyclerView, deleteIcon: Drawable, controller: Controller) =
            StreamTouchHelper(dragDirs, swipeDirs, deleteIcon, controller).also {
                ItemTouchHelper(it).attachToRecyclerView(recyclerView)
            }
    }
}
