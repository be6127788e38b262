/*
 * Delegates a property through a weak reference and throws, naming the owner, instead of returning
 * null once the held object is collected; each set swaps in a new reference.
 */
package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class CheckedWeakRef<TYPE>(ref: TYPE) : ReadWriteProperty<Any?, TYPE> {
	private var weakRef = WeakReference(ref)
	override fun getValue(thisRef: Any?, property: KProperty<*>): TYPE =
		weakRef.get() ?: error("SafeReference access after object was collected, this = $thisRef")

	override fun setValue(thisRef: Any?, property: KProperty<*>, value: TYPE) {
		weakRef = WeakReference(value)
	}
}
