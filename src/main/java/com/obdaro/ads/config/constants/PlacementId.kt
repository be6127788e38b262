/*
 * Enumerates ad placement kinds and maps configuration strings to them, where the string spellings
 * differ from the constant names.
 */
package com.obdaro.ads.config.constants

enum class PlacementId {
	APP_OPEN,
	IN_STREAM,
	BANNER,
	FOLD,
	FOOTER,
	BOTTOM,
	RELATED,
	VIDEO;

	internal companion object {
		@JvmStatic
		fun parse(name: String?): PlacementId? {
			return when (name) {
				"appOpen" -> APP_OPEN
				"inStream" -> IN_STREAM
				"banner" -> BANNER
				"fold" -> FOLD
				"footer" -> FOOTER
				"bottom" -> BOTTOM
				"related" -> RELATED
				"videoPlay" -> VIDEO
				else -> null
			}
		}
	}
}
