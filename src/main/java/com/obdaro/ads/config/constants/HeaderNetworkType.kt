/*
 * Lists header network types, matched by exact name in HeaderNetworkData.parse.
 */
package com.obdaro.ads.config.constants

enum class HeaderNetworkType {
	A9,
}
