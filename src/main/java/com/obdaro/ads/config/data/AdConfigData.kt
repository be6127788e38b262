/*
 * Raw Gson form of the ad configuration before validation. Every field may be null, and placements
 * are keyed by context and placement name strings.
 */
package com.obdaro.ads.config.data

import com.obdaro.ads.config.data.headerbid.HeaderNetworkData
import com.obdaro.ads.config.data.network.AdNetworkData
import com.obdaro.ads.config.data.placement.PlacementConfigData
import com.google.gson.annotations.Expose

internal data class AdConfigData(
	@Expose val headerNetworks: List<HeaderNetworkData>?,
	@Expose val networks: List<AdNetworkData>?,
	@Expose val placements: Map<String, Map<String, PlacementConfigData>>?,
)
