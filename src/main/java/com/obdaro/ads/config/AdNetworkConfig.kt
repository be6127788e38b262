/*
 * Typed settings for each kind of ad network. Each subclass passes its own NetworkType to the
 * base, so type always matches the subclass and can be used to pick a factory without casting.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.NetworkType

sealed class AdNetworkConfig(val type: NetworkType) {
    abstract val id: String

    /**
     * timeOut is whole seconds. When DfpData sets headerNetworkId, it names a header network that
     * was present in the parsed configuration.
     */
    data class DFP(
        override val id: String,
        val adUnitId: String,
        val appOpenTemplateId: String?,
        val bannerRotationDelay: Int,
        val headerNetworkId: String?,
        val attachAdId: Boolean,
        val attachLocation: Boolean,
        val timeOut: Int
    ) : AdNetworkConfig(NetworkType.DFP)

    data class MLN(
        override val id: String,
        val requestUrl: String,
        val clickUrl: String,
        val impressionUrl: String,
        val bannerRotationDelay: Int,
        val timeOut: Int
    ) : AdNetworkConfig(NetworkType.MLN)

    data class Nativo(
        override val id: String,
        val sectionUrls: Map<String, String?>,
        val timeOut: Int
    ) : AdNetworkConfig(NetworkType.NATIVO)

    data class Taboola(
        override val id: String,
        val publisher: String,
        val mode: String,
        val placement: String,
        val pageType: String,
        val targetType: String,
        val timeOut: Int
    ) : AdNetworkConfig(NetworkType.TABOOLA)

    /**
     * Vast has no timeOut, unlike the other networks here.
     */
    data class Vast(
        override val id: String,
        val url: String,
        val headerNetworkId: String?
    ) : AdNetworkConfig(NetworkType.VAST)

    data class Facebook(
        override val id: String,
        val placement: String,
        val timeOut: Int
    ) : AdNetworkConfig(NetworkType.FACEBOOK)
}
