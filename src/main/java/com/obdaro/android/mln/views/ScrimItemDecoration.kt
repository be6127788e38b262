/*
 * Dims one RecyclerView item and the area below it with a black scrim that can fade in and out.
 * Callers request or withdraw the scrim by storing or removing a ScrimControl in
 * RecyclerView.State through the companion functions, and each onDraw reads that request. onDraw
 * detaches the scrim drawable from the views that parent.allViews() yields, then re-adds it to the
 * target item's overlay and fills the space below that item on the canvas. The animator sets one
 * alpha on both the drawable and the paint, then invalidates decorations so onDraw runs again.
 */
package com.obdaro.android.mln.views

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obdaro.android.mln.R
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.allViews

class ScrimItemDecoration : RecyclerView.ItemDecoration() {
    private val paint: Paint = Paint().apply {
        this.color = SCRIM_COLOR
        // Starts transparent; only updateAlphaValues raises it.
        this.alpha = 0
        this.style = Paint.Style.FILL
    }
    private val scrimDrawable: ColorDrawable = ColorDrawable(SCRIM_COLOR).apply {
        this.alpha = 0
    }
    private var drawBounds: RectF = RectF()
    /**
     * Assigned in drawScrim so alpha updates can request a redraw; endAnimation clears it.
     */
    private var recyclerView: RecyclerView? by WeakRef(null)
    private var animator: ValueAnimator? = null
    /**
     * Last drawn position, so drawing can continue during a fade-out after clearScrim.
     */
    private var paintedPosition: Int? = null
    private var isPainting = false

    private data class ScrimControl(val backingPosition: Int, val animate: Boolean)

    companion object {
        private const val SCRIM_COLOR = Color.BLACK
        private const val MAX_ALPHA = 0xcc
        private const val ANIMATION_DURATION = 250L

        /**
         * The request only takes effect on the next onDraw pass.
         */
        fun setScrim(state: RecyclerView.State, scrimPosition: Int, animate: Boolean) {
            state.put(R.id.scrim_item_decor_position, ScrimControl(scrimPosition, animate))
        }

        fun clearScrim(state: RecyclerView.State) {
            state.remove(R.id.scrim_item_decor_position)
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)

        // ensure to clear the drawable before determining the view for the scrim
        parent.allViews().forEach { it.overlay.remove(scrimDrawable) }

        val scrimControl = state.get<Any?>(R.id.scrim_item_decor_position) as ScrimControl?
        val positionToPaint = when {
            scrimControl != null -> scrimControl.backingPosition
            // After clearScrim the control is null, so a previously painted position such as 3
            // keeps being drawn while the scrim fades.
            paintedPosition != null -> paintedPosition
            else -> null
        }

        val positionView = positionToPaint?.let { position ->
            parent.findViewHolderForLayoutPosition(position)?.itemView
        }

        // The position is not laid out or there is no request; this resets the animation state but
        // keeps paintedPosition.
        if (positionView == null) {
            endAnimation()
            return
        }

        val shouldShow = scrimControl != null
        // Toggling only on a change keeps a running fade from restarting every frame; with no
        // control, animate counts as true.
        if (isPainting != shouldShow) {
            // trigger an animation
            changeShowing(shouldShow, scrimControl?.animate != false)
        }

        drawScrim(c, parent, positionView)

        // store this for later usage if we need to continue rendering the scrim (i.e. animating out)
        paintedPosition = positionToPaint
    }

    private fun drawScrim(c: Canvas, parent: RecyclerView, view: View) {
        scrimDrawable.run {
            // Overlay bounds are in view coordinates, so a view with top 50 and height 100 gets
            // bounds -50..100, covering the parent from 0 to 150.
            setBounds(0, -view.top.coerceAtLeast(0), view.width, view.height)
            view.overlay.add(this)
        }

        // we cannot use the scrim drawable for this, as it will shift with the view.
        // this occurs when a view is positioned above an item decoration, but it's view bounds extend past the decoration.
        if (view.bottom < parent.height) {
            drawBounds.apply {
                set(0F, view.bottom.toFloat(), parent.width.toFloat(), parent.height.toFloat())
                c.drawRect(drawBounds, this@ScrimItemDecoration.paint)
            }
        }

        // Later alpha updates invalidate this parent.
        recyclerView = parent
    }

    private fun changeShowing(shouldShow: Boolean, animate: Boolean) {
        if (!animate) {
            endAnimation()
            updateAlphaValues(if (shouldShow) MAX_ALPHA else 0)
        } else {
            // Reusing the animator lets reverse continue from the current alpha.
            val anim = animator
                ?: ValueAnimator.ofInt(0, MAX_ALPHA).apply {
                    addUpdateListener { updateAlphaValues(it.animatedValue as Int) }
                    duration = ANIMATION_DURATION
                }

            animator = anim

            when {
                // For example, a fade-in halfway through turns back toward 0 from its current
                // alpha.
                anim.isRunning -> anim.reverse()
                // Hiding when the animator is idle goes to reverse(), which plays from MAX_ALPHA
                // down to 0.
                shouldShow -> anim.start()
                else -> anim.reverse()
            }
        }

        isPainting = shouldShow
    }

    private fun endAnimation() {
        isPainting = false
        animator?.cancel() // in case its still animating
        animator = null
        // Until drawScrim runs again, alpha changes trigger no redraw.
        recyclerView = null
    }

    private fun updateAlphaValues(value: Int) {
        scrimDrawable.alpha = value
        paint.alpha = value
        // Redrawing reruns onDraw with the new alpha.
        recyclerView?.invalidateItemDecorations()
    }
}
