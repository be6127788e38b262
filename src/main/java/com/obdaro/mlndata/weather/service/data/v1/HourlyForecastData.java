/*
 * Gson-mapped hourly forecast response carrying the same provider, request, location, timestamp,
 * temperature, conditions and created fields as the daily one, plus sunrise and sunset times and
 * two forecast lists. Both lists hold ForecastTimeSpan items and are returned as parsed, null when
 * their key is missing.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HourlyForecastData {

	/**
	 * This field isn't sent via serialization. It identifies which version
	 * of the data class was parsed.
	 */
	public static final String VERSION = "v1";

	@Expose @SerializedName("provider") private Provider provider;
	@Expose @SerializedName("request") private Request request;
	@Expose @SerializedName("location") private WeatherLocation weatherLocation;
	@Expose @SerializedName("timestamp") private Timestamp timestamp;
	@Expose @SerializedName("temperature") private Temperature temperature;
	@Expose @SerializedName("conditions") private Conditions conditions;
	@Expose @SerializedName("created") private Timestamp created;
	/**
	 * Parsed from the "sun" key and exposed as getDaylight.
	 */
	@Expose @SerializedName("sun") private Daylight daylight;
	/**
	 * The "forecasts" key fills the daily list while the hourly list comes from "hourlyForecasts";
	 * swapping these keys would swap what the two getters return.
	 */
	@Expose @SerializedName("forecasts") private List<ForecastTimeSpan> dailyForecasts;
	@Expose @SerializedName("hourlyForecasts") private List<ForecastTimeSpan> hourlyForecasts;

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

	public Daylight getDaylight() {
		return daylight;
	}

	public List<ForecastTimeSpan> getDailyForecasts() {
		return dailyForecasts;
	}

	public List<ForecastTimeSpan> getHourlyForecasts() {
		return hourlyForecasts;
	}

	public Timestamp getCreated() {
		return created;
	}


}
