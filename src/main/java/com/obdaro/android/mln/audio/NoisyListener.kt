/*
 * Receives the system broadcast sent when audio output is about to become noisy and asks the audio
 * service to pause playback. isRegistered tracks whether the receiver is currently registered, so
 * a second unregister only logs a warning instead of calling the context.
 */
package com.obdaro.android.mln.audio

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import timber.log.Timber

/**
 * Pauses audio playback when the audio output is about to become noisy.
 */
class NoisyListener : BroadcastReceiver() {

    private val intentFilter: IntentFilter
    var isRegistered = false
        private set

    init {
        intentFilter = IntentFilter().apply {
            addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY)
        }
    }

    fun register(context: Context) {
        isRegistered = true
        context.registerReceiver(this, intentFilter)
    }

    fun unregister(context: Context) {
        if (!isRegistered) Timber.w("Attempting to unregister NoisyListener while unregistered %s", this)
        else
            try {
                context.unregisterReceiver(this)
            } catch (t: Throwable) {
                Timber.d("Failed to unregister noisy listener : %s", t.message)
            }

        // Cleared even when unregisterReceiver threw, so a later unregister logs rather than
        // trying again.
        isRegistered = false
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            intent == null -> Timber.w("Received a null broadcast intent")
            context == null -> Timber.w("Received a broadcast without an context in it")
            // A null intent or context is only logged, and any other action is ignored.
            intent.action == AudioManager.ACTION_AUDIO_BECOMING_NOISY -> AudioService.Control.pause(context)
        }
    }

}
