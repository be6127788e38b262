/*
 * Declares the permission contract: each Permission bundles one or more manifest permission
 * strings, and listeners receive the resulting Status after a request.
 */
package com.obdaro.android.mln.application.permission

interface PermissionManager {

    enum class Permission(vararg val codes: String){
        LOCATION(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION);

        /**
         * The order matters: LocationPermissionActivity treats a higher ordinal as more
         * restrictive when combining codes.
         */
        enum class Status {
            GRANTED,
            UNASKED,
            DENIED,
            UNAVAILABLE
        }
    }

    interface OnPermissionStatusListener{
        fun onPermissionStatus(permission: Permission, status: Permission.Status)
    }

    fun getPermissionStatus(permission: Permission): Permission.Status
    fun requestPermission(permission: Permission, listener: OnPermissionStatusListener)
    fun isRequesting(listener: OnPermissionStatusListener): Boolean
}
