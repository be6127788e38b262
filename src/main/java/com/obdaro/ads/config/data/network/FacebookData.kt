/*
 * Raw Facebook network settings. createConfig throws a parse error when placement is absent;
 * otherwise it builds the config with the timeout read by parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.google.gson.annotations.Expose

internal data class FacebookData(
	@Expose val placement: String?,
	@Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

	override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
		if (placement == null) {
			throw ParseIssue.Error(ParseIssue.Reason.NETWORK_FACEBOOK_MISSING_REQ_CONFIG, data = this)
		}
		return AdNetworkConfig.Facebook(id = id, placement = placement, timeOut = parseTimeOut(timeOut))
	}
}
