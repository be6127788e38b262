/*
 * Gson-mapped moment given as UTC text, local-offset text, epoch number and timezone offset,
 * ordered by the epoch alone.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Timestamp implements Comparable<Timestamp> {

	@Expose @SerializedName("utc")
	private String utc;

	@Expose @SerializedName("offset")
	private String offset;

	@Expose @SerializedName("epoch")
	private Long epoch;

	@Expose @SerializedName("timezoneOffset")
	private Integer timezoneOffset;

	public String getTimestampInLocalTimezone() {
		return offset;
	}

	public String getTimestampInUtc() {
		return utc;
	}

	public Long getEpoch() {
		return epoch;
	}

	public Integer getTimezoneOffset(){
		return timezoneOffset;
	}

	@Override
	public int compareTo(final Timestamp another) {
		// The text forms are ignored, so equal epochs compare as 0; both epochs must be non-null
		// or this throws NullPointerException.
		return epoch.compareTo(another.epoch);
	}

}
