/*
 * Turns a deserialized MLN network entry into an AdNetworkConfig.MLN. It throws a ParseIssue.Error
 * when any of the three URLs is absent, and it takes the rotation delay from defaults when none is
 * given.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.DefaultSettings
import com.google.gson.annotations.Expose

internal data class MlnData(
        @Expose val requestUrl:String?,
        @Expose val clickUrl:String?,
        @Expose val impressionUrl:String?,
        @Expose val bannerRotationDelay: Int?,
        @Expose val timeOut:String?
) : AdNetworkData.TypedNetworkData {
    override fun createConfig(id:String, headerNetworks: Map<String, HeaderNetworkConfig>) : AdNetworkConfig {
        // All three URLs are required. After this check they are smart-cast to non-null String for
        // the constructor below.
        if(requestUrl == null || clickUrl == null || impressionUrl == null) {
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_MLN_MISSING_REQ_CONFIG, data = this)
        }
        return AdNetworkConfig.MLN(
                id = id,
                requestUrl = requestUrl,
                clickUrl = clickUrl,
                impressionUrl = impressionUrl,
                bannerRotationDelay = bannerRotationDelay ?: DefaultSettings.DEFAULT_ROTATION_DELAY,
                timeOut = parseTimeOut(timeOut)
        )

    }
}
