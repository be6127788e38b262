/*
 * Groups named integer constants for placement, spacing, network timeout and rotation delay.
 */
package com.obdaro.ads.config.constants

internal object DefaultSettings {
	const val DEFAULT_FIRST_PLACEMENT = 2
	const val DEFAULT_MINIMUM_SPACING = 3
	const val DEFAULT_NETWORK_TIMEOUT = 10
	const val DEFAULT_ROTATION_DELAY = 30
}
