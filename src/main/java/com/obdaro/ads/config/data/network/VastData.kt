/*
 * Builds an AdNetworkConfig.Vast from a required url and an optional link to a header network.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class VastData(
        @Expose val url:String?,
        @Expose val headerNetworkId:String?
) : AdNetworkData.TypedNetworkData {

    override fun createConfig(id:String, headerNetworks: Map<String, HeaderNetworkConfig>) : AdNetworkConfig {
        if(url == null) {
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_VAST_MISSING_REQ_CONFIG, data = this)
        }
        // An id missing from headerNetworks becomes null instead of raising an error. For example,
        // "hb1" checked against keys {"hb2"} yields null.
        val knownHeaderNetworkId = headerNetworkId?.takeIf { headerNetworks.containsKey(it) }
        return AdNetworkConfig.Vast(
                id = id,
                url = url,
                headerNetworkId = knownHeaderNetworkId
        )
    }
}
