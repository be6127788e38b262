/*
 * Holds one weather alert parsed by Gson, turns its free-text severity into an AlertSeverity, and
 * orders alerts by severity, then update time, then expiry. The time steps go through
 * Timestamp.compareTo, which compares epoch values.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.common.base.Enums;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ComparisonChain;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Locale;

/**
 * Info about an Alert
 */
public class Alert implements Comparable<Alert> {

	@Expose @SerializedName("title")
	private String title;

	@Expose @SerializedName("severity")
	private String severity;

	@Expose @SerializedName("description")
	private String description;

	@Expose @SerializedName("updated")
	private Timestamp updated;

	@Expose @SerializedName("expires")
	private Timestamp expires;

	public String getTitle() {
		return title;
	}

	/**
	 * Null becomes "UNKNOWN" and other text is upper-cased with Locale.US so casing does not
	 * depend on the default locale, e.g. "Severe" gives SEVERE and "watch" gives UNKNOWN.
	 */
	public AlertSeverity getSeverity() {
		// unrecognised severities map to UNKNOWN
		return Enums.getIfPresent(AlertSeverity.class,
				MoreObjects.firstNonNull(severity, "UNKNOWN").toUpperCase(Locale.US))
			.or(AlertSeverity.UNKNOWN);
	}

	public String getDescription() {
		return description;
	}

	public Timestamp getUpdated() {
		return updated;
	}

	public Timestamp getExpires() {
		return expires;
	}

	@Override
	public int compareTo(final Alert another) {
		// Ascending order follows the enum's declaration, so UNKNOWN sorts before EXTREME; the
		// later steps run only on ties, and then both timestamps and their epochs must be
		// non-null.
		return ComparisonChain.start()
			.compare(getSeverity(), another.getSeverity())
			.compare(getUpdated(), another.getUpdated())
			.compare(getExpires(), another.getExpires())
			.result();
	}

}
