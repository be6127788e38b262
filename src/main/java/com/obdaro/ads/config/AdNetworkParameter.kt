/*
 * Models ad network parameters as a closed hierarchy. A DFP entry is either native or display, and
 * display carries banner or rectangle sizes.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.NetworkType

sealed class AdNetworkParameter(val networkType: NetworkType) {
    sealed class Dfp : AdNetworkParameter(NetworkType.DFP) {
        object Native : Dfp()

        data class Display(val adSizes: List<AdSize>) : Dfp()


        enum class AdSize {
            BANNER,
            RECTANGLE
        }
    }
}
