/*
 * Reports whether Google Play services can be used on this device.
 */
package com.obdaro.android.tools.data

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlin.jvm.JvmStatic

class PlayServicesUtils {
    companion object {
        @JvmStatic
        fun isGooglePlayServicesAvailable(context: Context): Boolean {
            val result: Int = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context)
            // Only SUCCESS counts as available; any other result code returns false.
            return result == ConnectionResult.SUCCESS
        }
    }
}
