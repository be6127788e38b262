/*
 * Wraps a Kotlin lambda as an RxJava Action1 so subscribe can deliver AudioFocus events to it.
 */
package com.obdaro.android.mln.video

import com.obdaro.android.mln.video.RxAudioManager.AudioFocus
import rx.functions.Action1

internal class FocusActionAdapter(private val function: (AudioFocus) -> Unit) : Action1<AudioFocus> {
    override fun call(o: AudioFocus) {
        function.invoke(o)
    }
}
