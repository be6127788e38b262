/*
 * One forecast period from a forecast list: its timestamp, high and low temperatures, conditions,
 * detail text and chance of precipitation, each null when its key is absent.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ForecastTimeSpan {

	@Expose @SerializedName("timestamp")
	private Timestamp timestamp;

	@Expose @SerializedName("high")
	private Temperature high;

	@Expose @SerializedName("low")
	private Temperature low;

	@Expose @SerializedName("conditions")
	private Conditions conditions;

	@Expose @SerializedName("detail")
	private String detail;

	/**
	 * Public unlike the other fields, so it can be read or changed directly as well as through
	 * getPrecipitationPercent.
	 */
	@Expose @SerializedName("precipPercent")
	public Double precipPercent;

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Temperature getHighTemperature() {
		return high;
	}

	public Temperature getLowTemperature() {
		return low;
	}

	public Conditions getConditions() {
		return conditions;
	}

	public String getDetail() {
		return detail;
	}

	public Double getPrecipitationPercent() {
		return precipPercent;
	}
}
