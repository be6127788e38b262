/*
 * Builds a VAST ad request URL by replacing bracketed tokens in a template with URL-encoded
 * values. App name, package id and IP address are encoded once per instance; the advertising id,
 * category, subcategory and optional location are encoded on each renderUrl call.
 */
package com.obdaro.android.mln.ads.networks.vast

import android.location.Location
import com.obdaro.android.mln.ads.mediation.AdTargeting
import com.obdaro.android.tools.data.LocationUtils
import com.obdaro.android.tools.data.NetworkUtils
import java.net.URLEncoder

/**
 * Helper class for properly formatting the ad url
 */
class AdTag(val baseUrl: String) {
  private val encodedAppName: String
  private val encodedPackageId: String
  private val encodedIpAddr: String

  /**
   * These values are computed once at construction, so an IP address change later is not reflected
   * in URLs rendered by this instance.
   */
  init {
    // URLEncoder form-encodes spaces as plus signs, so this becomes "Sample+Station+App".
    encodedAppName = encode("Sample Station App")
    encodedPackageId = encode("com.example.stationapp")
    encodedIpAddr = encode(NetworkUtils.getIPAddress(true))
  }

  /**
   * Replaces all the set tokens with the appropriate data
   *
   * @param uuid      the advertising id
   * @param targeting the general targeting parameters
   * @return final Ad Request Url
   */
  fun renderUrl(
      uuid: String, targeting: AdTargeting
  ): String {
    // Each replace swaps every occurrence of its token, and a token missing from baseUrl leaves
    // the string unchanged. Encoded values never contain $ or backslash, so Regex.replace does not
    // read them as group references.
    var url = baseUrl

    url = RE_APP_NAME.replace(url, encodedAppName)

    url = RE_DEVICE_UA.replace(url, USER_AGENT)

    url = RE_APP_BUNDLE.replace(url, encodedPackageId)

    url = RE_IP_ADDR.replace(url, encodedIpAddr)

    // The advertising id is passed per call, so it is encoded here rather than cached.
    url = RE_AD_IDFA.replace(url, encode(uuid))

    url = RE_CATEGORY.replace(
        url,
        encode(
            AdTargeting.sanitize(targeting.categoryName)
        )
    )

    url = RE_SUBCATEGORY.replace(
        url,
        encode(
            AdTargeting.sanitize(targeting.subcategoryName)
        )
    )

    // With a null location, the [LATITUDE] and [LONGITUDE] tokens stay literally in the returned
    // URL.
    targeting.location?.let { location ->
      val fuzzedLocation = LocationUtils.fuzLocationToPrecision(location, 2)
      url = RE_LATITUDE.replace(
          url, encode(fuzzedLocation.latitude.toString())
      )
      url = RE_LONGITUDE.replace(
          url, encode(fuzzedLocation.longitude.toString())
      )
    }

    return url
  }

  companion object {
    /**
     * Encoded once for all instances, so the slash becomes %2F.
     */
    private val USER_AGENT = encode("DoAppMLN/4")
    private val RE_DEVICE_UA = "\\[DEVICE_UA\\]".toRegex()
    private val RE_APP_NAME = "\\[APP_NAME\\]".toRegex()
    private val RE_APP_BUNDLE = "\\[APP_BUNDLE\\]".toRegex()
    private val RE_IP_ADDR = "\\[IP_ADDR\\]".toRegex()
    private val RE_AD_IDFA = "\\[AD_IDFA\\]".toRegex()
    private val RE_CATEGORY = "\\[CATEGORY\\]".toRegex()
    private val RE_SUBCATEGORY = "\\[SUBCATEGORY\\]".toRegex()
    private val RE_LATITUDE = "\\[LATITUDE\\]".toRegex()
    private val RE_LONGITUDE = "\\[LONGITUDE\\]".toRegex()

    /**
     * Uses UTF-8 form encoding, which is the same scheme applied to every substituted value.
     */
    private fun encode(value: String): String {
      return URLEncoder.encode(value, "utf-8")
    }
  }
}
