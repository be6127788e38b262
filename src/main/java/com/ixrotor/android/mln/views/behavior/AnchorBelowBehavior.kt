package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.margins
import com.ixrotor.android.mln.kotlin.extensions.styledAttributes
import com.ixrotor.android.mln.kotlin.extensions.top
import com.ixrotor.android.mln.views.R

/**
 * Java friendly behavior for [CoordinatorLayout.LayoutParams] so that [CoordinatorLayout]
 * positions the view so its top is constrained by the bottom of the designated anchor.
 *
 * In addition, this view will manage centering itself horizontally within available space.
 */
class AnchorBelowBehavior @JvmOverloads constructor(context: Context? = null, attributeSet: AttributeSet? = null) : CoordinatorLayout.Behavior<View>(context, attributeSet) {
    /**
     * With no layout_anchor_below attribute this stays R.id.none, so only a view with that id
     * would be treated as the anchor.
     */
    private var anchorId = R.id.none

    private var targetTop = 0
    private var targetLeft = 0

    companion object {
        @JvmStatic
        fun getBehavior(view: View?): AnchorBelowBehavior? {
            return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? AnchorBelowBehavior
        }
    }

    init {
        if (context != null && attributeSet != null) {
            attributeSet.styledAttributes(context, R.styleable.AnchorBelowBehavior) {
                anchorId = getResourceId(R.styleable.AnchorBelowBehavior_layout_anchor_below, anchorId)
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
        // Shifts the child so its top sits on the anchor's bottom plus its top margin now; returning
        // true only when it moved keeps CoordinatorLayout from re-dispatching needlessly.
        // Stored for onLayoutChild, which places the child at these coordinates on the next layout
        // pass.
        targetTop = dependency.bottom + child.margins.top
        val offset = targetTop - child.top
        child.offsetTopAndBottom(offset)

        val availableSpace = dependency.measuredWidth
        // Centers within the anchor's width, e.g. anchor left 10, width 300, child width 100 gives
        // left 110; a child wider than the anchor gets a left edge before the anchor's.
        targetLeft = dependency.left + (availableSpace - child.measuredWidth) / 2

        return offset != 0
    }

    override fun onLayoutChild(
            parent: CoordinatorLayout,
            child: View,
            layoutDirection: Int
    ): Boolean {
        parent.getDependencies(child).firstOrNull { it.id == anchorId }?.let { dependency ->
            targetTop = dependency.bottom + child.margins.top
            targetLeft = dependency.left + (dependency.measuredWidth - child.measuredWidth) / 2
        }
        child.layout(
                targetLeft,
                targetTop,
                targetLeft + child.measuredWidth,
                targetTop + child.measuredHeight
        )
        // Returning true tells CoordinatorLayout the child is laid out here and skips its default
        // placement.
        return true
    }
}
