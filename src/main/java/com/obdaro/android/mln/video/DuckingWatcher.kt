/*
 * Observable Boolean delegate that copies a SimpleFocusPlayer's ducking flag onto its volume: true
 * sets 0.5 and false restores 1.0. Only a SimpleExoPlayer has its volume changed; any other player
 * just logs a warning.
 */
package com.obdaro.android.mln.video

import com.google.android.exoplayer2.SimpleExoPlayer
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import timber.log.Timber

class DuckingWatcher(private val initial : Boolean, private val focusPlayer: AudioFocusDispatcher.SimpleFocusPlayer) : ObservableProperty<Boolean>(initial) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Assigning the unchanged value, as clearAll does when not ducking, touches nothing.
        if (oldValue != newValue) {
            val player = focusPlayer.player as? SimpleExoPlayer
            if (player == null) {
                Timber.w("Ducking audio is disabled because AudioFocusDispatcher dispatched a non SimpleExoPlayer (request isDucking=$newValue)")
            } else {
                if (newValue) {
                    player.volume = 0.5f
                } else {
                    player.volume = 1.0f
                }
            }
        }
    }
}
