/*
 * Gson-mapped daily forecast response: the provider and request that produced it, location,
 * timestamps, current temperature and conditions, and a list of forecast spans. Getters return the
 * parsed objects themselves, with null for any absent key.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DailyForecastData {
	/**
	 * This field isn't sent via serialization. It identifies which version
	 * of the data class was parsed.
	 */
	public static final String VERSION = "v1";

	@Expose @SerializedName("provider")
	private Provider provider;

	@Expose @SerializedName("request")
	private Request request;

	@Expose @SerializedName("location")
	private WeatherLocation weatherLocation;

	@Expose @SerializedName("timestamp")
	private Timestamp timestamp;

	@Expose @SerializedName("temperature")
	private Temperature temperature;

	@Expose @SerializedName("conditions")
	private Conditions conditions;

	@Expose @SerializedName("created")
	private Timestamp created;

	/**
	 * Filled from the "forecasts" key; with no initializer it is null rather than empty when the
	 * key is missing, and getDailyForecasts hands out this same list, so changes to it alter this
	 * object.
	 */
	@Expose @SerializedName("forecasts")
	private List<ForecastTimeSpan> forecasts;


	public Provider getProvider() {
		return provider;
	}

	public Request getRequest() {
		return request;
	}

	public WeatherLocation getLocation() {
		return weatherLocation;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public Temperature getTemperature() {
		return temperature;
	}

	public Conditions getConditions() {
		return conditions;
	}

	public Timestamp getCreated() {
		return created;
	}

	public List<ForecastTimeSpan> getDailyForecasts() {
		return forecasts;
	}
}
