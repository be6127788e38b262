/*
 * Models header bidding network configs as a sealed hierarchy keyed by id. The A9 variant holds a
 * platform UUID and a slot string for each ad size.
 */
package com.obdaro.ads.config

import com.obdaro.ads.config.constants.HeaderNetworkType

sealed class HeaderNetworkConfig(val type: HeaderNetworkType) {
    abstract val id: String
    data class A9(
        override val id: String,
        val platformUuid: String,
        val slots: Map<AdSize, String>
    ) : HeaderNetworkConfig(HeaderNetworkType.A9) {
        enum class AdSize {
            BANNER,
            RECTANGLE,
            VIDEO_PLAY;


            companion object {
                @JvmStatic
                fun parse(name: String?): AdSize? = when (name) {
                    "banner" -> BANNER
                    "rectangle" -> RECTANGLE
                    "videoPlay" -> VIDEO_PLAY
                    else -> null
                }
            }
        }
    }
}
