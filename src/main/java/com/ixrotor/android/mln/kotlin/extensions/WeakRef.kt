/*
 * A property delegate that holds its value weakly, so reads return null once the referent is
 * garbage-collected.
 */
package com.ixrotor.android.mln.kotlin.extensions

import java.lang.ref.WeakReference
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class WeakRef<TYPE>(ref: TYPE? = null) : ReadWriteProperty<Any?, TYPE?> {
    private var weakRef: WeakReference<TYPE?>

    init {
        weakRef = WeakReference(ref)
    }

    override operator fun getValue(thisRef: Any?, property: KProperty<*>): TYPE? {
        return weakRef.get()
    }

    /**
     * Each write replaces the reference, and writing null clears it.
     */
    override operator fun setValue(thisRef: Any?, property: KProperty<*>, value: TYPE?) {
        weakRef = WeakReference(value)
    }
}
