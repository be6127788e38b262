/*
 * Gson model of a weather location; the boxed Double coordinates stay null when the JSON omits
 * them, rather than becoming 0.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class WeatherLocation {
	/** The weather channel the conditions are for. */
	@Expose @SerializedName("id")
	private String id;

	@Expose @SerializedName("name")
	private String name;

	/**
	 * Callers must check for null before unboxing.
	 */
	@Expose @SerializedName("latitude")
	private Double latitude;

	@Expose @SerializedName("longitude")
	private Double longitude;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}
}
