/*
 * Chainable ObjectAnimator helpers, each adding one listener: onStart fires on start and on every
 * repeat, onStop on end and on cancel, and both return the same animator.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator

/**
 * Calls callback on animation start + repeat
 */
inline fun ObjectAnimator.onStart(crossinline onStart: (Animator) -> Unit): ObjectAnimator {
    addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationRepeat(animation: Animator) = onStart(animation)
        override fun onAnimationStart(animation: Animator) = onStart(animation)
    })
    return this
}

/**
 * Calls callback on animation stop + cancel
 */
inline fun ObjectAnimator.onStop(crossinline onStop: (Animator) -> Unit): ObjectAnimator {
    addListener(object : AnimatorListenerAdapter() {
        // A cancelled animator also reports end afterwards, so onStop runs twice for one cancel.
        override fun onAnimationCancel(animation: Animator) = onStop(animation)
        override fun onAnimationEnd(animation: Animator) = onStop(animation)
    })
    return this
}
