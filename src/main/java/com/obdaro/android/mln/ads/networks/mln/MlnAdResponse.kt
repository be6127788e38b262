/*
 * Turns parsed MLN response data into one of three outcomes: `NoInventory`, `Error` carrying a
 * message, or `Filled` carrying the ad id, type and raw ad data. `from` reads the result code
 * first, then inspects only the first ad entry for its type and id. A `Filled` result later builds
 * a type-specific `MlnAd` through `createAd`, which returns null whenever a field that type needs
 * is missing. Banner ads are produced by splicing head and body HTML into a template. `log` writes
 * each outcome to Timber.
 */
package com.obdaro.android.mln.ads.networks.mln

import com.obdaro.android.mln.ads.networks.mln.MlnAdResponseData.AdData
import java.util.Locale

import timber.log.Timber

sealed class MlnAdResponse {

    companion object {
        fun from(data: MlnAdResponseData): MlnAdResponse {
            val rawCode: String? = data.rc
            // The code is matched case-insensitively by uppercasing with `Locale.US`, so "filled"
            // becomes `FILLED`. A null or unrecognised value becomes a null code, which turns into
            // an `Error` below.
            val code: ResponseCode? = try {
                rawCode?.let { ResponseCode.valueOf(it.toUpperCase(Locale.US)) }
            } catch (illegal: IllegalArgumentException) {
                null
            }

            // Only the first ad in the list is considered; any further ads are ignored.
            val adData: AdData? = data.ads?.firstOrNull()
            val rawType = adData?.type
            // An unrecognised type string gives a null type rather than an exception, which is
            // reported as an `Error` below.
            val type: MlnAdType? = try {
                rawType?.let { MlnAdType.valueOf(it.toUpperCase(Locale.US)) }
            } catch (illegal: IllegalArgumentException) {
                null
            }

            val id = adData?.id

            // The order of checks matters. Result-code cases come first, so a `NO_INVENTORY` or
            // `ERROR` response is classified without needing ad data. Only a `FILLED` code reaches
            // the ad-data, type and id checks, and the first one missing decides the error
            // message.
            return when {
                code == null -> Error("No result code was specified")
                code == ResponseCode.ERROR -> Error("MLN Ad result code was error")
                code == ResponseCode.NO_INVENTORY -> NoInventory
                adData == null -> Error("Mln result indicated fill but there was no ad data")
                type == null -> Error("Unable to determine ad type from response")
                id == null -> Error("Unable to find ad id in response data")
                else -> MlnAdResponse.Filled(id, type, adData)
            }
        }
    }

    /**
     * Used only to parse the raw result code inside `from`.
     */
    private enum class ResponseCode { NO_INVENTORY, ERROR, FILLED }

    object NoInventory : MlnAdResponse()

    data class Error(val message: String, val throwable: Throwable? = null) : MlnAdResponse()

    data class Filled(val adId: String, val adType: MlnAdType, private val adData: AdData) : MlnAdResponse() {

        companion object {
            private const val HTML_HEAD_REPLACE_TOKEN = "<!--MLN_AD-HEAD-->"
            private const val HTML_BODY_REPLACE_TOKEN = "<!--MLN_AD-BODY-->"
        }

        /**
         * Because the `when` is returned as a value, it must cover every `MlnAdType`. Adding a
         * type therefore requires a branch here. Each branch returns null rather than a partial ad
         * when a required field is absent.
         */
        fun createAd(tracker: MlnAdTracker): MlnAd? {
            return when (this.adType) {
                MlnAdType.MOBILE_FRONT_BOX -> {
                    val imageUrl = adData.imageUrl
                    val clickUrl = adData.clickActionUrl
                    if(imageUrl != null && clickUrl != null) MlnAd.Box(adId, tracker, clickUrl, imageUrl) else null
                }
                // Feed ads need a title, content and image from the nested text object, plus a
                // click URL. If any of these is missing, no ad is created.
                MlnAdType.FEED -> {
                    val text = adData.text
                    val title = text?.title
                    val content = text?.content
                    val image = text?.image
                    val clickUrl = adData.clickActionUrl
                    if (title != null && content != null && image != null && clickUrl != null) {
                        MlnAd.Feed(adId, tracker, clickUrl, title, content, image)
                    } else {
                        null
                    }
                }
                MlnAdType.MOBILE_OPEN -> {
                    val clickUrl = adData.clickActionUrl
                    val clickDescription = adData.clickActionDescription
                    val imageUrl = adData.imageUrl
                    if (clickUrl != null && clickDescription != null && imageUrl != null) {
                        MlnAd.Open(adId, tracker, clickUrl, clickDescription, imageUrl)
                    } else {
                        null
                    }
                }
                MlnAdType.MOBILE_FRONT_BANNER -> createBanner(adId, tracker, adData, true)
                MlnAdType.RETINA_BANNER -> createBanner(adId, tracker, adData, false)
            }

        }

        /**
         * Returns null only when the template is missing. A missing head or body replaces its
         * token with itself, so that token stays in the HTML. The click URL is passed through even
         * when null.
         */
        private fun createBanner(adId: String, tracker: MlnAdTracker, adData: AdData, isFront: Boolean): MlnAd.Banner? {
            val contents = adData.mlnAdTemplate
                    ?.replace(HTML_HEAD_REPLACE_TOKEN, adData.mlnAdHead ?: HTML_HEAD_REPLACE_TOKEN)
                    ?.replace(HTML_BODY_REPLACE_TOKEN, adData.mlnAdBody ?: HTML_BODY_REPLACE_TOKEN)
            return contents?.let { MlnAd.Banner(adId, tracker, adData.clickActionUrl, it, isFront) }
        }
    }

    /**
     * No-fill and filled results are logged at verbose level; errors are logged as warnings.
     */
    fun log() {
        when (this){
            is MlnAdResponse.NoInventory -> Timber.v("Mln Ad responded with NO_FILL")
            is MlnAdResponse.Filled -> Timber.v("Filled Mln ad (type=%s, id=%s)", this.adType, this.adId)
            is MlnAdResponse.Error -> {
                // The throwable is attached to the warning when present. Otherwise only the
                // message is logged.
                if(throwable != null){
                    Timber.w(throwable, "Error while attempting to request MLN Ad : %s", message)
                }else {
                    Timber.w(message)
                }
            }
        }
    }
}
