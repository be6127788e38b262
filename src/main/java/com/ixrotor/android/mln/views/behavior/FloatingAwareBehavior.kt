/*
 * Pads scrolling content in a CoordinatorLayout so it stays clear of an ad placed by
 * FloatingAdBehavior. layoutDependsOn spots the sibling carrying that behavior, keeps a weak
 * reference to it and applies the inset at once. Later layouts and dependency changes reapply it,
 * and removal clears it. The inset goes to the top or bottom edge, following the ad's atTop, and
 * is passed to the InsetApplier stored in each target view's tag.
 */
package com.ixrotor.android.mln.views.behavior

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.padding
import com.ixrotor.android.mln.views.R

class FloatingAwareBehavior : AppBarLayout.ScrollingViewBehavior {
    fun interface InsetApplier {
        fun onApplyInset(view: View, insetEnabled: Boolean, top: Int, bottom: Int)
    }
    private var dependency: View? by WeakRef(null)
    private val padRect = Rect()
    private val traversal = ViewTraversal(
        prune = false,
        filter = { view -> view.getTag(R.id.floating_aware_inset_target) != null },
    )

    constructor() : super()
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * True for any sibling using FloatingAdBehavior; otherwise the app-bar dependency check
     * decides.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return (FloatingAdBehavior.getBehavior(dependency)?.also {
            this.dependency = dependency
            applyInset(child, dependency)
        } != null) || super.layoutDependsOn(parent, child, dependency)
    }

    override fun onLayoutChild(parent: CoordinatorLayout, child: View, layoutDirection: Int): Boolean {
        applyInset(child, dependency)
        return super.onLayoutChild(parent, child, layoutDirection)
    }

    override fun onDependentViewChanged(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        applyInset(child, dependency)
        return super.onDependentViewChanged(parent, child, dependency)
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: View, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        applyInset(child, null)
    }

    private fun applyInset(child: View, dependency: View?) {
        val behavior = FloatingAdBehavior.getBehavior(dependency)
        val inset = behavior?.contentInset
        // A null behavior, as after removal, gives enabled false and zero on both edges; an inset
        // of 171 with atTop false gives top 0, bottom 171.
        val enabled = (inset != null) && (behavior != null)
        val top = if (behavior?.atTop == true) inset ?: 0 else 0
        val bottom = if (behavior?.atTop == false) inset ?: 0 else 0
        // Views tagged as inset targets get the inset; without any, the child itself does.
        (traversal.forRoot(child).toList().takeIf(List<View>::isNotEmpty) ?: listOf(child)).forEach {
            val applier = (it.getTag(R.id.floating_aware_inset_target) as? InsetApplier) ?: DEFAULT_APPLIER
            applier.onApplyInset(it, enabled, top, bottom)
        }
    }

    companion object {
        /**
         * Turns clipping off while the inset is on, so content can draw into the padding beside
         * the ad, and back on when it is off.
         */
        @JvmField
        val DEFAULT_APPLIER = InsetApplier { view, insetEnabled, top, bottom ->
            view.padding(
                top = top,
                bottom = bottom,
            )
            (view as? ViewGroup)?.clipToPadding = !insetEnabled
        }
        /**
         * Pads like the default but leaves clipToPadding unchanged.
         */
        val PAD_NO_CLIP = InsetApplier { view, _, top, bottom ->
            view.padding(
                top = top,
                bottom = bottom,
            )
        }

        @JvmStatic
        fun enableInset(view: View, applier: InsetApplier?) {
            view.setTag(R.id.floating_aware_inset_target, applier ?: DEFAULT_APPLIER)
        }

        @JvmStatic
        fun enableInset(view: View) = enableInset(view, null)
    }
}
