/*
 * App-event and open signals may arrive null; navigation signals never do.
 */
package com.obdaro.android.mln.web.signals

/** Takes the signals a page sends the app (see MLNSignalExtension). */
interface SignalReceiver {
    fun onAppEventSignal(signal: AppEventSignal?)
    fun onNavigationSignal(signal: NavigationSignal)
    fun onOpenSignal(signal: OpenSignal?)
    fun onHeightChangeSignal(height: Float)
    fun onReadySignal()
}
