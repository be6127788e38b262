/*
 * Gson model for a lookup response, an IP plus an optional nested country and region.
 */
package com.obdaro.mlndata.compliance.geoip.ipify

import com.google.gson.annotations.Expose

data class LookupData(
        @field:Expose val ip: String?,
        @field:Expose val location: Location?
) {

    data class Location(
            @field:Expose val country: String?,
            @field:Expose val region: String?)

}
