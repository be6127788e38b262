/*
 * Builds an observable delegate that calls onChange only when the new value differs by equals, so
 * assigning 5 over 5 does nothing.
 */
package com.ixrotor.android.mln.kotlin.extensions

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

inline fun <V> changeWatcher(initial: V, crossinline onChange: (oldValue: V, newValue: V) -> Unit): ObservableProperty<V> =
	object : ObservableProperty<V>(initial) {
		override fun afterChange(property: KProperty<*>, oldValue: V, newValue: V) {
			if (oldValue != newValue) onChange(oldValue, newValue)
		}
	}
