/*
 * Places a floating banner ad in a CoordinatorLayout just outside the top or bottom edge of the
 * padded area, then slides it into view with a short animation. Layout passes and nested scroll
 * steps call syncVisibility. It decides whether the ad should show, using Control or the view's
 * visibility, and hides it while any dodge-tagged view is on screen. It then starts or reverses
 * the animator, whose 0..1 fraction updateChildAnimation turns into a translation. contentInset
 * reports the space the shown ad takes so sibling behaviors can pad around it.
 */
package com.ixrotor.android.mln.views.behavior

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.dp
import com.ixrotor.android.mln.views.FloatingBannerAdView
import com.ixrotor.android.mln.views.R

class FloatingAdBehavior(context: Context) : CoordinatorLayout.Behavior<FloatingBannerAdView>() {
    /**
     * Lets the ad view decide whether it wants to show and be told when the behavior's decision
     * changes; without it, View.VISIBLE decides.
     */
    interface Control : CoordinatorLayout.AttachedBehavior {
        val shouldShow: Boolean
        fun onShowingChanged(isShowing: Boolean)
    }

    private val bounds = Rect()
    private val cursor = Rect()
    /**
     * Null until the first decision for the current child, so that decision can be applied without
     * animating.
     */
    private var isChildShowing: Boolean? = null
    private var childRef: View? by WeakRef(null)
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = context.resources.getInteger(android.R.integer.config_shortAnimTime).toLong()
        interpolator = DecelerateInterpolator()
        addUpdateListener(::updateChildAnimation)
    }
    private val traversal = ViewTraversal(prune = false) {
        it.getTag(R.id.floating_ad_behavior_dodge) == true
    }
    var atTop = false
    var isDodging: Boolean = false
        private set
    /**
     * Null while the ad is hidden or unmeasured; otherwise margin plus height, e.g. 21 + 150 = 171
     * pixels.
     */
    val contentInset: Int?
        get() = childRef?.takeIf { isChildShowing == true }
            ?.takeIf { it.measuredHeight != 0 }
            ?.let { floatMargin + it.measuredHeight }
    var floatMargin: Int = context.dp(7)

    override fun onLayoutChild(parent: CoordinatorLayout, child: FloatingBannerAdView, layoutDirection: Int): Boolean {
        syncVisibility(child)
        val gravity = (if (atTop) Gravity.TOP else Gravity.BOTTOM) or Gravity.CENTER_HORIZONTAL
        bounds.set(
            parent.paddingLeft,
            parent.paddingTop,
            parent.measuredWidth - parent.paddingRight,
            parent.measuredHeight - parent.paddingBottom,
        )
        // Grow the bounds by the child's height so it is placed just outside the visible area;
        // the animation translates it into view.
        bounds.inset(0, -child.measuredHeight)
        Gravity.apply(gravity, child.measuredWidth, child.measuredHeight, bounds, cursor)
        child.layout(cursor.left, cursor.top, cursor.right, cursor.bottom)
        return true
    }

    /**
     * Accepting every nested scroll lets onNestedPreScroll re-check dodge views as content moves.
     */
    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingBannerAdView,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int,
    ): Boolean {
        return true
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        child: FloatingBannerAdView,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int,
    ) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
        syncVisibility(child)
    }

    private fun syncVisibility(child: View) {
        // A different child resets the state, so its first decision skips the animation.
        if (child != childRef) {
            isChildShowing = null
            childRef = child
            animator.cancel()
        }
        // A dodge view counts if any part of it is visible on screen; cursor is only scratch space
        // here, since onLayoutChild refills it afterwards.
        isDodging = child.parent.let { it as? ViewGroup }
            ?.let(traversal::forRoot)?.toList()
            ?.firstOrNull { it.getGlobalVisibleRect(cursor) } != null
        val shouldShow = (child as? Control)?.let(Control::shouldShow) ?: (child.visibility == View.VISIBLE)
        val updated = shouldShow && !isDodging
        if (isChildShowing != updated) {
            val wasApplied = isChildShowing != null
            isChildShowing = updated
            (child as? Control)?.onShowingChanged(updated)
            // A running animation turns around. Showing plays 0 to 1. A first hidden decision
            // keeps translation 0, leaving the ad outside the bounds. A later hide plays 1 back to
            // 0.
            when {
                animator.isRunning -> animator.reverse()
                updated -> animator.start()
                !wasApplied -> { child.translationY = 0f }
                else -> animator.reverse()
            }
        }
    }

    private fun updateChildAnimation(animator: ValueAnimator) {
        val child = childRef
        if (child == null) {
            animator.cancel()
            return
        }
        // E.g. margin 21 and height 150 give 171; at the bottom the offset is -171, so at fraction
        // 0.5 translationY is -85.5.
        val travel = floatMargin + child.measuredHeight
        val offset = if (atTop) travel else -travel
        child.translationY = (offset.toFloat() * (animator.animatedValue as Float))
    }

    companion object {
        @JvmStatic
        fun getBehavior(view: View?): FloatingAdBehavior? {
            return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? FloatingAdBehavior
        }

        @JvmStatic
        fun dodgeThisView(view: View, shouldDodge: Boolean = true) {
            // The layout request leads to a layout pass, whose onLayoutChild re-runs
            // syncVisibility with the new tag.
            view.setTag(R.id.floating_ad_behavior_dodge, shouldDodge)
            view.requestLayout()
        }

        @JvmStatic
        fun refreshVisibility(view: View) {
            getBehavior(view)?.syncVisibility(view)
        }
    }
}
