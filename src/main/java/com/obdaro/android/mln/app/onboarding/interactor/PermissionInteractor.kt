/*
 * Contract for checking a permission's state and asking for it, answered through a Receiver.
 */
package com.obdaro.android.mln.app.onboarding.interactor

interface PermissionInteractor {

    interface Receiver {
        fun onPermissionResult(granted: Boolean)
    }

    fun permissionState() : PermissionState
    fun requestPermission(listener: Receiver)
}
