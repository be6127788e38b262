/*
 * Holds the stream placement settings read from the placement's settings JSON and builds a
 * PlacementConfig.Stream from them. parse deserializes the element through the Gson context, or
 * yields an instance with no phone settings when the element is absent. createPlacement fills each
 * missing phone value from DefaultSettings.
 */
package com.obdaro.ads.config.data.placement

import com.obdaro.ads.config.PlacementConfig
import com.obdaro.ads.config.constants.DefaultSettings
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class StreamPlacementData(
    @Expose val phone: StreamSetting?
) : PlacementConfigData.TypedPlacementSetting {

    /**
     * Each value falls back on its own. For example, phone with minimumSpacing 3 and no
     * firstPlacement gives spacing 3 and DEFAULT_FIRST_PLACEMENT.
     */
    override fun createPlacement(
        networks: List<PlacementConfig.NetworkOrderEntry>,
        targeting: Map<String, String>
    ): PlacementConfig = PlacementConfig.Stream(
        networkOrder = networks,
        targeting = targeting,
        minimumSpacing = phone?.minimumSpacing ?: DefaultSettings.DEFAULT_MINIMUM_SPACING,
        firstPlacement = phone?.firstPlacement ?: DefaultSettings.DEFAULT_FIRST_PLACEMENT
    )

    data class  StreamSetting(
        @Expose val minimumSpacing: Int?,
        @Expose val firstPlacement: Int?
    )

    companion object {

        @Throws(JsonSyntaxException::class)
        fun parse(
            context: JsonDeserializationContext,
            data: JsonElement?
        ): StreamPlacementData = data?.let {
            // If Gson returns null here, as it does for a JSON null, the elvis gives the same
            // defaults-only instance.
            context.deserialize(it, StreamPlacementData::class.java)
        } ?: StreamPlacementData(null)

    }

}
