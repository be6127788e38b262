/*
 * Gson-mapped set of host names for current conditions, alerts, the forecast webpage and daily
 * forecasts. With no @SerializedName, the JSON keys are the field names themselves, so renaming a
 * field changes the expected key.
 */
package com.obdaro.mlndata.weather.service.data.v1;

import com.google.gson.annotations.Expose;

public class WeatherServiceConfig {
	@Expose
	private String currentConditionsHost;
	@Expose
	@Deprecated
	private String oldWeatherAlertsHost;
	@Expose
	private String weatherAlertsHost;
	@Expose
	private String forecastWebpageHost;
	@Expose
	private String dailyForecastHost;

	public String getDailyForecastHost() {
		return dailyForecastHost;
	}

	public String getCurrentConditionsHost() {
		return currentConditionsHost;
	}

	public String getForecastWebpageHost() {
		return forecastWebpageHost;
	}

	public String getWeatherAlertsHost() {
		return weatherAlertsHost;
	}
}
