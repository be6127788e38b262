package com.obdaro.android.mln.categoryviewer

import android.content.Context
import android.view.View
import com.google.android.exoplayer2.Player
import com.ixrotor.android.mln.kotlin.extensions.WeakRef

/** Changes Activity Window state on request. */
interface FullscreenManagerService {

    object Util {
        @JvmField
        val SERVICE_NAME: String = FullscreenManagerService::class.java.canonicalName!!
        @JvmStatic fun getService(context: Context): FullscreenManagerService? =
                context.getSystemService(SERVICE_NAME) as? FullscreenManagerService

        /**
         * Anything that does not implement Client, including null, counts as not allowing
         * rotation.
         */
        @JvmStatic fun allowsRotation(item: Any?) = (item as? Client)?.isRotationAllowed() ?: false

        @JvmStatic fun getWakeScreenOnPlayListener(context: Context, subcat: String) =
                object : Player.EventListener {
                    // Held weakly so the player listener never keeps a Context alive after it is
                    // destroyed.
                    private val contextRef: Context? by WeakRef(context)
                    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                        when {
                            // The screen stays awake only while playback is ready and set to play;
                            // paused, buffering, ended or idle lets it sleep again.
                            playbackState == Player.STATE_READY && playWhenReady -> {
                                // Requests are tied to the subcat given at creation; once another
                                // subcat owns the manager they are ignored.
                                contextRef?.apply { getService(this)?.keepScreenOn(subcat, true) }
                            }
                            else -> contextRef?.apply { getService(this)?.keepScreenOn(subcat, false) }
                        }
                    }
                }
    }

    /** @return true if the Activity can be modified by the manager. */
    fun isEnabled(): Boolean

    /** Returns the current fullscreen ui state for the window */
    val isFullscreen: Boolean

    /** @return the current orientation of the screen */
    val orientation: Int

    /** @return true if the subcat's content should play/resume playing content */
    fun canAutoPlay(subcatId: String): Boolean

    /**
     * Sets the [Activity.requestedOrientation] to [ActivityInfo.SCREEN_ORIENTATION_PORTRAIT]
     * and releases it to [ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED] once the device is
     * oriented reasonably portrait.
     * Use when the user should be encouraged to return to portrait.
     */
    fun forcePortraitTillRotate(subcatId: String)

    /**
     * Sets the [Activity.requestedOrientation] to [ActivityInfo.SCREEN_ORIENTATION_USER]
     * if [useSensor] is true, otherwise to [ActivityInfo.SCREEN_ORIENTATION_PORTRAIT].
     */
    fun useRotationSensors(subcatId: String, useSensor: Boolean = true)

    /**
     * Sets the window into the expected fullscreen UI state if [fullscreen] is true
     */
    fun setFullscreenUiFlags(subcatId: String, fullscreen: Boolean)

    /**
     * Adds [view] to the [Window.getDecorView] so it can cover the entire screen
     */
    fun pinViewToDecor(subcatId: String, view: View)

    /** Removes the previously pinned decor view */
    fun clearPinnedDecorView(subcatId: String)

    /** Keeps the device screen awake */
    fun keepScreenOn(subcatId: String, screenOn: Boolean)

    /**
     * Implemented by items that decide whether rotation is allowed; see Util.allowsRotation.
     */
    interface Client {
        fun isRotationAllowed(): Boolean
    }
}
