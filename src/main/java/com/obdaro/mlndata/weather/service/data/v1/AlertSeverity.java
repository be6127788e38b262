package com.obdaro.mlndata.weather.service.data.v1;

/**
 * An enum of Alert Severities
 */
public enum AlertSeverity {

	/**
	 * Declaration order is the comparison order used when sorting alerts, from UNKNOWN lowest to
	 * EXTREME highest.
	 */
	UNKNOWN, MINOR, MODERATE, SEVERE, EXTREME;

}
