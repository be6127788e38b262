/*
 * Screens that ad placements belong to. parse accepts only the config's camelCase keys and gives
 * null for anything else, including null.
 */
package com.obdaro.ads.config.constants

enum class ContextId {
	APP_OPEN,
	FRONT_PAGE,
	CATEGORY,
	ARTICLE,
	MEDIA;

	internal companion object {
		@JvmStatic
		fun parse(name: String?): ContextId? = when (name) {
			"appOpen" -> APP_OPEN
			"frontPage" -> FRONT_PAGE
			"category" -> CATEGORY
			"article" -> ARTICLE
			"media" -> MEDIA
			else -> null
		}
	}
}
