/*
 * Builds a Parcelable.Creator from a restore lambda: a null parcel raises an error instead of
 * yielding null, and a negative array size gives an empty array.
 */
package com.ixrotor.android.mln.kotlin.extensions

import android.os.Parcel
import android.os.Parcelable

/**
 * Helpers for Parcel creator()
 */
inline fun <reified VALUE> creator(noinline restore: (source: Parcel) -> VALUE): Parcelable.Creator<VALUE> =
	object : Parcelable.Creator<VALUE> {
		override fun createFromParcel(source: Parcel?): VALUE =
			source?.let(restore) ?: error("Unable to restore object from null parcel")
		override fun newArray(size: Int): Array<VALUE?> = arrayOfNulls(size.coerceAtLeast(0))
	}
