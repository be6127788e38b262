/*
 * Provides a base activity that implements PermissionManager by combining the system grant state
 * of each code in a permission into one status. It launches system permission dialogs and reports
 * the outcome to the caller's listener. requestPermission stores a pending Request in requests,
 * keyed by a code taken from the listener. onRequestPermissionsResult looks up that entry,
 * recomputes the status and then removes the entry. A flag in shared preferences records whether a
 * permission was ever requested, so a first-time denial can be told apart from a real one.
 */
package com.obdaro.android.mln.application.permission

import android.os.Bundle
import android.util.SparseArray
import androidx.core.app.ActivityCompat
import androidx.core.content.PermissionChecker
import com.obdaro.android.mln.application.ExpirableActivity
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.android.mln.application.Persistence
import com.ixrotor.android.mln.kotlin.extensions.WeakRef
import timber.log.Timber

abstract class LocationPermissionActivity : ExpirableActivity(), PermissionManager {

    /**
     * Pending requests keyed by getRequestCode; an entry lives from the dialog launch until its
     * result arrives.
     */
    private lateinit var requests: SparseArray<Request>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requests is assigned only when the activity is neither expiring nor finishing, and the
        // request and result methods read it, so they rely on this assignment.
        if (!isExpiring && !isFinishing) {
            requests = SparseArray()
        }
    }

    override fun getPermissionStatus(permission: PermissionManager.Permission): PermissionManager.Permission.Status {
        // Folds each code's status into one, starting from null: equal statuses pass through and
        // differing ones resolve to the higher Status ordinal. For LOCATION with coarse GRANTED
        // (0) and fine DENIED (2), max(0, 2) gives DENIED. A permission with no codes leaves the
        // result null, which throws.
        return permission.codes.fold<String, PermissionManager.Permission.Status?>(null) { carry, code ->
            val newStatus = when (val result = PermissionChecker.checkSelfPermission(this, code)) {
                PermissionChecker.PERMISSION_GRANTED -> PermissionManager.Permission.Status.GRANTED
                PermissionChecker.PERMISSION_DENIED -> convertDenyStatus(permission)
                PermissionChecker.PERMISSION_DENIED_APP_OP -> PermissionManager.Permission.Status.UNAVAILABLE
                else -> throw IllegalStateException("Unknown PermissionChecker result $result")
            }
            if (carry == null || newStatus == carry) {
                newStatus
            } else {
                val mostRestrictive = Math.max(newStatus.ordinal, carry.ordinal)
                PermissionManager.Permission.Status.values()[mostRestrictive]
            }
        } ?: throw IllegalStateException("Permission $permission must have at least one code associated with it")
    }

    override fun requestPermission(permission: PermissionManager.Permission, listener: PermissionManager.OnPermissionStatusListener) {
        when (getPermissionStatus(permission)) {
            PermissionManager.Permission.Status.DENIED,
            PermissionManager.Permission.Status.UNASKED -> {
                // A listener with an unchanged hashCode maps to the same key, so asking again
                // before the result arrives replaces the pending entry. The asked flag is stored
                // before the dialog opens, so a later denial reads as DENIED.
                requests.put(getRequestCode(listener), Request(permission, listener))
                setAsked(permission)
                ActivityCompat.requestPermissions(this,
                        permission.codes,
                        getRequestCode(listener))
            }
            PermissionManager.Permission.Status.UNAVAILABLE -> {
                Timber.v("Skipping permission request for unavailable permission")
                listener.onPermissionStatus(permission, PermissionManager.Permission.Status.UNAVAILABLE)
            }
            PermissionManager.Permission.Status.GRANTED -> {
                Timber.v("Skipping permission request for already granted permission")
                listener.onPermissionStatus(permission, PermissionManager.Permission.Status.GRANTED)
            }
        }
    }

    override fun isRequesting(listener: PermissionManager.OnPermissionStatusListener): Boolean {
        return requests.indexOfKey(getRequestCode(listener)) > -1
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is ignored and the status is recomputed from current grants. If the
        // listener reads as null, the entry is still removed.
        val request = requests.get(requestCode)
        if (request == null) {
            Timber.i("onRequestPermissionResult(%s, %s, %s) called after the listener was gone", requestCode, permissions, grantResults)
        } else {
            request.listener?.onPermissionStatus(request.permission, getPermissionStatus(request.permission))
            requests.remove(requestCode)
        }
    }

    private fun convertDenyStatus(permission: PermissionManager.Permission): PermissionManager.Permission.Status {
        // The result is DENIED if the permission was asked before or a rationale is suggested for
        // any code. Otherwise a denied permission is one never requested and maps to UNASKED.
        val show = permission.codes.any { ActivityCompat.shouldShowRequestPermissionRationale(this ,it) }
        return if (isAsked(permission) || show)
            PermissionManager.Permission.Status.DENIED
        else PermissionManager.Permission.Status.UNASKED
    }

    private fun getRequestCode(listener: PermissionManager.OnPermissionStatusListener): Int {
        // For example, a hashCode of 0x12345 yields 0x2345, which is 9029.
        return listener.hashCode() and 0xFFFF // request codes may only use the lower 16 bits
    }

    private fun isAsked(permission: PermissionManager.Permission): Boolean {
        val sharedPrefs = MobileLocalNews.getSharedPreferences(this)
        return when (permission) {
            PermissionManager.Permission.LOCATION -> Persistence.getLocationPermissionRequested(sharedPrefs)
        }
    }

    private fun setAsked(permission: PermissionManager.Permission) {
        val sharedPrefs = MobileLocalNews.getSharedPreferences(this)
        when (permission) {
            PermissionManager.Permission.LOCATION -> Persistence.setLocationPermissionRequested(sharedPrefs)
        }
    }

    private class Request(val permission: PermissionManager.Permission, listener: PermissionManager.OnPermissionStatusListener) {
        val listener: PermissionManager.OnPermissionStatusListener? by WeakRef(listener)
    }
}
