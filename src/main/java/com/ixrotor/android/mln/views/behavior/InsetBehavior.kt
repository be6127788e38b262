/*
 * Positions its child directly below or above an anchor view named by XML attributes and reports
 * when nested scrolling implies overlap with that anchor. CoordinatorLayout links the anchor
 * through layoutDependsOn. It then calls onDependentViewChanged, which computes targetTop and
 * shifts the child. onLayoutChild places the child at that stored top. Nested scroll events update
 * contentOverlaps, whose observer notifies the listener.
 */
package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.kotlin.extensions.bottom
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.top
import com.ixrotor.android.mln.views.R
import kotlin.properties.Delegates.observable

/**
 * Simple class for making a view inset relative to another
 */
class InsetBehavior @JvmOverloads constructor(context: Context? = null, attributeSet: AttributeSet? = null)
  : CoordinatorLayout.Behavior<View>(context, attributeSet) {

  /**
   * Replaced by the behavior_anchor attribute when it is set. layoutDependsOn matches views
   * against this id.
   */
  private var anchorId: Int = R.id.none
  private var anchorBelow = false

  /**
   * Shared by onDependentViewChanged and onLayoutChild. It stays 0 until the anchor first changes.
   */
  private var targetTop = 0

  var onContentOverlap: Listener? = null

  /**
   * The listener fires only on a real change, so repeated scroll events in the same direction
   * don't notify again.
   */
  private var contentOverlaps by observable(false) { _, old: Boolean, new: Boolean ->
    if (old != new) {
      onContentOverlap?.run(new)
    }
  }

  fun interface Listener {
    fun run(isOverlapping: Boolean)
  }

  init {
    if (context != null && attributeSet != null) {
      attributeSet.styledAttributes(context, R.styleable.InsetBehavior) {
        anchorId = getResourceId(R.styleable.InsetBehavior_behavior_anchor, anchorId)
        anchorBelow = getBoolean(R.styleable.InsetBehavior_behavior_below, anchorBelow)
      }
    }
  }

  override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
    return dependency.id == anchorId
  }

  override fun onDependentViewChanged(
      parent: CoordinatorLayout,
      child: View,
      dependency: View
  ): Boolean {

    // Below example: anchor bottom 200 plus top margin 8 gives 208.
    targetTop = if (anchorBelow) {
      dependency.bottom + child.margins.top
    } else {
      // Above example: anchor top 500 plus translation 20, minus height 100 and bottom margin 10,
      // gives 410.
      dependency.top + dependency.translationY.toInt() - child.measuredHeight - child.margins.bottom
    }

    // The child is moved by the difference instead of being laid out again. A child at top 400
    // with target 410 shifts by 10.
    val offset = targetTop - child.top
    child.offsetTopAndBottom(offset)
    return true
  }

  override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {

    // Keeps the current left edge and measured size, so only the vertical position changes.
    child.layout(child.left, targetTop, child.left + child.measuredWidth,
        targetTop + child.measuredHeight)

    return true
  }

  override fun onStartNestedScroll(
      coordinatorLayout: CoordinatorLayout,
      child: View,
      directTargetChild: View,
      target: View,
      axes: Int,
      type: Int
  ): Boolean {
    // Accepts every nested scroll on any axis so that onNestedScroll receives the events.
    return true
  }

  override fun onNestedScroll(
      coordinatorLayout: CoordinatorLayout,
      child: View,
      target: View,
      dxConsumed: Int,
      dyConsumed: Int,
      dxUnconsumed: Int,
      dyUnconsumed: Int,
      type: Int,
      consumed: IntArray
  ) {
    // This is true for negative unconsumed scroll when anchored below, or positive when anchored
    // above. Zero or the opposite sign sets it false.
    contentOverlaps = anchorBelow && dyUnconsumed < 0 || !anchorBelow && dyUnconsumed > 0
  }

  companion object {
    @JvmStatic
    fun getBehavior(view: View?): InsetBehavior? {
      // Returns null for a null view, params that aren't CoordinatorLayout params, or a different
      // behavior type.
      return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? InsetBehavior
    }
  }

}
