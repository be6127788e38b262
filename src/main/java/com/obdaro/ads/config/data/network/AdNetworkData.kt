/*
 * Turns one raw network entry into an AdNetworkConfig. parse checks type and id, then config,
 * picks the data class for the type, lets Gson build it and asks it to createConfig. Every failure
 * is recorded on the parse state as an issue and yields null, so one bad entry never stops the
 * others. parseTimeOut trims first, so " 15 " gives 15 and "abc" gives the default.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.DefaultSettings
import com.obdaro.ads.config.constants.NetworkType
import com.obdaro.ads.config.data.parseEnum
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class AdNetworkData(
	@Expose val id: String?,
	@Expose val type: String?,
	@Expose val config: JsonElement?,
) {

	internal interface TypedNetworkData {
		@Throws(ParseIssue.Error::class)
		fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig
	}

	fun parse(state: AdGsonAdapter.ParseState, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig? {
		val networkType = parseEnum<NetworkType>(type)
		if (networkType == null || id == null) {
			state.addIssue(ParseIssue.Reason.NETWORK_MISSING_TYPE_OR_ID, this)
			return null
		}
		// An absent key leaves config null and an explicit JSON null can arrive as JsonNull, so
		// both are checked.
		if (config == null || config.isJsonNull) {
			state.addIssue(ParseIssue.Reason.NETWORK_MISSING_CONFIG, this)
			return null
		}
		// This when is exhaustive over NetworkType, so a new type cannot compile until it has a
		// data class here.
		val dataClass = when (networkType) {
			NetworkType.DFP -> DfpData::class.java
			NetworkType.MLN -> MlnData::class.java
			NetworkType.NATIVO -> NativoData::class.java
			NetworkType.TABOOLA -> TaboolaData::class.java
			NetworkType.VAST -> VastData::class.java
			NetworkType.FACEBOOK -> FacebookData::class.java
		}
		return try {
			state.context.deserialize<TypedNetworkData>(config, dataClass).createConfig(id, headerNetworks)
		} catch (err: ParseIssue.Error) {
			state.addIssue(err)
			null
		} catch (err: JsonSyntaxException) {
			state.addIssue(ParseIssue.Reason.NETWORK_INVALID_CONFIG, config, err)
			null
		}
	}
}

/**
 * Whole seconds; a missing or unreadable value gives the default.
 */
internal fun parseTimeOut(timeOut: String?): Int =
	timeOut?.trim()?.toIntOrNull() ?: DefaultSettings.DEFAULT_NETWORK_TIMEOUT
