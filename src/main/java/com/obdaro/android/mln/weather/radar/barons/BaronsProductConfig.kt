/*
 * Downloads a JSON product configuration whose path is built from an access key, parses it into
 * the all-nullable Data shape, and reduces it to a BaronsProductConfig holding primary and
 * secondary BaronsLayer lists. Only the phone layer group feeds the result. Each Layer passes
 * through BaronsLayer.tryConvert, and entries it rejects are dropped. Callers then pick the active
 * primary layer and the enabled secondary layers by code.
 */
package com.obdaro.android.mln.weather.radar.barons

import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.google.gson.annotations.Expose
import rx.Single

data class BaronsProductConfig(
    val primaryLayers: List<BaronsLayer>,
    val secondary: List<BaronsLayer>
) {
    fun getPrimaryLayer(layerCode: String?) : BaronsLayer {
        // A null or unknown code falls back to the first primary layer, so an empty primaryLayers
        // list throws here.
        return primaryLayers.firstOrNull { it.code == layerCode } ?: primaryLayers[0]
    }

    fun getEnabledSecondaryLayers(secondaryCodes: Set<String>): Set<BaronsLayer> {
        // Codes with no matching secondary layer are ignored, and equal layers collapse into one
        // entry in the set.
        return secondary.filter { secondaryCodes.contains(it.code) }.toSet()
    }

    data class Data(
        @Expose val phone: LayerGroup?,
        @Expose val tablet: LayerGroup?
    ) {
        data class LayerGroup(
            @Expose val primary: List<Layer>?,
            @Expose val secondary: List<Layer>?
        )

        data class Layer(
            @Expose val label: String?,
            @Expose val code: String?,
            @Expose val config: String?,
            @Expose val interval: Int?,
            @Expose val frames: List<Int>?,
            @Expose val opacity: Float?,
            @Expose val defaultLayer: Boolean?,
            @Expose val animate: Boolean = false,
            @Expose val timestep: Float = 0f
        )
    }

    companion object {
        private const val CONFIG_URL =
            "https://s3.amazonaws.com/static.baron.mobile.apps/jsonConfigs_Ixrotor/%s/productConfig.json"

        fun getConfig(
            network: OkNetwork,
            accessKey: String
        ) : Single<BaronsProductConfig> = network
            .getUrl(CONFIG_URL.format(accessKey))
            .compose(OkUtil.responseAsType(Data::class.java))
            .map { data ->
                BaronsProductConfig(
                    // primary layers are always animated
                    data.phone?.primary?.mapNotNull { BaronsLayer.tryConvert(it.copy(animate = true)) } ?: emptyList(),
                    data.phone?.secondary?.mapNotNull { BaronsLayer.tryConvert(it) } ?: emptyList()
                )
            }
            .toSingle()
    }
}
