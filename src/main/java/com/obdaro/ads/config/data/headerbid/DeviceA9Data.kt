/*
 * Turns the android block of an A9 header-bidding config into HeaderNetworkConfig.A9, keeping only
 * slots whose size key parses and whose key and value are non-null.
 */
package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.data.filterNotNullEntries
import com.google.gson.annotations.Expose

internal data class DeviceA9Data(
	@Expose val android: A9Data?,
) : HeaderNetworkData.TypedHeaderNetworkData {
	data class A9Data(
		@Expose val platform_uuid: String?,
		@Expose val slots: Map<String, String>?,
	)
	
	@Throws(ParseIssue.Error::class)
	override fun createConfig(id: String): HeaderNetworkConfig? = android?.run {
		val uuid = platform_uuid?.takeIf { it.isNotBlank() } ?: return null
		val sizeMap = slots?.asSequence()
			?.filterNotNullEntries()
			?.mapNotNull {
				HeaderNetworkConfig.A9.AdSize.parse(it.key)?.to(it.value)
			}
			?.toMap()
		if (sizeMap.isNullOrEmpty()) {
			throw ParseIssue.Error(ParseIssue.Reason.HEADER_EMPTY_A9_CONFIG)
		}
		HeaderNetworkConfig.A9(
			id = id,
			platformUuid = uuid,
			slots = sizeMap
		)
	}
}
