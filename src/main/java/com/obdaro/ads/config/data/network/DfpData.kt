/*
 * Raw DFP network settings and DFP placement parameters. createConfig needs only adUnitId;
 * everything else falls back: the rotation delay to the default, the two attach flags to false,
 * and the timeout through parseTimeOut.
 */
package com.obdaro.ads.config.data.network

import com.obdaro.ads.config.AdNetworkConfig
import com.obdaro.ads.config.AdNetworkParameter
import com.obdaro.ads.config.HeaderNetworkConfig
import com.obdaro.ads.config.ParseIssue
import com.obdaro.ads.config.constants.DefaultSettings
import com.obdaro.ads.config.data.parseEnum
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.google.gson.annotations.Expose

internal data class DfpData(
	@Expose val adUnitId: String?,
	@Expose val appOpenTemplateId: String?,
	@Expose val bannerRotationDelay: Int?,
	@Expose val headerNetworkId: String?,
	@Expose val attachAdId: Boolean?,
	@Expose val attachLocation: Boolean?,
	@Expose val timeOut: String?
) : AdNetworkData.TypedNetworkData {

	override fun createConfig(id: String, headerNetworks: Map<String, HeaderNetworkConfig>): AdNetworkConfig {
		if (adUnitId == null) {
			throw ParseIssue.Error(ParseIssue.Reason.NETWORK_DFP_MISSING_REQ_CONFIG, data = this)
		}
		// A headerNetworkId not among the parsed header networks is dropped to null, so the config
		// never points at a missing header network.
		return AdNetworkConfig.DFP(
			id = id,
			adUnitId = adUnitId,
			appOpenTemplateId = appOpenTemplateId,
			bannerRotationDelay = bannerRotationDelay ?: DefaultSettings.DEFAULT_ROTATION_DELAY,
			headerNetworkId = headerNetworkId?.takeIf { headerNetworks.containsKey(it) },
			attachAdId = attachAdId ?: false,
			attachLocation = attachLocation ?: false,
			timeOut = parseTimeOut(timeOut)
		)
	}

	/**
	 * A placement's request parameter: {"type": "native"} or {"type": "display", "adSizes": ["BANNER", "RECTANGLE"]}.
	 */
	data class ParameterData(
		@Expose val type: String?,
		@Expose val adSizes: List<String?>?
	)

	companion object {
		/**
		 * Null for an unknown type, an unknown size or a display parameter without sizes.
		 */
		@Throws(JsonSyntaxException::class)
		fun parseParameter(context: JsonDeserializationContext, json: JsonElement): AdNetworkParameter.Dfp? {
			// A JSON shape Gson cannot read throws JsonSyntaxException to the caller instead of
			// giving null.
			val data: ParameterData = context.deserialize(json, ParameterData::class.java)
			// In the display case, the return null inside map leaves parseParameter itself, so one
			// unknown size voids the whole parameter. E.g. ["BANNER", "RECTANGLE"] yields a
			// Display of both, while an empty or absent list fails takeIf and also gives null.
			return when (data.type) {
				"native" -> AdNetworkParameter.Dfp.Native
				"display" -> data.adSizes.orEmpty()
					.map { parseEnum<AdNetworkParameter.Dfp.AdSize>(it) ?: return null }
					.takeIf { it.isNotEmpty() }
					?.let { AdNetworkParameter.Dfp.Display(it) }
				else -> null
			}
		}
	}
}
