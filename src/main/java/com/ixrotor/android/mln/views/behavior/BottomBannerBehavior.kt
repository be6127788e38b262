package com.ixrotor.android.mln.views.behavior

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.views.R

/**
 * Hides and shows a banner view by translating it vertically.
 * [BottomBannerBehavior] can hide itself temporarily while a view tagged
 * through [dodgeThisView] is visible.
 */
class BottomBannerBehavior(context: Context, attrSet: AttributeSet) : CoordinatorLayout.Behavior<View>(context, attrSet) {
    /**
     * The child view's reference is weak and unique to the behavior instance (not static).
     * It is automatically set/reset by [onLayoutChild] or [onStartNestedScroll].
     */
    private var childRef: View? by WeakRef()

    /**
     * Stores a weak reference to the scrolling view for scrolled based views
     */
    private var scrollViewRef: View? by WeakRef()

    private val rect = Rect()

    /**
     * The tag, as a string, to search for while checking for a view to dodge.
     *
     * Views must explicitly opt in by carrying this tag.
     */
    private val dodgeTag = getDodgeTag(context)

    /**
     * An object animator to manage hide/show animations
     */
    private var hideAnimator: ObjectAnimator? = null

    /**
     * True while a view tagged to be dodged is visible
     */
    var isDodging = false
        private set

    /**
     * Reflects whether or not banner can be displayed or should be hidden
     */
    val isBannerVisible: Boolean
        get() = isShowing && !isDodging

    /**
     * If true the banner needs to layout itself again, deferred until the next
     * unconsumed nested scroll
     */
    private var isDirty = false

    private var isShowing = false

    fun setShowing(showing: Boolean) {
        isShowing = showing
        if (isShowing) {
            (this.childRef?.parent as? View)?.let {
                checkForDodgeView(it)
            }
        }
        syncBannerVisibility(true)
    }

    fun recheckDodging(animate: Boolean = true) {
        (this.childRef?.parent as? View)?.let {
            checkForDodgeView(it)
        }
        syncBannerVisibility(animate)
    }

    private fun checkForDodgeView(parent: View) {
        // Dodging requires the tagged view to have some part on screen, not just to exist; only
        // the first view carrying the tag is checked.
        isDodging = parent.findViewWithTag<View>(dodgeTag)?.getGlobalVisibleRect(rect)
                ?: false
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        setChild(child)
        // Returning false keeps CoordinatorLayout's default layout; this call only captures the
        // child.
        return false
    }

    /**
     * Keeps track of the child and of the scrolling view.
     *
     * @see [onLayoutChild]
     */
    override fun onStartNestedScroll(
            coordinatorLayout: CoordinatorLayout,
            child: View,
            directTargetChild: View,
            target: View,
            axes: Int,
            type: Int
    ): Boolean {
        setChild(child)
        scrollViewRef = directTargetChild
        // Accepting every nested scroll is what lets onNestedPreScroll recheck dodging on each
        // scroll.
        return true
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val startDodging = this.isDodging
        // Searches from the scrolling target rather than the banner's parent, so only tagged views
        // inside that target are found.
        checkForDodgeView(target)
        if (startDodging != this.isDodging) {
            syncBannerVisibility()
        }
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
        // A nonzero unconsumed dy means the scroll reached an edge, which is when the deferred
        // relayout is applied.
        if (dyUnconsumed != 0 && isDirty) {
            isDirty = false
            child.requestLayout()
        }
    }

    private fun setChild(child: View) {
        if (this.childRef != child) {
            this.childRef = child
            // A new child is assumed to start visible, so the sync below snaps it to the current
            // state without animating.
            this.lastVisibility = true
            (child.parent as? View)?.let {
                checkForDodgeView(it)
            }
            syncBannerVisibility(false)
        }
    }

    private var lastVisibility = true

    @Suppress("RemoveRedundantCallsOfConversionMethods")
    private fun syncBannerVisibility(animate:Boolean = true) {
        // Runs only when the computed visibility actually flips, so repeated calls with the same
        // state neither restart animations nor notify the listener again.
        if (lastVisibility != isBannerVisible && childRef != null) {

            lastVisibility = isBannerVisible

            // Hidden means translated down by the child's full measured height; shown means no
            // translation.
            val end = if (isBannerVisible) 0f else childRef!!.measuredHeight.toFloat()
            var start = if (isBannerVisible) childRef!!.measuredHeight.toFloat() else 0f
            val interpolator: Interpolator = if (isBannerVisible) DecelerateInterpolator() else AccelerateInterpolator()

            if (!animate) {
                hideAnimator?.cancel()
                childRef?.translationY = end
            } else if (hideAnimator?.isRunning == true) {
                hideAnimator?.reverse()
            } else {
                ObjectAnimator.ofFloat(childRef, "translationY", start, end).also {
                    it.duration = 250
                    it.interpolator = interpolator
                    hideAnimator = it
                }.start()
            }

            if (isBannerVisible) {
                // Relayout after showing is deferred to the next unconsumed vertical nested scroll
                // instead of happening immediately.
                isDirty = true
            } else {
                childRef?.requestLayout()
            }

            (childRef as? OnShowingListener)?.onShowing(this, isBannerVisible)
        }
    }

    companion object {
        private fun getDodgeTag(context: Context): String {
            return context.getString(R.string.bottom_banner_behavior_dodge_me)
        }

        /**
         * Gets the [BottomBannerBehavior] of the given view
         */
        @JvmStatic
        fun getBehavior(view: View?): BottomBannerBehavior? {
            return (view?.layoutParams as? CoordinatorLayout.LayoutParams)?.behavior as? BottomBannerBehavior
        }

        /**
         * Sets the tag to the backing value of [R.string.bottom_banner_behavior_dodge_me] as the
         * view's tag so that opting into dodging is relatively simple
         *
         * @return A tag that may have been on the view before that must be preserved
         */
        @JvmStatic
        fun dodgeThisView(view: View): Any? {
            val tag = view.tag
            // Replaces any existing tag; callers restore the returned value if they still need it.
            view.tag = getDodgeTag(view.context)
            return tag
        }
    }

    interface OnShowingListener {
        fun onShowing(behavior: BottomBannerBehavior, isShowing: Boolean)
    }
}
