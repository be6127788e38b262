package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Holds writes to wrapped properties in shadows until open() is called, which flushes them
 * to their sources; uses a single flag, so the gate stays open once opened
 */
class PropertyGate {
	private var isOpen = false

	private interface FlushableRWProperty<R, T> : ReadWriteProperty<R, T> {
		fun flush()
	}

	// Use weak ref for temp properties in case they get leaked
	private val contained = mutableListOf<WeakReference<FlushableRWProperty<*, *>>>()

	fun <VALUE> wrap(initial: VALUE, source: KMutableProperty0<VALUE>): ReadWriteProperty<Any, VALUE> =
		object : FlushableRWProperty<Any, VALUE> {
			// A null shadow means no pending write, so a null written while closed is never
			// flushed and reads back as initial.
			private var shadow: VALUE? = null
			// While closed, reads see the shadow or initial, not the source.
			override fun getValue(thisRef: Any, property: KProperty<*>): VALUE =
				if (isOpen) source.get() else (shadow ?: initial)

			override fun setValue(thisRef: Any, property: KProperty<*>, value: VALUE) {
				if (isOpen) {
					source.set(value)
				} else shadow = value
			}

			override fun flush() {
				// Only a non-null shadow reaches the source.
				shadow?.let { source.set(it) }
			}
		}.also {
			contained.add(WeakReference(it))
		}

	fun open() {
		// Set before flushing so writes made during a flush go straight to the source.
		isOpen = true
		contained.forEach {
			val value = it.get()
			value?.flush()
		}
		// Cleared because the gate never closes again, so later writes bypass the shadows.
		contained.clear()
	}

}
