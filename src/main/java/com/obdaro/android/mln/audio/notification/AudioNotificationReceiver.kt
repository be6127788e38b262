/*
 * Wraps a broadcast receiver for a fixed set of action names, registered by connect and removed by
 * disconnect on the same context. The connected flag makes repeated calls to either one do
 * nothing.
 */
package com.obdaro.android.mln.audio.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Hears this app's notification action broadcasts while connected and hands their names on.
 */
class AudioNotificationReceiver(private val listener: Listener, actionNames: List<String>) : BroadcastReceiver() {
    interface Listener {
        fun onAction(name: String)
    }

    private val filter = IntentFilter().apply { actionNames.forEach { addAction(it) } }
    private var connected = false

    fun connect(context: Context) {
        if (connected) return
        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
        else context.registerReceiver(this, filter)
        connected = true
    }

    fun disconnect(context: Context) {
        if (!connected) return
        context.unregisterReceiver(this)
        connected = false
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Intents without an action are ignored.
        intent.action?.let { listener.onAction(it) }
    }
}
