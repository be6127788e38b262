/*
 * Holds a Boolean flag and passes it, with its DodgyWebView, to FloatingAdBehavior.dodgeThisView
 * whenever the value actually changes.
 */
package com.ixrotor.android.mln.views.behavior

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class DodgyWebViewChangeWatcher(private val initial:Boolean = false, initialValue:Boolean, private val view: DodgyWebView) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Repeated assignments of the same value, as from successive over-scroll events, forward
        // nothing.
        if (oldValue != newValue) {
            FloatingAdBehavior.dodgeThisView(view, newValue)
        }
    }
}
