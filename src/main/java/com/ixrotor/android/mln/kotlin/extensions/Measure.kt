package com.ixrotor.android.mln.kotlin.extensions

import android.view.View

/**
 * Helpers for manipulating / cloning MeasureSpec
 * TODO: use inline classes whenever possible for zero overhead
 */
object Measure {
	fun spec(spec: Int, body: Measure.(spec: Int) -> Int): Int = body(spec)

	/** Create new MeasureSpec word incorporating changes */
	fun newSpec(spec: Int, size: Int? = null, mode: Int? = null): Int =
		View.MeasureSpec.makeMeasureSpec(size ?: spec.getSize(), mode ?: spec.getMode())

	fun Int.getSize(): Int = View.MeasureSpec.getSize(this)
	fun Int.getMode(): Int = View.MeasureSpec.getMode(this)
	fun Int.grow(size: Int): Int = newSpec(this, size = this.getSize() + size)
	/**
	 * Size is not floored at zero, so shrinking past the size gives a value that does not fit the
	 * size bits.
	 */
	fun Int.shrink(size: Int): Int = newSpec(this, size = this.getSize() - size)
	/**
	 * Returns a plain size, not a spec: EXACTLY forces the spec size, AT_MOST caps it, e.g.
	 * AT_MOST 100 with size 150 gives 100.
	 */
	fun Int.clamp(size: Int) = when (this.getMode()) {
		View.MeasureSpec.EXACTLY -> this.getSize() // Ignore
		View.MeasureSpec.AT_MOST -> size.coerceAtMost(this.getSize())
		else -> size //	Should hit UNSPECIFIED only, any others are label errors and handled same
	}

	@JvmName("clampSpec")
	fun clamp(spec: Int, size: Int) = spec.clamp(size)
}
