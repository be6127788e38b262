/*
 * Looks up the caller's location from a lookup service and reduces it to a GeoRegion. The base
 * URL, with its auth key, is built once in the constructor. Each read of geoRegion builds a fresh
 * Observable that fetches the URL through OkNetwork and parses the body as LookupData. Setting
 * overrideIp before reading geoRegion makes the request ask about that address instead.
 */
package com.obdaro.mlndata.compliance.geoip.ipify

import com.obdaro.mlndata.compliance.geoip.GeoIpLookup.GeoRegion
import com.obdaro.mlndata.compliance.geoip.GeoIpLookup.Provider
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import okhttp3.HttpUrl
import rx.Observable

class GeoIpProvider(private val network: OkNetwork,
                    private val host: String,
                    private val apiKey: String) : Provider {

    var overrideIp: String? = null

    private val baseUrl = HttpUrl.Builder().apply {
        scheme("https")
        host(host)
        addPathSegment("lookup")
        addQueryParameter("auth", apiKey)
    }.build()

    /**
     * Grabs the users Geo Location region and translates it to something useful
     */
    override val geoRegion: Observable<GeoRegion>
        get() {
            // Read on every access, so an overrideIp set later still applies; a null override
            // sends the base URL unchanged.
            val url = overrideIp?.let {
                baseUrl.newBuilder()
                        .addQueryParameter("ip", it)
                        .build()
            } ?: baseUrl
            return network.getUrl(url.toString())
                    .compose(OkUtil.responseAsType(LookupData::class.java))
                    .map {
                        val country = it?.location?.country
                        val region = it?.location?.region

                        // A missing body, location, country or region, or a blank one, gives
                        // UNKNOWN rather than guessing OTHER.
                        if (country.isNullOrBlank() || region.isNullOrBlank()) {
                            return@map GeoRegion.UNKNOWN
                        }

                        // The match ignores case, so "US"/"Ca" gives CALIFORNIA, while "US"/"NY"
                        // or "MX"/"CA" gives OTHER.
                        if (country.toLowerCase() == "us" && region.toLowerCase() == "ca") {
                            GeoRegion.CALIFORNIA
                        } else {
                            GeoRegion.OTHER
                        }
                    }
        }

}
