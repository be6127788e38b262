package com.obdaro.android.mln.video

import android.content.Context
import android.media.AudioManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.observers.SafeSubscriber
import rx.subscriptions.Subscriptions
import timber.log.Timber

/**
 * [Observable.OnSubscribe] that manages audio focus. Use [request] to obtain an [Observable] of
 * [AudioFocus] that can be used to detect various focus state changes.
 */
class RxAudioManager(
        manager: AudioManager,
        val stream: Int,
        val durationHint: Int
) : Observable.OnSubscribe<Int> {

    /**
     * Only a weak reference is kept, so the subscription does not keep the manager alive.
     */
    private val managerRef by WeakRef(manager)

    /**
     * Possible emissions while a subscription to the [Observable] returned by [request] is active.
     */
    enum class AudioFocus {
        /**
         * Focus was gained.
         */
        GAINED,

        /**
         * Another application has taken focus.
         */
        LOST,

        /**
         * Another application has taken focus, but has indicated that it will be returning focus
         * shortly.
         */
        LOST_TRANSIENT,

        /**
         * Another application has taken focus for a short time, but this one may keep playing
         * at a lowered volume.
         */
        LOST_CAN_DUCK
    }

    companion object {
        /**
         * Requests audio focus and ensures that the audio focus will be abandoned
         * when the returned [Observable] is unsubscribed from. Focus changes are delivered
         * on the main thread.
         *
         * @param context A context to use for obtaining the audio manager
         * @param streamType The type of audio stream to target
         * @param durationHint A value on par with the values of [AudioManager.AUDIOFOCUS_GAIN]
         * @return An [Observable] that emits [AudioFocus] updates.
         */
        @JvmStatic
        fun request(
                context: Context,
                streamType: Int,
                durationHint: Int
        ): Observable<AudioFocus> {
            val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // unsafeCreate skips the usual subscriber wrapping, which is why call wraps the
            // subscriber itself.
            return Observable.unsafeCreate(RxAudioManager(
                    audioManager,
                    streamType,
                    durationHint
            ))
                    .map { focusChange ->
                        return@map when (focusChange) {
                            // Each raw focus code maps to one enum value; any other code,
                            // including a GAIN_TRANSIENT variant, ends the stream with an error.
                            AudioManager.AUDIOFOCUS_GAIN -> AudioFocus.GAINED
                            AudioManager.AUDIOFOCUS_LOSS -> AudioFocus.LOST
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> AudioFocus.LOST_TRANSIENT
                            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> AudioFocus.LOST_CAN_DUCK
                            else -> throw IllegalStateException("Unknown focus type $focusChange")
                        }
                    }
                    .onBackpressureLatest()
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    override fun call(subscriber: Subscriber<in Int>) {
        // Emissions go through a SafeSubscriber so that a late focus callback after completion or
        // an error cannot reach the downstream subscriber.
        val safeSubscriber = SafeSubscriber(subscriber)
        val manager = managerRef
        // The manager is held weakly, so once it has been collected no focus can be requested and
        // the stream completes without emitting anything.
        if (manager == null) {
            safeSubscriber.onCompleted()
            return
        }

        val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
            if (!safeSubscriber.isUnsubscribed) {
                safeSubscriber.onNext(focusChange)
            }
        }

        // Abandoning is registered before the request so that unsubscribing at any point
        // afterwards releases focus with the same listener instance.
        safeSubscriber.add(Subscriptions.create {
            manager.abandonAudioFocus(focusChangeListener)
        })

        val result = manager.requestAudioFocus(focusChangeListener, stream, durationHint)
        // The system does not call the listener for an immediate grant, so a gain is emitted in
        // its place, whatever the duration hint was.
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED && !safeSubscriber.isUnsubscribed) {
            Timber.i("Immediately marking focus as granted")
            safeSubscriber.onNext(AudioManager.AUDIOFOCUS_GAIN)
        }
    }
}
