/*
 * Turns an ad SDK load error code into a DFPAdRequestException with a readable message so callers
 * can emit it as an Rx error, except that no-fill is not treated as an error.
 */
package com.obdaro.android.mln.ads.networks.dfp

import com.google.android.gms.ads.AdRequest

/**
 * Maps dfp error codes to errors with a description.
 */
class DFPAdRequestException(message: String) : Throwable(message) {
    companion object {
        fun fromCode(errorCode: Int): DFPAdRequestException? = when (errorCode) {
            AdRequest.ERROR_CODE_INTERNAL_ERROR -> DFPAdRequestException("Internal Error")
            AdRequest.ERROR_CODE_NETWORK_ERROR -> DFPAdRequestException("Network Error")
            AdRequest.ERROR_CODE_INVALID_REQUEST -> DFPAdRequestException("Invalid Request")
            // Null tells callers to complete the stream without an item instead of failing it.
            AdRequest.ERROR_CODE_NO_FILL -> null
            else -> DFPAdRequestException("Unknown error errorCode $errorCode")
        }
    }
}
