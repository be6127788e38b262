/*
 * Builds an AdNetworkConfig.Nativo from the Android section URL map and can fail in two stages.
 * One reason is used when the map is absent or empty, and another when nothing remains after
 * filterNotNull.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.data.filterNotNull
import com.google.gson.annotations.Expose

internal data class NativoData(
        @Expose val sectionUrls: SectionUrls?,
        @Expose val timeOut:String?
) : AdNetworkData.TypedNetworkData {

    data class SectionUrls(
            @Expose val android: Map<String,String?>?
    )
    override fun createConfig(id:String, headerNetworks: Map<String, HeaderNetworkConfig>) : AdNetworkConfig {
        /**
         * A null sectionUrls, a null android map and an empty map all raise the same
         * NETWORK_NATIVO_MISSING_REQ_CONFIG error.
         */
        val androidUrls = sectionUrls
                ?.android
                ?.takeIf { it.isNotEmpty() }
                ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_REQ_CONFIG, data = this)
        /**
         * This local shadows the sectionUrls property, so the config below receives the filtered
         * map, not the raw SectionUrls object.
         */
        val sectionUrls = androidUrls.filterNotNull()
        /**
         * A non-empty map can still fail here if filterNotNull leaves nothing, which gives the
         * distinct NETWORK_NATIVO_MISSING_SECTION_URLS reason.
         */
        if(sectionUrls.isEmpty()) {
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_NATIVO_MISSING_SECTION_URLS, data = this)
        }
        return AdNetworkConfig.Nativo(
                id = id,
                sectionUrls = sectionUrls,
                timeOut = parseTimeOut(timeOut)
        )
    }
}
