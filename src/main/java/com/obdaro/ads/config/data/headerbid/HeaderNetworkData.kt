/*
 * Parses one raw header network entry into a typed HeaderNetworkConfig, recording problems on the
 * shared ParseState instead of throwing. The type string picks a typed data class, which Gson
 * deserializes from config before it builds the final config.
 */
package com.obdaro.ads.config.data.headerbid

import com.obdaro.ads.config.AdGsonAdapter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.HeaderNetworkType
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class HeaderNetworkData(
	@Expose val id: String?,
	@Expose val type: String?,
	@Expose val config: JsonElement?,
) {
	
	internal interface TypedHeaderNetworkData {
		@Throws(ParseIssue.Error::class)
		fun createConfig(id: String): HeaderNetworkConfig?
	}
	
	/**
	 * Each failure records one issue and returns null: an unknown type or null id, a null config,
	 * a ParseIssue.Error from the typed builder, or a Gson syntax error.
	 */
	fun parse(state: AdGsonAdapter.ParseState): HeaderNetworkConfig? {
		val headerNetworkType = type?.let {
			try {
				// valueOf is case-sensitive, so "a9" is reported as a missing type.
				HeaderNetworkType.valueOf(it)
			} catch (ignored: IllegalArgumentException) {
				null
			}
		}
		if (headerNetworkType == null || id == null) {
			state.addIssue(ParseIssue.Reason.HEADER_MISSING_TYPE_OR_ID, this)
			return null
		}
		return if(config == null) {
			state.addIssue(ParseIssue.Reason.HEADER_MISSING_CONFIG, this)
			null
		} else try {
			when (headerNetworkType) {
				HeaderNetworkType.A9 -> state.context.deserialize<DeviceA9Data>(config, DeviceA9Data::class.java)
					.createConfig(id)
			}
		} catch (err: ParseIssue.Error) {
			state.addIssue(err)
			null
		} catch (err: JsonSyntaxException) {
			state.addIssue(err, config)
			null
		}
	}
}
