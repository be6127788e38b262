/*
 * Applies and undoes window changes for one activity on behalf of a single owning subcategory id:
 * fullscreen system UI flags, keep-screen-on, a view moved into the decor view, and the requested
 * orientation. Each window-changing request goes through getActivity, which refuses it while
 * locked, when the id is not the owner, or once the activity reference reads null. reset must run
 * first to unlock and pick the owner; stop snapshots and undoes the applied state, restart replays
 * that snapshot, and clear stops and drops the orientation listener. The fullscreen, isScreenWoke
 * and pinnedView fields mirror what has been applied, so repeated requests for the current state
 * are ignored.
 */
package com.obdaro.android.mln.categoryviewer

import android.app.Activity
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_USER
import android.content.res.Configuration
import android.hardware.SensorManager
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import com.ixrotor.android.mln.kotlin.extensions.logName
import timber.log.Timber

/**
 * Holds the state and behavior for changing the window settings for
 * any Activity that holds media content at the request of a Model.
 */
class FullscreenManager(activity: Activity) : FullscreenManagerService {
    /**
     * Read through the WeakRef delegate; a null result is treated as a destroyed activity by reset
     * and getActivity.
     */
    private val activityRef: Activity? by WeakRef(activity)
    /**
     * Null after stop, so every request is ignored until reset or restart sets an owner again.
     */
    private var owningSubcatId: String? = null
    /**
     * Starts true so nothing changes before the first reset; only reset changes it, and only sets
     * it back when the activity is gone.
     */
    private var isLocked = true
    /**
     * Created by forcePortraitTillRotate and shared with useRotationSensors, stop, restart and
     * clear, which disable or drop it.
     */
    internal var orientationListener: OrientationEventListener? = null
    private var fullscreen = false
    private var isScreenWoke = false
    /**
     * System UI flags in effect before entering fullscreen, written back when leaving it.
     */
    private var saveUiFlags = 0
    private var pinnedView: PinnedView? = null
    /**
     * Snapshot written by stop and replayed by restart; it is never cleared, so a second restart
     * replays it again.
     */
    private var stopState: StoppedState? = null

    /** Re-enables the manager for interaction.*/
    fun reset(subcatId: String, locked: Boolean, startWithSensor: Boolean? = null) {
        Timber.i("Resetting manager to subcat %s, locked = %s", subcatId, locked)
        // Unlock and set the owner before the clearing calls below, because they pass through
        // getActivity and would otherwise be ignored.
        isLocked = false
        owningSubcatId = subcatId
        Timber.d("Resetting window manager")
        clearPinnedDecorView(subcatId)
        setFullscreenUiFlags(subcatId, false)
        keepScreenOn(subcatId, false)

        val activity: Activity? = activityRef

        // The locked argument only picks the orientation here: sensor rotation only when it is
        // false and startWithSensor is exactly true; null or false gives portrait.
        when {
            activity == null -> {
                Timber.w("manager reset after activity was destroyed")
                // With no activity the manager relocks, so later requests are refused.
                owningSubcatId = null
                isLocked = true
            }
            !locked && startWithSensor == true -> {
                activity.requestedOrientation = SCREEN_ORIENTATION_USER
            }
            else -> {
                activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    /** Remove all client initiated changes to the state of the Activity window */
    fun stop() {
        Timber.i("Stopping manager with owningSubcat = %s", owningSubcatId)
        if (owningSubcatId != null) {
            val sId = owningSubcatId!!
            // Taken before the clearing calls, which reset fullscreen, isScreenWoke and
            // pinnedView; only the view is kept, not its original parent.
            stopState = StoppedState(sId, fullscreen, isScreenWoke, pinnedView?.view)
            clearPinnedDecorView(sId)
            setFullscreenUiFlags(sId, false)
            keepScreenOn(sId, false)
        }
        // Disabled but kept, so restart can re-enable it.
        orientationListener?.disable()
        owningSubcatId = null
    }

    /** Restore all restoreable client initiated changes to the Activity's state */
    fun restart() {
        Timber.i("Restarting manager savedState=%s", stopState)
        stopState?.also { savedState ->
            val (subcatId, fullscreen, screenOn, pinnedView) = savedState
            // The owner must be set first so the calls below pass getActivity.
            owningSubcatId = subcatId
            setFullscreenUiFlags(subcatId, fullscreen)
            keepScreenOn(subcatId, screenOn)
            // pinViewToDecor records the view's current parent, which after stop is its original
            // one.
            pinnedView?.also { pinViewToDecor(subcatId, it) }
        }
        orientationListener?.enable()
    }

    /** Disables the manger from any future interaction.*/
    fun clear() {
        stop()
        orientationListener = null
    }

    /**
     * Does not check for an owner, so it is true between stop and restart.
     */
    override fun isEnabled() = activityRef != null && !isLocked

    override val isFullscreen: Boolean get() = fullscreen

    override val orientation: Int get() =
            activityRef?.let { getOrientation(it) } ?: Configuration.ORIENTATION_UNDEFINED

    override fun canAutoPlay(subcatId: String) = subcatId == owningSubcatId

    override fun forcePortraitTillRotate(subcatId: String) {
        val activity = getActivity(subcatId, "forcePortraitTillRotate")
        if (activity != null && getOrientation(activity) != Configuration.ORIENTATION_PORTRAIT) {
            // Reuses an existing listener; otherwise it creates one that releases the orientation
            // and removes itself once the sensor reads near upright. For example, 355 or 5 degrees
            // release it; 20 does not, nor does -1, which is reported when the device is flat.
            val listener = orientationListener ?: object : OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                override fun onOrientationChanged(orientation: Int) {
                    if (orientation in 0 until 10 || orientation > 350) {
                        activity.requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
                        disable()
                        orientationListener = null
                    }
                }
            }.also {
                orientationListener = it
            }
            // Portrait is locked first, then the listener waits for the device to turn upright.
            activity.requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            listener.enable()
        }
    }

    override fun useRotationSensors(subcatId: String, useSensor: Boolean) {
        val activity = getActivity(subcatId, "useRotationSensors($useSensor)")
        if (activity != null) {
            // Cancels any pending forcePortraitTillRotate release so it cannot later override the
            // orientation chosen here.
            orientationListener?.disable()
            orientationListener = null
            activity.requestedOrientation = if (useSensor) {
                SCREEN_ORIENTATION_USER
            } else {
                SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun setFullscreenUiFlags(subcatId: String, fullscreen: Boolean) {
        val activity = getActivity(subcatId, "setFullscreenUiFlags($fullscreen)")
        if (activity != null) {
            activity.window.decorView.also { decorView ->
                if (fullscreen && !this.fullscreen) {
                    saveUiFlags = decorView.systemUiVisibility
                    @Suppress("DEPRECATION")
                    decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_FULLSCREEN)
                } else if (fullscreen == this.fullscreen) {
                    Timber.d("Ignoring request to change fullscreen to same value")
                } else {
                    decorView.systemUiVisibility = saveUiFlags
                    saveUiFlags = 0
                }
                this.fullscreen = fullscreen
            }
        }
    }

    override fun pinViewToDecor(subcatId: String, view: View) {
        val activity = getActivity(subcatId, "pinViewToDecor")
        if (activity != null) {
            when {
                // Compared with ==, which for View is identity.
                pinnedView?.view == view -> Timber.i("Ignoring request to pin the same view back to the decorView")
                else -> {
                    if (pinnedView != null) {
                        // A previously pinned view is first returned to its own parent, so at most
                        // one view is pinned.
                        clearPinnedDecorView(subcatId)
                    }

                    val pinnedParent = activity.window.decorView as ViewGroup
                    val parentViewRef = view.parent as? ViewGroup
                    // The view is detached first because a view cannot be added to a second
                    // parent.
                    parentViewRef?.removeView(view)
                    pinnedParent.addView(view)
                    pinnedView = PinnedView(view, parentViewRef)
                    Timber.i("Pinned view ${view.logName()} -> ${parentViewRef.logName()}")
                }
            }
        }
    }

    override fun clearPinnedDecorView(subcatId: String) {
        val activity = getActivity(subcatId, "clearPinnedDecorView")
        if (activity != null) {
            Timber.i("clearing pinned view ${pinnedView?.view?.logName()} -> ${pinnedView?.parent?.logName()}")
            pinnedView?.apply {
                // The view is removed from whatever parent now holds it and appended as the last
                // child of the recorded parent; with no recorded parent it is left detached.
                val (v, p) = this
                val decorView = v.parent as? ViewGroup
                decorView?.removeView(v)
                p?.addView(v)
            }
            // Cleared even when nothing was pinned, but only if getActivity allowed the call.
            pinnedView = null
        }
    }

    override fun keepScreenOn(subcatId: String, screenOn: Boolean) {
        val activity = getActivity(subcatId, "keepScreenOn($screenOn)")
        if (activity != null) {
            activity.window.also { w ->
                if (screenOn == isScreenWoke) {
                    Timber.d("Ignoring request to keep screen in current wake state: woke:$isScreenWoke")
                } else if (screenOn) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                } else if (!screenOn) {
                    w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
                }
                isScreenWoke = screenOn
            }
        }
    }

    private fun getActivity(subcatId: String, request: String): Activity? {
        val activity = activityRef
        Timber.v("Method called %s for %s (owning=$owningSubcatId)", request, subcatId)
        // Checked in order: lock, then owner id, then a live activity; the first failure returns
        // null.
        return when {
            isLocked -> {
                Timber.d("Unable to %s on locked SubcatWindowManager", request)
                null
            }
            subcatId != owningSubcatId -> {
                Timber.d("Ignoring request with invalid subcategory id")
                null
            }
            activity == null -> {
                Timber.w("Unable to %s on DEAD SubcatWindowManager", request)
                null
            }
            else -> activity
        }
    }

    private fun getOrientation(activity: Activity): Int {
        val configuration = activity.resources.configuration
        return configuration.orientation
    }

    private data class PinnedView(val view: View, val parent: ViewGroup?)
    /**
     * Holds the pinned view without its parent; restart's pinViewToDecor re-reads the parent.
     */
    private data class StoppedState(
            val subcatId: String,
            val fullscreen: Boolean,
            val screenOn: Boolean,
            val pinnedView: View?
    )

}
