/*
 * Holds the targeting data for one ad request: category and subcategory names and ids, an optional
 * location, size and content details, a string advice map, and an on/off flag. Factory helpers
 * build instances from fixed presets or from a Subcategory, passing any location through
 * LocationUtils.fuzLocationToPrecision. withAdvice then layers placement targeting and the context
 * and placement names onto a copy, and toLoggable reads those two entries back. Instances are
 * never changed in place; each step returns a new copy.
 */
package com.obdaro.android.mln.ads.mediation

import android.location.Location
import com.obdaro.ads.config.constants.ContextId
import com.obdaro.ads.config.constants.PlacementId
import com.obdaro.android.tools.data.LocationUtils
import com.obdaro.mlndata.content.Subcategory
import com.google.common.base.CharMatcher

data class AdTargeting(
    val categoryId: String,
    val categoryName: String,
    val subcategoryId: String,
    val subcategoryName: String,
    val location: Location? = null,
    val size: Size? = null,
    val contentUrl: String? = null,
    val contentId: String? = null,
    val advice: Map<String, String> = emptyMap(),
    val enableAds: Boolean = true
) {
    data class Size(val width: Int, val height: Int)

    /**
     * Entries are layered so later ones win: placementTargeting overrides existing advice, and
     * AD_CONTEXT and AD_TYPE are written last, so they override same-named placement keys. For
     * example, advice {"k"="1"} plus placementTargeting {"k"="2"} yields "k"="2". The HashMap copy
     * leaves the receiver's advice untouched.
     */
    fun withAdvice(contextId: ContextId, placementId: PlacementId, placementTargeting: Map<String, String>): AdTargeting {
        val map = HashMap(advice)
        map.putAll(placementTargeting)
        map[AD_CONTEXT] = contextId.name
        map[AD_TYPE] = placementId.name
        return copy(advice = map)
    }

    /**
     * Before withAdvice runs, both advice lookups are null. A disabled instance then logs as
     * "[DISABLED]-Targeting(null.null @ cat/sub/null)".
     */
    fun toLoggable(): String = "${if (!enableAds) "[DISABLED]-" else ""}Targeting(${advice[AD_CONTEXT]}.${advice[AD_TYPE]} @ $categoryName/$subcategoryName/$contentUrl)"

    companion object {
        const val AD_CONTEXT = "AdContext"
        const val AD_TYPE = "AdType"

        /**
         * The presets have "0" ids and no location; appOpen and frontpage copy them to add a
         * location.
         */
        val APP_OPEN = AdTargeting(
            categoryId = "0",
            categoryName = "App Open",
            subcategoryId = "0",
            subcategoryName = "App Open"
        )
        val FRONTPAGE = AdTargeting(
            categoryId = "0",
            categoryName = "Front Page",
            subcategoryId = "0",
            subcategoryName = "Front Page"
        )

        // Locations are coarsened to a precision of 2 before being used for targeting.
        @JvmStatic
        fun appOpen(location: Location): AdTargeting {
            return APP_OPEN.copy(location = LocationUtils.fuzLocationToPrecision(location, 2))
        }

        @JvmStatic
        fun fromSubcategory(subcategory: Subcategory, location: Location?): AdTargeting {
            // Category fields come from subcategory.parent, and enableAds mirrors isAdEnabled. A
            // null location stays null.
            return AdTargeting(
                categoryId = subcategory.parent.id,
                categoryName = subcategory.parent.name,
                subcategoryId = subcategory.id,
                subcategoryName = subcategory.name,
                location = location?.let { LocationUtils.fuzLocationToPrecision(it, 2) } ?: location,
                enableAds = subcategory.isAdEnabled
            )
        }

        @JvmStatic
        fun frontpage(location: Location): AdTargeting {
            return FRONTPAGE.copy(location = LocationUtils.fuzLocationToPrecision(location, 2))
        }

        /**
         * Replaces whitespace with underscores and removes all other non-alphanumeric characters.
         *
         * @param source the text to sanitize
         *
         * @return a string using only ASCII letters, digits and underscores where whitespace used to be
         */
        @JvmStatic
        fun sanitize(source: String): String {
            // For example, "Local News!" keeps "Local News" and becomes "Local_News". Each
            // whitespace character is replaced separately, so "a  b" becomes "a__b". Non-ASCII
            // letters such as "é" are dropped.
            var out = CharMatcher.inRange('a', 'z').or(CharMatcher.inRange('A', 'Z')).or(CharMatcher.inRange('0', '9')).or(CharMatcher.whitespace()).retainFrom(source)
            out = CharMatcher.whitespace().replaceFrom(out, '_')
            return out
        }
    }

}
