/*
 * Gson-mapped description of the weather at one time: label, icon, relative humidity, feels-like
 * temperature and wind, each returned as parsed and null when its key is absent.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Conditions {

	@Expose @SerializedName("label")
	private String label;

	@Expose @SerializedName("icon")
	private Icon icon;

	@Expose @SerializedName("relativeHumidity")
	private Double relativeHumidity;

	@Expose @SerializedName("feelsLike")
	private Temperature feelsLike;

	@Expose @SerializedName("wind")
	private Wind wind;

	public String getLabel() {
		return label;
	}

	public Icon getIcon() {
		return icon;
	}

	public Double getRelativeHumidity() {
		return relativeHumidity;
	}

	/**
	 * Returns the value read from the "feelsLike" key.
	 */
	public Temperature getRelativeOutdoorTemperature() {
		return feelsLike;
	}

	public Wind getWind() {
		return wind;
	}

}
