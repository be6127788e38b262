/*
 * Parsed ad configuration: networks by id, placements by context and then by placement, and the
 * issues met while parsing. EMPTY has none of these.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId

data class AdConfiguration(
    val headerNetworks: Map<String, HeaderNetworkConfig>,
    val adNetworks: Map<String, AdNetworkConfig>,
    val placements: Map<ContextId, Map<PlacementId, PlacementConfig>>,
    val issues: List<ParseIssue>
) {
    /**
     * A missing context or placement gives PlacementConfig.NONE, never null.
     */
    fun getPlacement(contextId: ContextId, placementId: PlacementId): PlacementConfig =
        placements[contextId]?.get(placementId) ?: PlacementConfig.NONE

    companion object {
        @JvmField
        val EMPTY = AdConfiguration(emptyMap(), emptyMap(), emptyMap(), emptyList())
    }
}
