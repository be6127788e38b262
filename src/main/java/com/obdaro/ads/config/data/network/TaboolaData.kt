/*
 * Converts the android block of a Taboola entry into an AdNetworkConfig.Taboola. It requires five
 * string fields and passes timeOut through parseTimeOut. A missing android block and a missing
 * required field raise the same NETWORK_TABOOLA_MISSING_REQ_CONFIG reason, so the reason alone
 * cannot tell them apart.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class TaboolaData (
        @Expose val android:Config?
) : AdNetworkData.TypedNetworkData {
    /**
     * Every field stays nullable, so presence is checked in createConfig rather than during
     * deserialization.
     */
    data class Config(
            @Expose val publisher:String?,
            @Expose val mode:String?,
            @Expose val placement:String?,
            @Expose val pageType:String?,
            @Expose val targetType:String?,
            @Expose val timeOut:String?
    )
    override fun createConfig(id:String, headerNetworks: Map<String, HeaderNetworkConfig>) : AdNetworkConfig {
        val config = android ?: throw ParseIssue.Error(ParseIssue.Reason.NETWORK_TABOOLA_MISSING_REQ_CONFIG, data = this)
        /**
         * These null checks on val properties smart-cast them to String for the constructor.
         * timeOut is not checked, so it may reach parseTimeOut as null.
         */
        return if(config.publisher != null && config.mode != null && config.placement != null &&
                config.pageType != null && config.targetType != null ) {
            AdNetworkConfig.Taboola(
                    id = id,
                    publisher = config.publisher,
                    mode = config.mode,
                    placement = config.placement,
                    pageType = config.pageType,
                    targetType = config.targetType,
                    timeOut = parseTimeOut(config.timeOut)
            )
        } else {
            // data = this attaches the whole TaboolaData to the error, not only the android
            // Config.
            throw ParseIssue.Error(ParseIssue.Reason.NETWORK_TABOOLA_MISSING_REQ_CONFIG, data = this)
        }
    }
}
