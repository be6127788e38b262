/*
 * Kinds of ad network; each has its own config data class.
 */
package com.obdaro.ads.config.constants

/**
 * Matched by exact constant name, like [HeaderNetworkType].
 */
enum class NetworkType {
	DFP,
	MLN,
	NATIVO,
	TABOOLA,
	VAST,
	FACEBOOK,
}
