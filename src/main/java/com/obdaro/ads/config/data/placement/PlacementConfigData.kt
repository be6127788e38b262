/*
 * Turns one deserialized placement entry into a PlacementConfig, reporting problems to the shared
 * ParseState instead of throwing. createConfig walks networkOrder, and each OrderEntryData
 * resolves its networkId against the known networks and checks any request parameter. An entry
 * that fails is recorded as an issue and skipped. If no entry is left, the placement is rejected.
 * Otherwise a TypedPlacementSetting chosen by placement id builds the final config together with
 * the targeting map.
 */
package com.obdaro.ads.config.data.placement

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.ads.config.data.filterNotNull
import com.obdaro.ads.config.data.network.DfpData
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class PlacementConfigData(
    @Expose val networkOrder: List<OrderEntryData?>?,
    @Expose val settings: JsonElement?,
    @Expose val targeting: Map<String, String>?
) {

    /**
     * Returns null rather than throwing. For example, a networkOrder of [known id, null, unknown
     * id] gives a one-entry waterfall: the null is skipped with no issue, and the unknown id adds
     * a PLACEMENT_INVALID_NETWORK_ID issue.
     */
    fun createConfig(
        state: AdGsonAdapter.ParseState,
        placementId: PlacementId,
        networks: Map<String, AdNetworkConfig>
    ): PlacementConfig? {
        val config = ArrayList<PlacementConfig.NetworkOrderEntry>()
        // A null networkOrder counts as empty, so it ends in the empty-waterfall branch below.
        for (data in networkOrder.orEmpty().asSequence().filterNotNull()) {
            try {
                config.add(data.createEntry(state.context, networks))
            } catch (error: ParseIssue.Error) {
                state.addIssue(error)
            } catch (jsonError: JsonSyntaxException) {
                state.addIssue(jsonError, data)
            }
        }

        // This also applies when entries were present but every one of them failed.
        if (config.isEmpty()) {
            state.addIssue(ParseIssue.Reason.PLACEMENT_EMPTY_WATERFALL, this)
            return null
        }

        // A missing targeting map becomes an empty map, so createPlacement never receives null.
        val defaultTargetValues = targeting?.filterNotNull().orEmpty()
        return try {
            // Only IN_STREAM reads settings; for any other id, settings is ignored even if it is
            // malformed.
            val placementSetting = when (placementId) {
                PlacementId.IN_STREAM -> StreamPlacementData.parse(
                    state.context,
                    settings
                )
                else -> TypedPlacementSetting.DEFAULT
            }
            placementSetting.createPlacement(config, defaultTargetValues)
        } catch (jsonError: JsonSyntaxException) {
            state.addIssue(jsonError, settings)
            null
        }
    }

    internal data class OrderEntryData(
        @Expose val networkId: String?,
        @Expose val networkParam: JsonElement?
    ) {


        @Throws(
            JsonSyntaxException::class,
            ParseIssue.Error::class
        )
        /**
         * Throws rather than returning null so that createConfig can attach the error to the parse
         * state and go on with the next entry.
         */
        fun createEntry(
            context: JsonDeserializationContext,
            networks: Map<String, AdNetworkConfig>
        ): PlacementConfig.NetworkOrderEntry {
            // A null networkId and an id missing from the map raise the same error.
            val network = networkId?.let(networks::get)
                ?: throw ParseIssue.Error(ParseIssue.Reason.PLACEMENT_INVALID_NETWORK_ID, data = this)

            // Only DFP networks accept a request parameter
            val networkParam = if (networkParam != null && networkParam !is JsonNull) {
                when (network.type) {
                    // A parameter that DfpData cannot parse, shown by a null result, is rejected
                    // instead of being dropped.
                    NetworkType.DFP -> DfpData.parseParameter(context,
                        this.networkParam
                    )
                        ?: throw ParseIssue.Error(
                            ParseIssue.Reason.PLACEMENT_INVALID_REQUEST_PARAMETER,
                            data = this
                        )
                    else -> throw ParseIssue.Error(ParseIssue.Reason.PLACEMENT_NETWORK_TYPE_DOES_NOT_SUPPORT_REQ_PARAM, data = this)
                }
            } else null

            // Stores the id taken from the resolved network config, not the raw string from the
            // JSON.
            return PlacementConfig.NetworkOrderEntry(network.id, networkParam)
        }


    }

    /**
     * Builds the final placement type from the validated waterfall and the targeting, once per
     * placement.
     */
    interface TypedPlacementSetting {
        fun createPlacement(
            networks: List<PlacementConfig.NetworkOrderEntry>,
            targeting: Map<String, String>
        ): PlacementConfig

        /**
         * Used for every placement id that has no type-specific settings.
         */
        object DEFAULT : TypedPlacementSetting {

            override fun createPlacement(
                networks: List<PlacementConfig.NetworkOrderEntry>,
                targeting: Map<String, String>
            ) = PlacementConfig.Other(networks, targeting)

        }
    }

}
