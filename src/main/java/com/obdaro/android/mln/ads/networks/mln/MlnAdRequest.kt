/*
 * Builds MLN ad-server URLs by filling macro placeholders in a base URL with this request's
 * fields. `create` captures the app id, ad type and targeting once. `requestUrl`, `impressionUrl`
 * and `clickUrl` all go through `createUrl`. `createUrl` first substitutes the shared macros and
 * then applies any extra placeholders for that call.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.mln.application.MobileLocalNews
import com.obdaro.mlndata.network.ModifiableURL

data class MlnAdRequest(
        val appId: String,
        val adType: String,
        val latitude: String?,
        val longitude: String?,
        val categoryId: String,
        val subcategoryId: String
) {

    companion object {
        /**
         * A missing location leaves both latitude and longitude null. `createUrl` later sends
         * these as "-999".
         */
        fun create(targeting: AdTargeting, adType: MlnAdType): com.obdaro.android.mln.ads.networks.mln.MlnAdRequest {
            return MlnAdRequest(
                    appId = MobileLocalNews.getAppId(),
                    adType = adType.id,
                    latitude = targeting.location?.latitude?.toString(),
                    longitude = targeting.location?.longitude?.toString(),
                    categoryId = targeting.categoryId,
                    subcategoryId = targeting.subcategoryId
            )
        }
    }

    fun requestUrl(baseUrl: String): String {
        return this.createUrl(baseUrl)
    }

    /**
     * Impression URLs differ from request URLs only by the ad id macro. That macro is applied
     * after the shared macros.
     */
    fun impressionUrl(baseUrl: String, adId: String): String {
        return this.createUrl(baseUrl) {
            replaceFirstMatchingValue("_AD_ID_", adId)
        }
    }

    fun clickUrl(baseUrl: String, adId: String): String {
        return this.createUrl(baseUrl) {
            replaceFirstMatchingValue("_AD_ID_", adId)
            // The click type is always sent as "0" from this class.
            replaceFirstMatchingValue("_CLICK_TYPE_ID_", "0")
        }
    }

    /**
     * Throws `IllegalStateException` when `ModifiableURL.parse` returns null, so callers must pass
     * a parseable base URL. The optional config block runs inside the same receiver after all
     * shared macros, so it can fill placeholders the shared list does not cover.
     */
    private fun createUrl(baseUrl: String, config: (ModifiableURL.() -> Unit)? = null): String {

        val url: ModifiableURL = ModifiableURL.parse(baseUrl) ?: throw IllegalStateException("Unable to parse url $baseUrl")
        with(url) {
            //MLN Urls use string macro values
            replaceFirstMatchingValue("_APP_ID_", appId)
            replaceFirstMatchingValue("_DEVICE_TYPE_ID_", "1")
            replaceFirstMatchingValue("_AD_TYPE_ID_", adType)
            // A null coordinate is sent as "-999". For example, a request without location yields
            // "-999" for both `_LATITUDE_` and `_LONGITUDE_`.
            replaceFirstMatchingValue("_LATITUDE_", latitude ?: "-999")
            replaceFirstMatchingValue("_LONGITUDE_", longitude ?: "-999")
            replaceFirstMatchingValue("_CATEGORY_ID_", categoryId)
            replaceFirstMatchingValue("_SUBCATEGORY_ID_", subcategoryId)
            replaceFirstMatchingValue("_WS_VERSION_", "4") //MLN Web Services Version
            config?.invoke(this)
        }
        return url.toString()
    }

}
