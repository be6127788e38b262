/*
 * Shows and hides a view with a 250 ms scale animation whenever the visibility property is set to
 * a new value. The property starts from the view's visibility at construction, and later changes
 * made directly on the view do not update it. Showing sets the view visible at the start and grows
 * it from half to full size with an overshoot. Hiding shrinks it from full to half size with an
 * anticipate curve and only then applies GONE or INVISIBLE.
 */
package com.obdaro.android.tools.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AnticipateInterpolator
import android.view.animation.OvershootInterpolator
import kotlin.properties.Delegates

class ScaleVisibilityAnimator(val view: View) {
    private var animator: ValueAnimator? = null

    var visibility by Delegates.observable(view.visibility) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            doAnimation(newValue)
        }
    }

    private fun doAnimation(newVisibility: Int) {
        // Cancelling runs the old listener's onAnimationEnd, so a cancelled hide applies its
        // hidden value before the new show's onAnimationStart makes the view visible again.
        animator?.cancel()
        val newAnimator: ValueAnimator

        if (newVisibility == View.VISIBLE) {
            newAnimator = ValueAnimator.ofFloat(.5f, 1f)
            newAnimator.interpolator = OvershootInterpolator()
        } else {
            newAnimator = ValueAnimator.ofFloat(1f, 0.5f)
            newAnimator.interpolator = AnticipateInterpolator()
        }
        animator = newAnimator;
        newAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                // The view must be visible before it grows, or the scale change would not be seen.
                if (newVisibility == View.VISIBLE) {
                    view.visibility = newVisibility
                }
            }

            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // Hiding values (GONE or INVISIBLE) are applied at the end, after the shrink.
                if (newVisibility != View.VISIBLE) {
                    view.visibility = newVisibility
                }
            }
        })
        newAnimator.addUpdateListener { valueAnimator ->
            val floatValue = valueAnimator.animatedValue as Float
            view.scaleX = floatValue
            view.scaleY = floatValue
        }
        newAnimator.duration = 250
        newAnimator.start()
    }


}
