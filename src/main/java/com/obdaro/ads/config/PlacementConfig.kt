/*
 * Describes one ad placement as an ordered list of network entries, each with an optional request
 * parameter, plus string targeting pairs.
 */
package com.obdaro.ads.config

sealed class PlacementConfig {
    abstract val networkOrder: List<NetworkOrderEntry>
    abstract val targeting: Map<String, String>

    data class NetworkOrderEntry(val id: String, val requestParameter: AdNetworkParameter?)

    /**
     * Stream placements also carry two integer spacing values: the minimum spacing and the first
     * placement.
     */
    data class Stream(
            override val networkOrder: List<NetworkOrderEntry>,
            override val targeting: Map<String, String>,
            val minimumSpacing: Int,
            val firstPlacement: Int
    ) : PlacementConfig()

    data class Other(
            override val networkOrder: List<NetworkOrderEntry>,
            override val targeting: Map<String, String>
    ) : PlacementConfig()

    /**
     * Shared empty configuration with no networks and no targeting.
     */
    object NONE : PlacementConfig() {
        override val networkOrder = emptyList<NetworkOrderEntry>()
        override val targeting = emptyMap<String, String>()
    }
}
