/*
 * Turns a JSON config string holding a list of provider entries into a GeoIpLookup. create
 * registers this class as Gson's deserializer for Provider, parses the list, drops entries that
 * came back null, and keeps the first one left. A null config, a parse exception or no usable
 * entry gives NoProvider.
 */
package com.obdaro.mlndata.compliance.geoip

import com.obdaro.mlndata.compliance.geoip.ipify.GeoIpConfigData
import com.obdaro.mlndata.compliance.geoip.ipify.GeoIpProvider
import com.obdaro.mlndata.network.OkNetwork
import com.obdaro.mlndata.network.util.OkUtil
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import java.lang.reflect.Type

class GeoIpLookupFactory(
        private val network: OkNetwork
) : JsonDeserializer<GeoIpLookup.Provider> {

    data class Data(
            @Expose val provider: String?,
            @Expose val config: JsonElement?
    )

    companion object {
        @JvmStatic
        fun create(network: OkNetwork, config: String?, gson: Gson = OkUtil.gson()): GeoIpLookup {
            val deserializer = GeoIpLookupFactory(network)
            val fullGson = gson.newBuilder()
                    .registerTypeAdapter(GeoIpLookup.Provider::class.java, deserializer)
                    .create()
            // runCatching turns malformed JSON into NoProvider, so create does not throw on a bad
            // config.
            return GeoIpLookup(config?.let {
                runCatching {
                    // first provider entry that could be parsed
                    fullGson.fromJson<List<GeoIpLookup.Provider?>>(it)?.filterNotNull()?.firstOrNull()
                }.getOrElse { null }
            } ?: GeoIpLookup.NoProvider)
        }
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): GeoIpLookup.Provider? =
            context.deserialize<Data>(json, Data::class.java)?.run {
                // The provider name is lowercased before it is compared with GeoIpConfigData.NAME;
                // any other name yields null for that entry.
                when (provider?.toLowerCase()) {
                    GeoIpConfigData.NAME -> parseIpify(context, config)
                    else -> null
                }
            }

    private fun parseIpify(context: JsonDeserializationContext, raw: JsonElement?): GeoIpProvider? =
            context.deserialize<GeoIpConfigData>(raw, GeoIpConfigData::class.java)?.run {
                // An entry lacking apiKey or host becomes null, so filterNotNull skips it and a
                // later entry can be chosen.
                if (apiKey != null && host != null) GeoIpProvider(network, host, apiKey)
                else null
            }

}
