/*
 * Gives each requestable ad type a fixed string id.
 */
package com.obdaro.android.mln.ads.networks.mln

enum class MlnAdType(val id: String) {
    RETINA_BANNER("10"),
    MOBILE_FRONT_BANNER("17"),
    FEED("2"),
    MOBILE_OPEN("16"),
    MOBILE_FRONT_BOX("20"),
}
