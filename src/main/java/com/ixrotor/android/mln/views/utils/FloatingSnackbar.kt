/*
 * Shows and hides a snackbar-like view bound through FloatingSnackbarBinding, fading each
 * visibility change in the parent. show sets the message and optional action text, restarts an
 * auto-hide timer when duration is positive, and registers an overlap listener on the view's
 * InsetBehavior. hide reverses that: it drops the listener, cancels the timer and fades the view
 * out. While shown, the overlap callback hides the view when content overlaps it and shows it
 * again afterwards.
 */
package com.ixrotor.android.mln.views.utils

import android.transition.Fade
import android.transition.TransitionManager
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import com.ixrotor.android.mln.kotlin.extensions.bindOrHide
import com.ixrotor.android.mln.kotlin.extensions.postClosure
import com.ixrotor.android.mln.views.behavior.InsetBehavior
import com.ixrotor.android.mln.views.databinding.FloatingSnackbarBinding

class FloatingSnackbar(
    view: View,
    val duration: Long,
    cta: View.OnClickListener?
) {
    private val binding = FloatingSnackbarBinding.bind(view)
    private var hideTimer: Runnable? = null

    init {
        binding.root.setOnClickListener(cta)
    }

    fun setColor(@ColorInt fg: Int, @ColorInt bg: Int) {
        binding.root.setBackgroundColor(bg)
        binding.message.setTextColor(fg)
        binding.callToAction.setTextColor(fg)
    }

    fun show(message: CharSequence, cta: CharSequence? = null) {
        binding.message.text = message
        binding.callToAction.bindOrHide(cta, true) { text = it }
        startTransition()
        binding.root.visibility = View.VISIBLE

        // Cancels any pending hide from an earlier show so it cannot cut the new message short.
        hideTimer?.let { binding.root.removeCallbacks(it) }
        // A duration of zero, as in LENGTH_PERSISTENT, posts no timer, so the view stays until
        // hide is called.
        if (duration > 0) {
            hideTimer = binding.root.postClosure(duration) { hide() }
        }
        InsetBehavior.getBehavior(binding.root)?.onContentOverlap = InsetBehavior.Listener(::onOverlap)
    }

    fun hide() {
        // Cleared first so that an overlap ending after hide cannot make the view visible again.
        InsetBehavior.getBehavior(binding.root)?.onContentOverlap = null
        hideTimer?.let { binding.root.removeCallbacks(it) }
        hideTimer = null
        startTransition()
        binding.root.visibility = View.INVISIBLE
    }

    private fun onOverlap(isOverlapping: Boolean) {
        // Overlap toggles only visibility; the timer keeps running.
        startTransition()
        binding.root.visibility = if (isOverlapping) View.INVISIBLE else View.VISIBLE
    }

    private fun startTransition() {
        (binding.root.parent as? ViewGroup)
            ?.also { TransitionManager.beginDelayedTransition(it, Fade().apply { duration = 250 }) }
    }

    companion object {
        const val LENGTH_SHORT = 4000L
        const val LENGTH_LONG = 8000L
        const val LENGTH_PERSISTENT = 0L
    }
}
