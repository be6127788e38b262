/*
 * Lazily walks a root view's descendants, depth-first or breadth-first, through one shared work
 * list. forRoot clears and seeds the list, and next pops its front and adds that view's children.
 * With prune, views matching the filter are returned without their subtrees.
 */
package com.ixrotor.android.mln.views.behavior

import android.view.View
import android.view.ViewGroup

/**
 * Support for common traversal techniques throughout View collections
 */

class ViewTraversal(private val dfs: Boolean = true,
                    private val prune: Boolean = false,
                    private val filter: (View)-> Boolean = {_ ->true}
) : Iterator<View> {
  private val children: MutableList<View> = mutableListOf()

  fun forRoot(root: View): Sequence<View> {
    children.clear()
    addChildren(root)
    return iterator().asSequence().filter(filter)
  }

  override fun hasNext() = children.isNotEmpty()

  override fun next(): View {
    val view = children.removeAt(0)

    if (!prune || !filter(view)) {
      addChildren(view)
    }

    return view
  }

  private fun addChildren(view: View) {
    (view as? ViewGroup)?.let {
      for (i in 0 until it.childCount) {
        // In dfs mode, children are inserted at the front in their own order, so they come before
        // the parent's siblings. Otherwise they are appended, which gives breadth-first order.
        val insertIndex = if (dfs) i else children.size

        children.add(insertIndex, it.getChildAt(i))
      }
    }
  }
}
